/*
 * Applies the saved language, records what the launch asked for, then routes on lock style. Extras
 * decide which preference flag or broadcast is recorded. A lock style above 0 opens
 * LockScreenActivity with MainActivity named as the locked activity; otherwise MainActivity opens
 * directly. Both paths finish this activity without a transition animation.
 */
package com.zennolix.app.lock.bolo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import java.util.Locale;

/**
 * Entry activity that stores the requested setting and forwards to the
 * lock screen or to the main activity
 */
public class ManagerSpaceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
initAppConfig();
        // A launch with no extras sets the manage flag; with extras, dialer sets the dialer flag,
        // else disableAppTheme sends the theme-disable broadcast, and other extras record nothing.
        if (getIntent().getExtras() != null) {
            if (getIntent().getBooleanExtra("dialer", false)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("dialer", true).
                        commit();
            } else if (getIntent().getBooleanExtra("disableAppTheme", false)) {
                Intent in = new Intent("com.zennolix.bolo.ACTION_DISABLE_THEME_LAUNCHER");
                sendBroadcast(in);
            }
        } else {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("manage", true).
                    commit();
        }
        if (AppLockerPreference.getInstance(this).getLockstyle() > 0) {

            blockActivity(getPackageName(), ".MainActivity");
        } else {
            Intent lockIntent = new Intent(this, MainActivity.class);
            startActivity(lockIntent);
            overridePendingTransition(0, 0);
            finish();
        }
    }
    public void initAppConfig() {
        try {

            // Defaults to en; codes containing CN or TW become the Chinese locales, as in
            // MainActivity.changeLaunguage, and any exception leaves the locale unchanged.
            String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("language", "en");
            Locale locale = new Locale(lang);
            if (lang.contains("CN")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (lang.contains("TW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            }

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext()
                    .getResources()
                    .updateConfiguration(
                            config,
                            getBaseContext().getResources()
                                    .getDisplayMetrics());

        } catch (Exception e) {
        }
    }

    /**
     * blocking activity with a definition
     * where lockedPackageName : package name
     * lockedActivityName : activity to be block
     *
     * @param lockedPackageName
     * @param lockedActivityName
     */
    private void blockActivity(String lockedPackageName, String lockedActivityName) {
        // Passes the package and the relative activity name as extras, then finishes this activity
        // so it does not stay beneath the lock screen.
        Intent lockIntent = new Intent(this, LockScreenActivity.class);
        lockIntent.putExtra("locked activity name", lockedActivityName)
                .putExtra("locked package name", lockedPackageName);

        startActivity(lockIntent);
        overridePendingTransition(0, 0);
        ManagerSpaceActivity.this.finish();
    }
}
