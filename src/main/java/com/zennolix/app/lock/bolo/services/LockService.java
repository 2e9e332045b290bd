/*
 * Runs the per-app lock screen as a sticky started service that hosts an AppLockScreenView and has
 * no receivers or notification of its own. Each start command stores the intent for getIntent and
 * calls onCreate on the view, building the view first if needed. onUnlock stops the service, and
 * onDestroy then removes the view.
 */
package com.zennolix.app.lock.bolo.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.zennolix.app.lock.bolo.views.AppLockScreenView;

public class LockService extends Service implements IAppLockListener {

    private AppLockScreenView lockView;
    private Intent intent;

    public LockService() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes reach the view only after a start command has built it.
        if (lockView != null)
            lockView.onConfigurationChanged(newConfig);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        this.intent = intent;
        if (lockView != null)
            lockView.onCreate();
        else {
            lockView = new AppLockScreenView(this);
            lockView.onCreate();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (lockView != null) {
            lockView.remove(false);
            lockView = null;
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onUnlock() {
        this.stopSelf();
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

}
