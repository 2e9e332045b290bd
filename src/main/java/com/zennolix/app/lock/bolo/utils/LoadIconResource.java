/*
 * Loads app and activity icons at the launcher's large-icon density, falling back to the system
 * default app icon when the resources, the icon id or the drawable can't be found. The ResolveInfo
 * overload calls the ActivityInfo overload, and the package-name overload also ends in the
 * (Resources, id) overload, which does the density lookup. A single instance keeps the context
 * used for PackageManager and ActivityManager access.
 */
package com.zennolix.app.lock.bolo.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class LoadIconResource {

    private Context mContext;

    private static LoadIconResource _instance = null;

    /**
     * Only the first context passed is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static LoadIconResource getInstance(Context mContext) {
        if (_instance == null) {
            _instance = new LoadIconResource(mContext);
        }
        return _instance;
    }

    private LoadIconResource(Context mContext) {
        this.mContext = mContext;
    }

    public Drawable getFullResDefaultActivityIcon() {
        return getFullResIcon(Resources.getSystem(), android.R.drawable.sym_def_app_icon);
    }

    @SuppressLint("NewApi")
    public Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d = null;
        try {
            ActivityManager activityManager = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // The launcher large-icon density is at or above the screen density, so the drawable
            // stays sharp when drawn at launcher size.
            int iconDpi = activityManager.getLauncherLargeIconDensity();
            d = resources.getDrawableForDensity(iconId, iconDpi);

        } catch (Resources.NotFoundException e) {

        }
        // Covers both a NotFoundException and a null result by using the system's
        // sym_def_app_icon.
        if (d == null) {
            d = getFullResDefaultActivityIcon();
        }
        return d;
    }

    public Drawable getFullResIcon(String packageName, int iconId) {
        Resources resources = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            resources = packageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // An id of 0 means no icon resource, so it goes straight to the default icon.
        return (resources != null && iconId != 0) ? getFullResIcon(resources,
                iconId) : getFullResDefaultActivityIcon();
    }

    public Drawable getFullResIcon(ResolveInfo resolveInfo) {
        return getFullResIcon(resolveInfo.activityInfo);
    }

    public Drawable getFullResIcon(ActivityInfo activityInfo) {
        Resources resources = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();

            resources = packageManager
                    .getResourcesForApplication(activityInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (resources != null) {
            // getIconResource gives the activity's own icon, or the application's icon if the
            // activity sets none.
            int iconId = activityInfo.getIconResource();
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }
        return getFullResDefaultActivityIcon();
    }

}
