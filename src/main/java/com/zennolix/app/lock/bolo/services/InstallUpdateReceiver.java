/*
 * Reacts to packages being installed or removed and ignores updates. A newly added package opens
 * PostInstallationActivity with its name while the locknew preference is on, unless it is this app
 * or its name contains com.zennolix.bolo. A removal resets the theme setting if the removed
 * package was the selected theme, then announces the removal to this app's own components.
 */
package com.zennolix.app.lock.bolo.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zennolix.app.lock.bolo.PostInstallationActivity;

public class InstallUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // An update sends both with EXTRA_REPLACING: the package was neither newly installed nor
        // removed.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
            return;
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // Exceptions, such as one from a missing data URI, are logged so the receiver does not
            // crash.
            try {
                // locknew defaults to true, so the prompt appears until the preference is turned
                // off.
                if (mPreferences.getBoolean("locknew", true)) {
                    String packageName = intent.getData().getSchemeSpecificPart();
                    if (packageName.equals(context.getPackageName()) || packageName.contains("com.zennolix.bolo"))
                        return;
                    Log.e("Here package ADDED", packageName);
                    Intent in = new Intent(context, PostInstallationActivity.class);
                    in.putExtra("pname", packageName);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String packageName = intent.getData().getSchemeSpecificPart();
            Log.e("Here package REMOVED", packageName);
            // Resetting pluginPackage to this app's package makes theme lookups use the built-in
            // resources instead of a package that no longer exists.
            String pName = mPreferences.getString("pluginPackage", context.getPackageName());
            if (pName.equals(packageName)) {
                mPreferences.edit().putString("pluginPackage", context.getPackageName()).commit();
            }
            Intent in = new Intent("APP_PACKAGE_REMOVED");
            in.putExtra("pname", packageName);
            // setPackage limits the APP_PACKAGE_REMOVED broadcast to this app.
            in.setPackage(context.getPackageName());
            context.sendBroadcast(in);
        }

    }

}
