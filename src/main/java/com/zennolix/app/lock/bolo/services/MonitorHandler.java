package com.zennolix.app.lock.bolo.services;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Drives the monitor's check: message 1 runs MonitorAppImpl.onStart again, which checks the
 * foreground app and posts the next message.
 */
public class MonitorHandler extends Handler {

    private final WeakReference<MonitorAppImpl> mMonitor;

    public MonitorHandler(MonitorAppImpl monitor) {
        mMonitor = new WeakReference<MonitorAppImpl>(monitor);
    }

    @Override
    public void handleMessage(Message msg) {
        MonitorAppImpl monitor = mMonitor.get();
        if (msg.what == 1 && monitor != null) {
            // onStart posts the next one; dropping the ones still queued (the alarm's onStart
            // posts too) keeps a single chain of checks.
            removeMessages(1);
            monitor.onStart();
        }
    }
}
