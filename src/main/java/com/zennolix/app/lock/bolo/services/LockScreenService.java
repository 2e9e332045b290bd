/*
 * Runs the full-screen locker as a sticky foreground service that owns a LockerScreenView. Four
 * internal broadcasts show or hide the view and report the screen turning on or off. A public
 * static started flag, true between onCreate and onDestroy, gates show and hide. Each start
 * command posts the foreground notification, and onUnlock stops the service so onDestroy removes
 * the receiver, the notification and the view.
 */
package com.zennolix.app.lock.bolo.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.views.LockerScreenView;

public class LockScreenService extends Service implements IAppLockListener {

    private LockerScreenView lockView;
    private Intent intent;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Public and static, so it can be read without a reference to the service.
     */
    public static boolean started = false;

    public LockScreenService() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("locker.show");
        intentfilter.addAction("locker.hide");
        intentfilter.addAction("locker.poweron");
        intentfilter.addAction("locker.poweroff");

        broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                // The receiver is registered before the view is built, so a broadcast arriving in
                // that gap is dropped.
                if (lockView == null) {
                    return;
                }

                String action = intent.getAction();

                if (action.equals("locker.show")) {

                    // Show and hide take effect only while the service is marked started; screen
                    // on and off need only the view.
                    if (started) {
                        lockView.showHide(true);
                    }

                } else if (action.equals("locker.hide")) {

                    if (started) {
                        lockView.showHide(false);
                    }

                } else if (action.equals("locker.poweron")) {

                    if (lockView != null) {
                        lockView.screenOn();
                    }

                } else if (action.equals("locker.poweroff")) {

                    if (lockView != null) {
                        lockView.screenOff();
                    }
                }

            }
        };

        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it; older versions instead require senders to hold
        // ScreenRecieverService.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentfilter, ScreenRecieverService.BROADCAST_PERMISSION, null);
        }
        started = true;
        lockView = new LockerScreenView(this);
        lockView.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lockView != null)
            lockView.onConfigurationChanged(newConfig);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Kept for getIntent; after a sticky restart the system passes a null intent here.
        this.intent = intent;
        // An existing view gets onCreate again on every start command rather than being rebuilt.
        if (lockView != null)
            lockView.onCreate();
        else {
            lockView = new LockerScreenView(this);
            lockView.onCreate();
        }
        initNotification();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so show and hide requests are ignored during teardown.
        started = false;
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // stopForeground(true) also removes the notification; it runs only from API 18, the same
        // levels at which initNotification goes foreground.
        if (Build.VERSION.SDK_INT >= 18) {
            stopForeground(true);
        }
        if (lockView != null) {
            lockView.remove(false);
            lockView = null;
        }

        super.onDestroy();
    }

    /**
     * Stopping the service leads to onDestroy, which removes the view and the notification.
     */
    @Override
    public void onUnlock() {
        this.stopSelf();
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @SuppressLint("NewApi")
    private void initNotification() {
        Notification.Builder builder;
        // From API 26 a notification needs a channel; foreground_status is created on the first
        // start and reused afterwards.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel;
            if (notificationManager.getNotificationChannel("foreground_status") == null) {

                mChannel = new NotificationChannel("foreground_status",
                        "Your apps are protected", NotificationManager.IMPORTANCE_MIN);

                notificationManager.createNotificationChannel(mChannel);
            }
            builder = new Notification.Builder(this, "foreground_status");
            builder.setSmallIcon(R.drawable.bolo_lock);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.bolo_lock));
        } else if (Build.VERSION.SDK_INT >= 18) {
            builder = new Notification.Builder(LockScreenService.this);
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setSmallIcon(R.drawable.bolo_lock);
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.bolo_lock));
            } else {
                builder.setSmallIcon(R.drawable.bolo_lock);
            }
            builder.setPriority(Notification.PRIORITY_MIN);
        } else {
            // Below API 18 the service is not put in the foreground.
            return;
        }

        // Any failure while building or going foreground is swallowed and leaves inForeground
        // unchanged.
        try {
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText("Your apps are protected");
            builder.setShowWhen(false);
            builder.setContentIntent(null);
            // startForeground needs a non-zero id; reusing 257 on later starts replaces the same
            // notification.
            startForeground(257, builder.build());
            inForeground = true;
        } catch (Exception e) {
        }

    }

    boolean inForeground = false;
}
