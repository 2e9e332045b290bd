package com.zennolix.app.lock.bolo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.haibison.android.lockpattern.util.Settings;
import com.zennolix.app.lock.bolo.adsManager.AdvManager;
import com.zennolix.app.lock.bolo.fragment.SettingsFragment;
import com.zennolix.app.lock.bolo.services.MonitorAppImpl;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The host every test shares: a new process, the user's grants and PIN, the screens opened, other packages. */
public final class Host {

	/** What the permission screen asks for. */
	public static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS };
	public static final String PIN = "1234";

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/**
	 * The app's statics as a new process has them: each test has a new app, and a singleton would
	 * keep an earlier test's context. Croutons queue in one manager for the process: an earlier
	 * test's, never taken down, would hold up this test's.
	 */
	public static Application newProcess() {
		for (Class<?> c : new Class<?>[] { AppLockerPreference.class, MonitorAppImpl.class, AdvManager.class })
			ReflectionHelpers.setStaticField(c, "_instance", null);
		ReflectionHelpers.setStaticField(AdvManager.class, "_instanceAd", null);
		AdvManager.isShowAd = false;
		AdvManager._startTime = System.currentTimeMillis();
		Crouton.cancelAllCroutons();
		return app();
	}

	/** The lock screens' falling hearts animate without end: frames come only when the clock moves. */
	public static void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	/** Sets the app op (drawing over other apps, usage access) as the user left it in the system's settings. */
	public static void appOp(String op, int mode) {
		shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
				.setMode(op, Process.myUid(), app().getPackageName(), mode);
		if (op.equals(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW))
			ShadowSettings.setCanDrawOverlays(mode == AppOpsManager.MODE_ALLOWED);
	}

	/** The app as after the permission screen: its permissions, the phone's state, drawing over other apps. */
	public static Application granted() {
		shadowOf(app()).grantPermissions(PERMISSIONS);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		appOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_ALLOWED);
		return app();
	}

	/** A PIN chosen as the lock. */
	public static void pin() {
		Settings.Security.setPin(app(), PIN);
		AppLockerPreference.getInstance(app()).saveLockstyle(LockScreenActivity.MODE_PINCODE);
	}

	/** A user who granted everything, usage access too (the main screen asks for it), and chose a PIN. */
	public static Application user() {
		granted();
		appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
		pin();
		return app();
	}

	public static void idle() {
		idle(100);
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the activity as the system would for the intent, and shows it. */
	public static <T extends Activity> ActivityController<T> show(Class<T> c, Intent intent) {
		ActivityController<T> a = Robolectric.buildActivity(c, intent).setup();
		idle();
		return a;
	}

	/** The activity made anew by the system from the state it saved, as on rotation or after its process was ended. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> madeAnew(ActivityController<T> a) {
		Bundle saved = new Bundle();
		a.pause().stop().saveInstanceState(saved).destroy();
		ActivityController<T> again = Robolectric.buildActivity((Class<T>) a.get().getClass(), a.get().getIntent()).setup(saved);
		idle();
		return again;
	}

	/** Opens the activity the intent names. */
	public static <T extends Activity> T open(Intent intent) {
		assertNotNull("nothing started", intent);
		try {
			@SuppressWarnings("unchecked")
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return show(c, intent).get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the activity that the given one started last. */
	public static <T extends Activity> T next(Activity from) {
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** The class the given activity started last, or null. */
	public static String started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Draws the window so the frames that slide views come, then lets the clock run. */
	public static void frame(Activity a) {
		View decor = a.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
	}

	/** The dialog in front. */
	public static AlertDialog dialog() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		assertTrue(d.isShowing());
		return d;
	}

	/** Whether a shown TextView under v holds the text (a Crouton's message, a hint). */
	public static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	public static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
	}

	/** Taps the main screen's drawer entry. */
	public static void drawer(MainActivity main, int entry) {
		ListView list = main.findViewById(R.id.listSlider);
		list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
		idle();
	}

	/** The settings screen (drawer entry 5). */
	public static SettingsFragment settings(MainActivity main) {
		return (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settingApp");
	}

	/** Taps the setting's row on the settings screen. */
	public static void tap(SettingsFragment settings, String key) {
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

	/** The filter of an app's icon on the home screen. */
	public static IntentFilter launcher() {
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		return f;
	}

	/** Installs a package of that label, a system app if system, whose activity pkg.Main answers the filter. */
	public static void install(String pkg, String label, boolean system, IntentFilter filter) {
		install(new ComponentName(pkg, pkg + ".Main"), label, system, filter);
	}

	/** Installs the activity, in a package of that label (a system app if system), answering the filter. */
	public static void install(ComponentName activity, String label, boolean system, IntentFilter filter) {
		ActivityInfo a = shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
		a.applicationInfo.nonLocalizedLabel = label;
		a.applicationInfo.flags |= system ? ApplicationInfo.FLAG_SYSTEM : 0;
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
	}
}
