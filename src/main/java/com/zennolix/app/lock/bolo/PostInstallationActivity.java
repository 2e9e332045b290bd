/*
 * Asks whether a newly installed app, named by the pname extra, should be locked, and saves the
 * answer. onCreate resolves the package into an AppItem and starts LoadAppList with this activity
 * as listener; onLoadComplete stores the loaded apps and only then shows the dialog, so a save
 * sees the full list. Either dialog button can also turn off the locknew preference, and each
 * button and dismissal finishes the activity.
 */
package com.zennolix.app.lock.bolo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.widget.CheckBox;

import com.zennolix.app.lock.bolo.async.LoadAppList;
import com.zennolix.app.lock.bolo.model.AppItem;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import java.util.ArrayList;
import java.util.List;

public class PostInstallationActivity extends Activity implements
		LoadAppList.IOnAppLoadListener {

	private String appName = "";
	private ApplicationInfo info;
	private AppItem item;
	private List<AppItem> applications = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets a tap outside the window finish the activity.
		setFinishOnTouchOutside(true);
		String pname = getIntent().getStringExtra("pname");

		// If the package cannot be resolved or its label lookup fails, the activity finishes
		// before any loading starts, so the dialog never appears.
		try {
			info = getPackageManager().getApplicationInfo(pname, 0);
			appName = getPackageManager()
					.getApplicationLabel(info).toString();
			item = new AppItem(info.loadLabel(getPackageManager()).toString(), info.name, info.packageName, true,
					true, (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
		} catch (PackageManager.NameNotFoundException e) {
			appName = "";
			finish();
			return;
		} catch (Exception e) {
			finish();
			return;
		}

		LoadAppList.initLoading(this , this);

	}

	@Override
	protected void onDestroy() {
		// Pairs with the initLoading call in onCreate.
		LoadAppList.destroy();
		super.onDestroy();
	}

	private void showAlertDialog() {

		AlertDialog.Builder alBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AppTheme));
		alBuilder.setTitle(R.string.app_name);
		alBuilder.setIcon(R.drawable.bolo_lock);
		alBuilder.setMessage(getString(R.string.text_new_install_dialog_message,
				appName));
		final CheckBox cb = new CheckBox(this);
		cb.setChecked(false);
		cb.setTextColor(Color.BLACK);
		cb.setText(R.string.chcek_newapps);
		alBuilder.setView(cb);

		alBuilder.setPositiveButton(R.string.text_btn_rate_new_install_lock,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
// saveToPreference finishes the activity itself, but the checkbox write still runs because finish
// only schedules teardown; commit writes the locknew flag synchronously.
saveToPreference();
						if (cb.isChecked()) {
							PreferenceManager
									.getDefaultSharedPreferences(
											PostInstallationActivity.this)
									.edit()
									.putBoolean(
											"locknew",
											false).commit();
						}
						arg0.cancel();
						finish();
					}
				});

		alBuilder.setNegativeButton(R.string.text_btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining skips the save but still honours the checkbox.
						if (cb.isChecked()) {
							PreferenceManager
									.getDefaultSharedPreferences(
											PostInstallationActivity.this)
									.edit()
									.putBoolean(
											"locknew",
											false).commit();
						}
						dialog.cancel();
						finish();
					}
				});

		alBuilder.setCancelable(true);
		// A back press or outside tap, allowed by setCancelable, also ends in finish.
		alBuilder
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						finish();
					}
				});
		try {
			AlertDialog alert = alBuilder.create();
			alert.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Only apps with _Included set are passed on. These are the loaded apps already locked plus
	 * the new one.
	 */
	public void saveToPreference() {
		ArrayList<String> locked = new ArrayList<>();
		// The new item is appended at save time; for example, two included loaded apps plus an
		// included new item give three saved package names.
		applications.add(item);
		for (AppItem app:
					 applications) {
			if(app._Included.get())
				locked.add(app._PackageName.get());

		}
		AppLockerPreference.getInstance(this).saveApplicationList(locked.toArray(new String[0]));

		finish();
	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onLoadComplete(List<AppItem> apps, List<AppItem> systemApps) {
		// Holds every loaded app, locked or not; systemApps is only part of it. It is cleared so a
		// repeated callback does not duplicate entries.
		applications.clear();
		applications.addAll(apps);
		showAlertDialog();
		
	}
}
