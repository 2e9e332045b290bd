package com.zennolix.app.lock.bolo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.List;

/**
 * Shows the notes of the newest release of res/xml/changelog, once per release: the version code
 * last shown is kept in the default SharedPreferences.
 */
public class WhatsNewDialog extends ChangeLogDialog {

	private static final String KEY_LAST_SHOWN = "whats_new_version_code";

	public WhatsNewDialog(Activity activity) {
		super(activity);
	}

	@Override
	public void show() {
		List<Release> releases = getReleases();
		if (releases.isEmpty())
			return;
		Release newest = releases.get(0);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		if (preferences.getInt(KEY_LAST_SHOWN, 0) >= newest.versionCode)
			return;
		preferences.edit().putInt(KEY_LAST_SHOWN, newest.versionCode).commit();

		show(R.string.title_changelog, Collections.singletonList(newest));
	}
}
