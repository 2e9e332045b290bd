/*
 * Observable collection whose observed value is the collection itself, adding CollectionObserver
 * subscriptions, change notifications and indexed access to items, ids and size.
 */
package com.zennolix.app.lock.bolo.binding;

public interface IObservableCollection<T> extends IObservable<IObservableCollection> {
    void subscribe(CollectionObserver observer);

    void unsubscribe(CollectionObserver observer);

    void notifyCollectionChanged(CollectionChangedEventArg e);

    Class<T> getComponentType();

    T getItem(int index);

    int size();

    void setVisibleChildrenCount(Object sender, int count);

    void onLoad(int position);

    long getItemId(int position);
}
