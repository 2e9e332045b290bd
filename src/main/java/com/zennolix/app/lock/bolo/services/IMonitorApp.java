/*
 * Lifecycle calls that AppLockService forwards to its app monitor.
 */
package com.zennolix.app.lock.bolo.services;

import android.content.Context;

public interface IMonitorApp {

    public void onCreate(Context context);

    public void onStart();

    public void onDestroy();

}
