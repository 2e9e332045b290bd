/*
 * Keeps a started, unbindable service running and hands its lifecycle to the monitor singleton
 * from MonitorAppImpl: creation passes the service as context, each start command calls onStart,
 * and destruction calls onDestroy.
 */
package com.zennolix.app.lock.bolo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AppLockService extends Service {

    private IMonitorApp checkPackage;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        checkPackage = MonitorAppImpl.getInst();
        checkPackage.onCreate(this);

    }

    @Override
    public void onDestroy() {
        Log.e("PrivacyServices", "onDestroy");
        checkPackage.onDestroy();
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        checkPackage.onStart();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


}
