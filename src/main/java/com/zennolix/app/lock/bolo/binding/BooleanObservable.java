package com.zennolix.app.lock.bolo.binding;

/**
 * An observable boolean, as the model's fields hold it.
 */
public class BooleanObservable {

    private boolean value;

    public BooleanObservable(boolean value) {
        this.value = value;
    }

    public Boolean get() {
        return value;
    }

    public void set(Boolean value) {
        this.value = value;
    }

    public void toggle() {
        value = !value;
    }
}
