package com.zennolix.app.lock.bolo.extras;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.haibison.android.lockpattern.util.Settings;
import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.adsManager.AdvManager;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The host these tests share: a user who has set a PIN and granted everything, the activities they
 * open (destroyed after each test, as the app's statics live on between tests), and other packages.
 */
final class Host {

	static final String THEMES = "com.zennolix.bolo.THEMES";
	private static final List<ActivityController<?>> opened = new ArrayList<>();
	private static final Locale LOCALE = Locale.getDefault();

	private Host() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Permissions, drawing over apps and usage access granted, a PIN set. */
	static void userWithPin() {
		Application app = app();
		// The lock screens' falling hearts animate without end: frames come only when the clock moves.
		ShadowChoreographer.setPaused(true);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
				Manifest.permission.GET_ACCOUNTS);
		ShadowAppOpsManager ops = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
		for (String op : new String[] { AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.OPSTR_GET_USAGE_STATS })
			ops.setMode(op, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		ShadowSettings.setCanDrawOverlays(true);
		Settings.Security.setPin(app, "1234");
		AppLockerPreference.getInstance(app).saveLockstyle(LockScreenActivity.MODE_PINCODE);
	}

	/** MainActivity as the lock screen opens it once the PIN is entered; What's New has had its second. */
	static MainActivity main() {
		userWithPin();
		MainActivity main = open(MainActivity.class, null);
		idle(1100);
		return main;
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent);
		opened.add(controller);
		T a = controller.setup().get();
		idle();
		return a;
	}

	/** Ends what a test opened, as the user leaving would, and the process-wide state it changed. */
	static void close() {
		for (ActivityController<?> c : opened) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// Already finished or destroyed by the test.
			}
		}
		opened.clear();
		AdvManager.destroy();
		AdvManager.isShowAd = false;
		Locale.setDefault(LOCALE);
	}

	static void idle() {
		idle(100);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets worker threads (image loaders) finish and their results reach the main thread. */
	static void settle() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	/** Lets other threads work until the condition holds, for at most three seconds. */
	static void until(BooleanSupplier condition) {
		for (int i = 0; i < 10 && !condition.getAsBoolean(); i++)
			settle();
	}

	/** Taps a drawer entry. */
	static void drawer(MainActivity main, int entry) {
		ListView list = main.findViewById(R.id.listSlider);
		list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
		idle();
	}

	static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
	}

	/** Whether the screen shows a text (a crouton included). */
	static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown())
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Installs a package; with an action, its activity answers that action's intent. */
	static void install(String pkg, String label, String action) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.nonLocalizedLabel = label;
		ActivityInfo act = new ActivityInfo();
		act.packageName = pkg;
		act.name = pkg + ".Main";
		act.applicationInfo = ai;
		act.exported = true;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = ai;
		pi.activities = new ActivityInfo[] { act };
		shadowOf(app().getPackageManager()).installPackage(pi);
		if (action != null) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = act;
			shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(action), ri);
		}
	}

	/** An activity of another package that answers the filter. */
	static void handler(String pkg, IntentFilter filter) {
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, filter);
	}
}
