package com.zennolix.app.lock.bolo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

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
		Application app = Host.newProcess();
		SCREENS.mkdirs();
		Host.pauseFrames();

		// A fresh install: nothing granted (drawing over other apps and usage access are app ops), no lock.
		Host.appOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_DEFAULT);
		Host.appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_DEFAULT);
		Activity permission = follow(launch(LauncherActivity.class));
		click(permission, R.id.btn_allow_permission);
		say("asks for " + String.join(", ", shadowOf(permission).getLastRequestedPermission().requestedPermissions));
		// The user allows them in the system's dialog.
		shadowOf(app).grantPermissions(Host.PERMISSIONS);
		permission.onRequestPermissionsResult(221, new String[0], new int[] { PackageManager.PERMISSION_GRANTED });
		AlertDialog overlay = dialog(permission);
		overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent settings = shadowOf(permission).getNextStartedActivityForResult().intent;
		say("opens " + settings.getAction());
		// The user allows drawing over other apps and comes back.
		Host.appOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_ALLOWED);
		shadowOf(permission).receiveResult(settings, Activity.RESULT_OK, null);
		Activity main = follow(permission);
		dialog(main);
		say("title: " + ((TextView) main.findViewById(R.id.tvTitle)).getText());
		main.finish();

		// The next start, with a lock set (a PIN), opens the lock screen.
		Host.pin();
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
			next = shadowOf(Host.app()).getNextStartedActivity();
		}
		Activity a = Host.open(next);
		String name = a.getClass().getSimpleName();
		say("reached " + name);
		picture(a.getWindow().getDecorView(), name, View.MeasureSpec.EXACTLY);
		return a;
	}

	private AlertDialog dialog(Activity a) throws Exception {
		Host.idle();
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
		Host.idle();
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
