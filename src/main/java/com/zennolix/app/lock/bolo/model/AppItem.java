/*
 * Holds one listed app's label, name, package and three flags in observable wrappers, and orders
 * items with important ones first, then by label.
 */
package com.zennolix.app.lock.bolo.model;

import com.zennolix.app.lock.bolo.binding.BooleanObservable;
import com.zennolix.app.lock.bolo.binding.StringObservable;

import java.util.Locale;

public class AppItem implements Comparable<AppItem>
{

	public final StringObservable _Label = new StringObservable();
	public final StringObservable _Name = new StringObservable();
	public final StringObservable _PackageName = new StringObservable();
	public final BooleanObservable _Included = new BooleanObservable(false);
	public final BooleanObservable _Important = new BooleanObservable(false);
	public final BooleanObservable _IsSystem = new BooleanObservable(false);

	public AppItem(String label, String name, String packageName, boolean included, boolean important, boolean isSystem)
	{
		_Label.set(label);
		_Name.set(name);
		_PackageName.set(packageName);
		_Included.set(included);
		_Important.set(important);
		_IsSystem.set(isSystem);
	}

	@Override
	public String toString()
	{
		// Prefixing an empty string turns a null label into the text "null" rather than returning
		// null.
		return "" + _Label.get();

	}

	@Override
	public int compareTo(AppItem another)
	{
		if (_Important.get() && !another._Important.get())
		{
			return -1;
		}
		else if (!_Important.get() && another._Important.get())
		{
			return 1;
		}
		else
		{
			// Labels are lowercased with a fixed English locale so the order does not depend on
			// the device language; between items of equal importance, "apple" sorts before
			// "Banana".
			return _Label.get().toLowerCase(Locale.ENGLISH).compareTo(another._Label.get().toLowerCase(Locale.ENGLISH));
		}
	}
}
