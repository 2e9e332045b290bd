/*
 * Callback that receives an observable property and its changed values.
 */
package com.zennolix.app.lock.bolo.binding;

import java.util.Collection;

public interface Observer {
	
	public void onPropertyChanged(IObservable<?> proprerty, Collection<Object> values);
	
}
