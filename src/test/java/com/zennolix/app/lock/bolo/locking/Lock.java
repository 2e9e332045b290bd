package com.zennolix.app.lock.bolo.locking;

import static com.zennolix.app.lock.bolo.Host.idle;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.SettingsFragment;
import com.zennolix.app.lock.bolo.services.ScreenRecieverService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** What the locking tests share: background work at once, the app's windows, and a user's taps, keys and strokes. */
final class Lock {

	private Lock() {
	}

	/** A new process; background work (the pattern check, the app list) runs at once, its result with the next idle. */
	private static void newProcess() {
		Host.newProcess();
		Host.pauseFrames();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The app as after the permission screen, no lock chosen yet. */
	static Application granted() {
		newProcess();
		return Host.granted();
	}

	/** A device where the app got everything and a PIN was chosen. */
	static Application device() {
		newProcess();
		return Host.user();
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

	/** Whether the receiver for the action hears only the app and the system: not exported, below API 33 by the app's permission. */
	static boolean heardFromTheAppAlone(String action) {
		for (ShadowApplication.Wrapper w : shadowOf(Host.app()).getRegisteredReceivers())
			if (w.intentFilter.hasAction(action))
				return Build.VERSION.SDK_INT >= 33 ? (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0
						: ScreenRecieverService.BROADCAST_PERMISSION.equals(w.broadcastPermission);
		throw new AssertionError("no receiver for " + action);
	}

	/** The steps as on a device below API 33. */
	static void belowApi33(Runnable steps) {
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
		try {
			steps.run();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	/** Opens the settings from the main screen's drawer. */
	static SettingsFragment openSettings(MainActivity main) {
		Host.drawer(main, 5);
		return Host.settings(main);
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

	/** The PIN written into the four fields of the lock over an app. */
	static void typePin(View overlay, String pin) {
		int[] fields = { R.id.edtPin1, R.id.edtPin2, R.id.edtPin3, R.id.edtPin4 };
		for (int i = 0; i < 4; i++)
			((EditText) overlay.findViewById(fields[i])).setText(pin.substring(i, i + 1));
		idle();
	}

	private static final int[] KEYS = { R.id.numboard_num0_button, R.id.numboard_num1_button, R.id.numboard_num2_button,
			R.id.numboard_num3_button, R.id.numboard_num4_button, R.id.numboard_num5_button, R.id.numboard_num6_button,
			R.id.numboard_num7_button, R.id.numboard_num8_button, R.id.numboard_num9_button };

	/** Keys pressed on the number board; k is OK. */
	static void press(View root, String keys) {
		for (char k : keys.toCharArray())
			root.findViewById(k == 'k' ? R.id.numboard_sure_button : KEYS[k - '0']).performClick();
		idle();
	}

	static void press(Activity a, String keys) {
		press(a.getWindow().getDecorView(), keys);
	}

	/** A finger drawing through the cells (0 to 8, row by row) of the pattern grid under root, then lifted. */
	static void draw(View root, int... cells) {
		View grid = root.findViewById(R.id.view_lock_pattern);
		float size = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
		for (int i = 0; i <= cells.length; i++) {
			int c = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			touch(grid, action, (grid.getWidth() - 3 * size) / 2 + (c % 3 + 0.5f) * size,
					(grid.getHeight() - 3 * size) / 2 + (c / 3 + 0.5f) * size);
		}
		idle();
	}

	/** Whether the text shows in the window within the seconds (a Crouton's message waits for those before it). */
	static boolean showsWithin(Activity a, int text, int seconds) {
		for (int i = 0; i < seconds * 10; i++, idle())
			if (shows(a, text))
				return true;
		return false;
	}

	static boolean shows(Activity a, int text) {
		return Host.shows(a.getWindow().getDecorView(), a.getString(text));
	}
}
