package com.zennolix.app.lock.bolo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The app's own settings, kept in the default SharedPreferences that the settings screen
 * (xml/settings) writes too.
 */
public class AppLockerPreference {

    /** Lock style: 0 none, 1 password, 2 pattern, 3 PIN. */
    private static final String KEY_LOCK_STYLE = "lock_style";
    /** Locked packages joined by ';'. */
    private static final String KEY_APPLICATION_LIST = "application_list";
    /** The settings switch that runs the lock screen. */
    private static final String KEY_LOCK_SCREEN = "start_lock_service";
    /** Settings: falling hearts on the lock screens. */
    private static final String KEY_SHOW_FALL = "show_falling_hearts";
    /** Settings: vibrate while drawing the pattern. */
    private static final String KEY_VIBRATION = "vibration";

    private static AppLockerPreference _instance;
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private AppLockerPreference(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static synchronized AppLockerPreference getInstance(Context context) {
        if (_instance == null) {
            _instance = new AppLockerPreference(context);
        }
        return _instance;
    }

    public int getLockstyle() {
        return mPreferences.getInt(KEY_LOCK_STYLE, 0);
    }

    public void saveLockstyle(int style) {
        mPreferences.edit().putInt(KEY_LOCK_STYLE, style).commit();
    }

    public String[] getApplicationList() {
        String list = mPreferences.getString(KEY_APPLICATION_LIST, "");
        if (list.length() == 0) {
            return new String[0];
        }
        return list.split(";");
    }

    /**
     * Saves the locked packages and hands them to the monitor (MonitorAppImpl), which keeps its
     * own copy and learns a new list only from this broadcast.
     */
    public void saveApplicationList(String[] applicationList) {
        String packages = TextUtils.join(";", applicationList);
        mPreferences.edit().putString(KEY_APPLICATION_LIST, packages).commit();

        Intent intent = new Intent("APPS_UPDATED");
        intent.putExtra("packages", packages);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    public boolean isLockScreenActivated() {
        return mPreferences.getBoolean(KEY_LOCK_SCREEN, false);
    }

    public void setLockScreenActivated(boolean activated) {
        mPreferences.edit().putBoolean(KEY_LOCK_SCREEN, activated).commit();
    }

    public boolean isShowFall() {
        return mPreferences.getBoolean(KEY_SHOW_FALL, true);
    }

    public boolean isHepticEbabled() {
        return mPreferences.getBoolean(KEY_VIBRATION, true);
    }
}
