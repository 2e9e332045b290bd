package com.zennolix.app.lock.bolo.binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observer;

/**
 * An observable text; every set notifies the subscribers.
 */
public class StringObservable implements IObservable<String> {

    private final ArrayList<Observer> observers = new ArrayList<Observer>();
    private String value;

    @Override
    public String get() {
        return value;
    }

    @Override
    public void set(String value) {
        set(value, new ArrayList<Object>());
    }

    @Override
    public void set(String value, Collection<Object> path) {
        this.value = value;
        notifyChanged(path);
    }

    @Override
    public void _setObject(Object object, Collection<Object> path) {
        set(object == null ? null : object.toString(), path);
    }

    @Override
    public synchronized void subscribe(Observer observer) {
        if (!observers.contains(observer))
            observers.add(observer);
    }

    @Override
    public synchronized void unsubscribe(Observer observer) {
        observers.remove(observer);
    }

    @Override
    public synchronized Observer[] getAllObservers() {
        return observers.toArray(new Observer[0]);
    }

    @Override
    public void notifyChanged() {
        notifyChanged(new ArrayList<Object>());
    }

    @Override
    public void notifyChanged(Object sender) {
        ArrayList<Object> path = new ArrayList<Object>();
        path.add(sender);
        notifyChanged(path);
    }

    /**
     * Adds this value to the path and tells each subscriber not yet on it; the path is the
     * argument each one receives.
     */
    @Override
    public void notifyChanged(Collection<Object> path) {
        path.add(this);
        for (Observer observer : getAllObservers()) {
            if (!path.contains(observer))
                observer.update(null, path);
        }
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public Class<String> getType() {
        return String.class;
    }
}
