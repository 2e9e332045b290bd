package com.zennolix.app.lock.bolo.binding;

import java.util.Collections;
import java.util.List;

/**
 * What changed in an IObservableCollection: the action, the items added and removed, and the
 * index where the change starts (-1 when it has none).
 */
public class CollectionChangedEventArg {

    public enum Action {
        Add, Remove, Replace, Reset
    }

    private final Action action;
    private final List<?> newItems;
    private final List<?> oldItems;
    private final int index;

    public CollectionChangedEventArg(Action action, List<?> newItems, List<?> oldItems, int index) {
        this.action = action;
        this.newItems = newItems == null ? Collections.emptyList() : newItems;
        this.oldItems = oldItems == null ? Collections.emptyList() : oldItems;
        this.index = index;
    }

    public Action getAction() {
        return action;
    }

    public List<?> getNewItems() {
        return newItems;
    }

    public List<?> getOldItems() {
        return oldItems;
    }

    public int getIndex() {
        return index;
    }
}
