package com.zennolix.app.lock.bolo.locking;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.haibison.android.lockpattern.widget.LockPatternView;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;

/** What the locking tests share: the host's grants, opening started activities, and a user's taps, keys and strokes. */
final class Lock {

	private Lock() {
	}

	/** The app as after the permission screen: everything granted. Lock screens animate without end: the clock moves frames. */
	static Application granted() {
		Application app = RuntimeEnvironment.getApplication();
		// One app per process on a phone; here each test has a new one, and the preference singleton would keep the last.
		try {
			Field instance = AppLockerPreference.class.getDeclaredField("_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ShadowChoreographer.setPaused(true);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
				Manifest.permission.GET_ACCOUNTS);
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		ShadowSettings.setCanDrawOverlays(true);
		// Background work (the pattern check) runs at once, its result with the next idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Croutons queue in one manager for the process: drop those of the last test's activities.
		Crouton.cancelAllCroutons();
		return app;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Starts the activity the intent names, as the system would, and shows it. */
	static <T extends Activity> T open(Intent intent) {
		assertNotNull("nothing started", intent);
		try {
			@SuppressWarnings("unchecked")
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T a = Robolectric.buildActivity(c, intent).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the activity that the given one started last. */
	static <T extends Activity> T next(Activity from) {
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** The class the given activity started last, or null. */
	static String started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** A finger's tap on the view's centre. */
	static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		touch(v.getRootView(), MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
		touch(v.getRootView(), MotionEvent.ACTION_UP, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
		idle();
	}

	private static void touch(View target, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		target.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Digits typed on the keyboard into the focused field. */
	static void type(Activity a, String digits) {
		for (char d : digits.toCharArray()) {
			int code = KeyEvent.KEYCODE_0 + (d - '0');
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		idle();
	}

	private static final int[] KEYS = { R.id.numboard_num0_button, R.id.numboard_num1_button, R.id.numboard_num2_button,
			R.id.numboard_num3_button, R.id.numboard_num4_button, R.id.numboard_num5_button, R.id.numboard_num6_button,
			R.id.numboard_num7_button, R.id.numboard_num8_button, R.id.numboard_num9_button };

	/** Digits pressed on the number board. */
	static void press(Activity a, String digits) {
		for (char d : digits.toCharArray())
			a.findViewById(KEYS[d - '0']).performClick();
		idle();
	}

	/** A finger drawing through the cells (ids 0 to 8, row by row) of the pattern view, then lifted. */
	static void draw(LockPatternView v, int... cells) {
		float cell = v.getWidth() / 3f;
		for (int i = 0; i < cells.length; i++)
			touch(v, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, (cells[i] % 3 + 0.5f) * cell,
					(cells[i] / 3 + 0.5f) * cell);
		touch(v, MotionEvent.ACTION_UP, (cells[cells.length - 1] % 3 + 0.5f) * cell, (cells[cells.length - 1] / 3 + 0.5f) * cell);
		idle();
	}

	/** Draws the window so the frames that slide views come, then lets the clock run. */
	static void frame(Activity a) {
		View decor = a.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
	}

	/** Whether the text shows in the window within the seconds (a Crouton's message waits for those before it). */
	static boolean showsWithin(Activity a, int text, int seconds) {
		for (int i = 0; i < seconds * 10; i++, idle())
			if (shows(a, text))
				return true;
		return false;
	}

	/** Whether a shown TextView in the window holds the text (a Crouton's message, a hint). */
	static boolean shows(Activity a, int text) {
		return shows(a.getWindow().getDecorView(), a.getString(text));
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
