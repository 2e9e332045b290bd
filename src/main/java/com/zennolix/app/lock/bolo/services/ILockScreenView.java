/*
 * Contract for a lock screen view: child view lookup, lifecycle calls, and the intent it was
 * started with.
 */
package com.zennolix.app.lock.bolo.services;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public interface ILockScreenView {

	public View findViewById(int resourceId);

	public void onCreate();

	public void onConfigurationChanged(Context context);

	public void onDestroy();

	public Intent getIntent();

}
