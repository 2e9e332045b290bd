/*
 * Lifecycle of a handler that receives package events as an event string and a package name.
 */
package com.zennolix.app.lock.bolo.services;

import android.content.Context;

public interface IAppSwitchDelegate {

    public void onCreate(Context context);

    public void onPackage(String event, String pkgName);

    public void onStart();

    public void onDestroy();

}
