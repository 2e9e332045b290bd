package com.zennolix.app.lock.bolo.locking;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.preference.Preference;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.haibison.android.lockpattern.util.Settings;
import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.SettingsFragment;
import com.zennolix.app.lock.bolo.services.MonitorAppImpl;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The host's part for the locking tests: a device with its permissions granted and apps installed. */
final class Host {

	static final String PIN = "1234";

	private Host() {
	}

	/**
	 * A device where the app got every permission and a PIN was chosen. The app's singletons keep the
	 * context of the test that made them: each test starts them afresh.
	 */
	static Application device() {
		forgetSingletons();
		ShadowChoreographer.setPaused(true);
		// AsyncTasks run at once, on the main thread; their results come with the next idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
				Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
		AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		for (String op : new String[] { AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.OPSTR_GET_USAGE_STATS })
			shadowOf(ops).setMode(op, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		ShadowSettings.setCanDrawOverlays(true);
		Settings.Security.setPin(app, PIN);
		AppLockerPreference.getInstance(app).saveLockstyle(LockScreenActivity.MODE_PINCODE);
		return app;
	}

	static void forgetSingletons() {
		ReflectionHelpers.setStaticField(AppLockerPreference.class, "_instance", null);
		ReflectionHelpers.setStaticField(MonitorAppImpl.class, "_instance", null);
	}

	/** Installs an app with a launcher activity. */
	static void install(Context context, String packageName, String label, boolean system) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = packageName;
		ai.nonLocalizedLabel = label;
		ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		PackageInfo pi = new PackageInfo();
		pi.packageName = packageName;
		pi.applicationInfo = ai;
		shadowOf(context.getPackageManager()).installPackage(pi);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = packageName;
		ri.activityInfo.name = packageName + ".Main";
		ri.activityInfo.applicationInfo = ai;
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
	}

	/** The window the app draws over other apps, or null. */
	static View overlay(Context context) {
		View overlay = null;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				assertNull("two overlays", overlay);
				overlay = v;
			}
		return overlay;
	}

	/** Opens the settings from the main screen's drawer. */
	static SettingsFragment openSettings(MainActivity main) {
		((ListView) main.findViewById(R.id.listSlider)).performItemClick(null, 5, 5);
		idle();
		return (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settingApp");
	}

	/** Taps the setting's row on the settings screen. */
	static void tap(SettingsFragment settings, String key) {
		ListView list = (ListView) settings.getView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		throw new AssertionError("no setting " + key);
	}

	static void typePin(View overlay, String pin) {
		int[] fields = { R.id.edtPin1, R.id.edtPin2, R.id.edtPin3, R.id.edtPin4 };
		for (int i = 0; i < 4; i++)
			((EditText) overlay.findViewById(fields[i])).setText(pin.substring(i, i + 1));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
