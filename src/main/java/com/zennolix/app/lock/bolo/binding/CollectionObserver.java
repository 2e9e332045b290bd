/*
 * Callback receiving a collection change with its sender, event details and invocation list.
 */
package com.zennolix.app.lock.bolo.binding;

import java.util.Collection;

public interface CollectionObserver {
    void onCollectionChanged(IObservableCollection<?> sender, CollectionChangedEventArg e, Collection<Object> invocationList);
}
