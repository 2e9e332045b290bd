package com.zennolix.app.lock.bolo.binding;

/**
 * An observable text, as the model's fields hold it.
 */
public class StringObservable {

    private String value;

    public String get() {
        return value;
    }

    public void set(String value) {
        this.value = value;
    }
}
