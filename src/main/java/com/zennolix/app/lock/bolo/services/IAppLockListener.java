/*
 * Callback for a lock screen's host: unlock notice and starting intent.
 */
package com.zennolix.app.lock.bolo.services;

import android.content.Intent;

public interface IAppLockListener {

	public abstract void onUnlock();

	public abstract Intent getIntent();
}
