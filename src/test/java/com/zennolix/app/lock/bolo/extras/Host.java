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
import com.zennolix.app.lock.bolo.services.MonitorAppImpl;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The host these tests share: a user with a PIN who granted everything, the screens opened, other packages. */
final class Host {

	private static final List<ActivityController<?>> opened = new ArrayList<>();
	private static final Locale LOCALE = Locale.getDefault();

	private Host() {
	}

	/** Each test runs as a new process and ends as the user leaving would end it. */
	static TestRule rule() {
		return new ExternalResource() {
			@Override
			protected void before() {
				newProcess();
			}

			@Override
			protected void after() {
				quit();
				newProcess();
				Locale.setDefault(LOCALE);
			}
		};
	}

	/** The app's statics as a new process has them: a singleton would keep an earlier test's context. */
	static void newProcess() {
		try {
			for (Class<?> c : new Class<?>[] { AppLockerPreference.class, MonitorAppImpl.class, AdvManager.class })
				for (String name : new String[] { "_instance", "_instanceAd" })
					for (Field f : c.getDeclaredFields())
						if (f.getName().equals(name)) {
							f.setAccessible(true);
							f.set(null, null);
						}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		AdvManager.isShowAd = false;
		AdvManager._startTime = System.currentTimeMillis();
	}

	/** The user leaves every screen the test opened. */
	static void quit() {
		for (ActivityController<?> c : opened) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// Already finished by the test.
			}
		}
		opened.clear();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Permissions, drawing over apps and usage access granted, a PIN set. */
	static void userWithPin() {
		// The falling hearts animate without end: frames come only when the clock moves.
		ShadowChoreographer.setPaused(true);
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
				Manifest.permission.GET_ACCOUNTS);
		ShadowAppOpsManager ops = shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE));
		for (String op : new String[] { AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.OPSTR_GET_USAGE_STATS })
			ops.setMode(op, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
		ShadowSettings.setCanDrawOverlays(true);
		Settings.Security.setPin(app(), "1234");
		AppLockerPreference.getInstance(app()).saveLockstyle(LockScreenActivity.MODE_PINCODE);
	}

	/** MainActivity as the lock screen opens it once the PIN is entered, a second on (What's New is due). */
	static MainActivity main() {
		userWithPin();
		MainActivity main = open(MainActivity.class, null);
		idle(1100);
		return main;
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent);
		opened.add(controller);
		controller.setup();
		idle();
		return controller.get();
	}

	/** The user goes to another app and comes back. */
	static void leaveAndReturn(Activity a) {
		for (ActivityController<?> c : opened)
			if (c.get() == a)
				c.pause().stop().restart().start().resume();
		idle();
	}

	static void idle() {
		idle(100);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets worker threads (loaders, AsyncTasks) finish and post their results. */
	static void settle() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	/** Settles until the condition holds, for at most three seconds. */
	static void until(BooleanSupplier condition) {
		for (int i = 0; i < 10 && !condition.getAsBoolean(); i++)
			settle();
	}

	static void drawer(MainActivity main, int entry) {
		ListView list = main.findViewById(R.id.listSlider);
		list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
		idle();
	}

	static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
	}

	/** Whether the screen shows a text, a crouton's included. */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	/** Installs a package of that label whose activity answers the intent filter. */
	static void install(String pkg, String label, IntentFilter filter) {
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(c).applicationInfo.nonLocalizedLabel = label;
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, filter);
	}
}
