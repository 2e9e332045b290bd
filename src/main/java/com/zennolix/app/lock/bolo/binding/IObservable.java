/*
 * Contract for an observable value holder: it reads and writes a typed value, optionally with a
 * path, manages java.util.Observer subscribers and raises change notifications.
 */
package com.zennolix.app.lock.bolo.binding;

import java.util.Collection;
import java.util.Observer;

public interface IObservable<T> {
    T get();

    void set(T value);

    void set(T value, Collection<Object> path);

    void _setObject(Object object, Collection<Object> path);

    void subscribe(Observer observer);

    void unsubscribe(Observer observer);

    Observer[] getAllObservers();

    void notifyChanged();

    void notifyChanged(Object sender);

    void notifyChanged(Collection<Object> path);

    boolean isNull();

    Class<T> getType();
}
