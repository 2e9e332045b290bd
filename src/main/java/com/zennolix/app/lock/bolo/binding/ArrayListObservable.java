package com.zennolix.app.lock.bolo.binding;

import java.util.ArrayList;

/**
 * A list of items of one type, handed on to the adapters as a plain List.
 */
public class ArrayListObservable<T> extends ArrayList<T> {

    private final Class<T> componentType;

    public ArrayListObservable(Class<T> componentType) {
        this.componentType = componentType;
    }

    public Class<T> getComponentType() {
        return componentType;
    }
}
