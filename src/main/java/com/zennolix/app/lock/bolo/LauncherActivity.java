/*
 * Entry activity that applies the saved language, then picks the first screen and finishes itself
 * with no transition animation. When a lock style above zero is saved and every permission is
 * granted, it opens the lock screen for this app itself. Otherwise it opens the permission screen
 * when permissions are missing, or the main screen when they are all granted.
 */
package com.zennolix.app.lock.bolo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import java.util.Locale;

public class LauncherActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Apply the language saved in preferences
		initAppConfig();
		
		Intent lockIntent = null;
		boolean isAllowed = PermissionActivity.hasAllPermission(
				getApplicationContext());
		// A lock style of 1 to 3 matches LockScreenActivity's mode constants. A value below 1
		// means no lock has been set up yet.
		if (AppLockerPreference.getInstance(this).getLockstyle() > 0
				&& isAllowed) {
			blockActivity(getPackageName(), ".MainActivity");
		} else {
			lockIntent = new Intent(this, MainActivity.class);
			if (!isAllowed) {
				 lockIntent = new Intent(this, PermissionActivity.class);
			} 
			startActivity(lockIntent);
			overridePendingTransition(0, 0);
			finish();
		}
	
	
	}

	public void initAppConfig() {
		try {
			String selected_language = PreferenceManager
					.getDefaultSharedPreferences(LauncherActivity.this)
					.getString("language", "en");
			// A value containing CN or TW maps to the simplified or traditional Chinese locale.
			// Any other value becomes a language-only locale, with "en" used when nothing is
			// saved. Any failure leaves the current configuration as it was.
			Locale locale = new Locale(selected_language);
			if (selected_language.contains("CN")) {
				locale = Locale.SIMPLIFIED_CHINESE;
			} else if (selected_language.contains("TW")) {
				locale = Locale.TRADITIONAL_CHINESE;
			}

			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception ex) {
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void blockActivity(String packageName, String blockedActivityName) {
		Intent i = new Intent(this, LockScreenActivity.class);
		i.putExtra(LockScreenActivity.BLOCKED_ACTIVITY_NAME, blockedActivityName).putExtra(
				LockScreenActivity.BLOCKED_PACKAGE_NAME, packageName);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
	}
}
