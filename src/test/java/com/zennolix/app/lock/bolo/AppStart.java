package com.zennolix.app.lock.bolo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.haibison.android.lockpattern.util.Settings;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host: runs LauncherActivity under Robolectric as on a fresh install and
 * follows the screens a new user reaches, printing each activity and dialog and writing a PNG of
 * each screen under target/screens/. Run it with
 * {@code mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private static final File SCREENS = new File("target/screens");
	private int shot;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SCREENS.mkdirs();
		// The falling hearts animate for as long as a lock screen shows: frames come only when the clock moves.
		ShadowChoreographer.setPaused(true);

		// A fresh install: nothing granted (drawing over other apps and usage access are app ops), no lock.
		ShadowAppOpsManager ops = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
		ops.setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
		ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
		Activity permission = follow(launch(LauncherActivity.class));
		click(permission, R.id.btn_allow_permission);
		say("asks for " + String.join(", ", shadowOf(permission).getLastRequestedPermission().requestedPermissions));
		// The user allows them in the system's dialog.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS);
		permission.onRequestPermissionsResult(221, new String[0], new int[] { PackageManager.PERMISSION_GRANTED });
		AlertDialog overlay = dialog(permission);
		overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(permission).getNextStartedActivityForResult().intent;
		say("opens " + settings.getAction());
		// The user allows drawing over other apps and comes back.
		ShadowSettings.setCanDrawOverlays(true);
		ops.setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		shadowOf(permission).receiveResult(settings, Activity.RESULT_OK, null);
		Activity main = follow(permission);
		dialog(main);
		say("title: " + ((TextView) main.findViewById(R.id.tvTitle)).getText());
		main.finish();

		// The next start, with a lock set (a PIN), opens the lock screen.
		Settings.Security.setPin(app, "1234");
		AppLockerPreference.getInstance(app).saveLockstyle(LockScreenActivity.MODE_PINCODE);
		follow(launch(LauncherActivity.class));
	}

	private Activity launch(Class<? extends Activity> c) {
		say("start " + c.getSimpleName());
		return Robolectric.buildActivity(c).setup().get();
	}

	/** Opens the activity that the given one started, and shows it. */
	private Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(c, next).setup().get();
		idle();
		say("reached " + c.getSimpleName());
		picture(a.getWindow().getDecorView(), c.getSimpleName(), View.MeasureSpec.EXACTLY);
		return a;
	}

	private AlertDialog dialog(Activity a) throws Exception {
		idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog s = shadowOf(d);
		say("dialog: " + s.getTitle() + " / " + s.getMessage());
		picture(d.getWindow().getDecorView(), "dialog", View.MeasureSpec.AT_MOST);
		return d;
	}

	private void click(Activity a, int id) {
		View v = a.findViewById(id);
		say("tap " + (v instanceof TextView ? ((TextView) v).getText() : a.getResources().getResourceEntryName(id)));
		v.performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void picture(View v, String name, int heightMode) throws Exception {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, heightMode));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		File f = new File(SCREENS, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("  screen: " + f);
	}

	private static void say(String s) {
		System.out.println("[start] " + s);
	}
}
