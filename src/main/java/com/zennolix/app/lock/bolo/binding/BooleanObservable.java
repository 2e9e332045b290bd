package com.zennolix.app.lock.bolo.binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observer;

/**
 * An observable boolean; every set notifies the subscribers.
 */
public class BooleanObservable implements IObservable<Boolean> {

    private final ArrayList<Observer> observers = new ArrayList<Observer>();
    private boolean value;

    public BooleanObservable(boolean value) {
        this.value = value;
    }

    @Override
    public Boolean get() {
        return value;
    }

    @Override
    public void set(Boolean value) {
        set(value, new ArrayList<Object>());
    }

    @Override
    public void set(Boolean value, Collection<Object> path) {
        this.value = value;
        notifyChanged(path);
    }

    @Override
    public void _setObject(Object object, Collection<Object> path) {
        set((Boolean) object, path);
    }

    public void toggle() {
        set(!value);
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
        return false;
    }

    @Override
    public Class<Boolean> getType() {
        return Boolean.class;
    }
}
