package com.zennolix.app.lock.bolo.binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Observer;

/**
 * An ArrayList that tells its CollectionObserver subscribers what changed, and its Observer
 * subscribers that it changed, after each add, remove, set and clear.
 */
public class ArrayListObservable<T> extends ArrayList<T> implements IObservableCollection<T> {

    private final Class<T> componentType;
    private final ArrayList<Observer> observers = new ArrayList<Observer>();
    private final ArrayList<CollectionObserver> collectionObservers = new ArrayList<CollectionObserver>();

    public ArrayListObservable(Class<T> componentType) {
        this.componentType = componentType;
    }

    // List changes ___________________

    @Override
    public boolean add(T item) {
        super.add(item);
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Add,
                Collections.singletonList(item), null, size() - 1));
        return true;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Add,
                Collections.singletonList(item), null, index));
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        int index = size();
        boolean changed = super.addAll(items);
        if (changed)
            notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Add,
                    new ArrayList<T>(items), null, index));
        return changed;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> items) {
        boolean changed = super.addAll(index, items);
        if (changed)
            notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Add,
                    new ArrayList<T>(items), null, index));
        return changed;
    }

    @Override
    public T set(int index, T item) {
        T old = super.set(index, item);
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Replace,
                Collections.singletonList(item), Collections.singletonList(old), index));
        return old;
    }

    @Override
    public T remove(int index) {
        T old = super.remove(index);
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Remove,
                null, Collections.singletonList(old), index));
        return old;
    }

    @Override
    public boolean remove(Object item) {
        int index = indexOf(item);
        if (index < 0)
            return false;
        remove(index);
        return true;
    }

    @Override
    public void clear() {
        ArrayList<T> old = new ArrayList<T>(this);
        super.clear();
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Reset,
                null, old, -1));
    }

    // IObservableCollection ___________________

    @Override
    public synchronized void subscribe(CollectionObserver observer) {
        if (!collectionObservers.contains(observer))
            collectionObservers.add(observer);
    }

    @Override
    public synchronized void unsubscribe(CollectionObserver observer) {
        collectionObservers.remove(observer);
    }

    @Override
    public void notifyCollectionChanged(CollectionChangedEventArg e) {
        notifyCollectionChanged(e, new ArrayList<Object>());
    }

    /**
     * Tells the CollectionObserver subscribers what changed, then the Observer subscribers.
     */
    private void notifyCollectionChanged(CollectionChangedEventArg e, Collection<Object> invocationList) {
        CollectionObserver[] list;
        synchronized (this) {
            list = collectionObservers.toArray(new CollectionObserver[0]);
        }
        for (CollectionObserver observer : list)
            observer.onCollectionChanged(this, e, invocationList);
        notifyChanged(invocationList);
    }

    @Override
    public Class<T> getComponentType() {
        return componentType;
    }

    @Override
    public T getItem(int index) {
        return get(index);
    }

    /**
     * The items are all in memory: there is nothing to load for the visible rows.
     */
    @Override
    public void setVisibleChildrenCount(Object sender, int count) {
    }

    /**
     * The items are all in memory: there is nothing to load for a position.
     */
    @Override
    public void onLoad(int position) {
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // IObservable ___________________

    @Override
    public IObservableCollection get() {
        return this;
    }

    @Override
    public void set(IObservableCollection value) {
        set(value, new ArrayList<Object>());
    }

    /**
     * Takes over the items of the given collection.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void set(IObservableCollection value, Collection<Object> path) {
        ArrayList<T> old = new ArrayList<T>(this);
        super.clear();
        for (int i = 0; i < value.size(); i++)
            super.add((T) value.getItem(i));
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Reset,
                new ArrayList<T>(this), old, -1), path);
    }

    @Override
    public void _setObject(Object object, Collection<Object> path) {
        set((IObservableCollection) object, path);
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
     * Adds this list to the path and tells each subscriber not yet on it; the path is the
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

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Class<IObservableCollection> getType() {
        return (Class) IObservableCollection.class;
    }
}
