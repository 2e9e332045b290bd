package com.zennolix.app.lock.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.haibison.android.lockpattern.util.Settings;
import com.zennolix.app.lock.bolo.fragment.LockStyleFragment;
import com.zennolix.app.lock.bolo.fragment.lock.PinFragment;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import org.junit.Before;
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

import java.time.Duration;

/** The start: LauncherActivity's routes, the permission screen, and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	private static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS };

	private Application app;
	private ShadowAppOpsManager ops;

	@Before
	public void freshInstall() {
		app = RuntimeEnvironment.getApplication();
		// The lock screen's falling hearts animate without end: frames come only when the clock moves.
		ShadowChoreographer.setPaused(true);
		ops = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
		overlay(AppOpsManager.MODE_DEFAULT);
	}

	private void overlay(int mode) {
		ops.setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), mode);
		ShadowSettings.setCanDrawOverlays(mode == AppOpsManager.MODE_ALLOWED);
	}

	private void grantAll() {
		shadowOf(app).grantPermissions(PERMISSIONS);
		overlay(AppOpsManager.MODE_ALLOWED);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Starts LauncherActivity and returns the activity it opens, started with its intent. */
	private Activity launch() {
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertTrue(launcher.isFinishing());
		return open(shadowOf(launcher).getNextStartedActivity());
	}

	private static Activity open(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static AlertDialog latestDialog() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void freshInstallShowsThePermissionScreen() {
		Activity a = launch();
		assertEquals(PermissionActivity.class, a.getClass());
		CharSequence policy = ((TextView) a.findViewById(R.id.tv_policy)).getText();
		Spanned spanned = (Spanned) policy;
		ClickableSpan[] links = spanned.getSpans(0, policy.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		assertEquals("Privacy Policy", policy.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
		links[0].onClick(a.findViewById(R.id.tv_policy));
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		assertEquals(View.VISIBLE, a.findViewById(R.id.check_lockscreen).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_allow_permission).getVisibility());
	}

	@Test
	public void allowingEverythingOpensMainAndKeepsTheLockScreenChoice() {
		Activity a = launch();
		((CheckBox) a.findViewById(R.id.check_lockscreen)).setChecked(false);
		a.findViewById(R.id.btn_allow_permission).performClick();
		assertEquals(3, shadowOf(a).getLastRequestedPermission().requestedPermissions.length);

		shadowOf(app).grantPermissions(PERMISSIONS);
		a.onRequestPermissionsResult(221, PERMISSIONS, new int[] { 0, 0, 0 });
		idle();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent overlaySettings = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());

		overlay(AppOpsManager.MODE_ALLOWED);
		shadowOf(a).receiveResult(overlaySettings, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(false, AppLockerPreference.getInstance(app).isLockScreenActivated());
	}

	@Test
	public void aPermissionRefusedForGoodSendsToTheAppSettings() {
		Activity a = launch();
		a.findViewById(R.id.btn_allow_permission).performClick();
		// Refused with "don't ask again": no rationale, and it was asked before.
		a.findViewById(R.id.btn_allow_permission).performClick();
		idle();
		shadowOf(a).clearNextStartedActivities();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
	}

	@Test
	public void withoutALockMainShowsTheTitleBarDrawerAndLockStyle() {
		grantAll();
		MainActivity main = (MainActivity) launch();
		assertEquals("Lock Style", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LockStyleFragment);
		ListView drawer = main.findViewById(R.id.listSlider);
		assertEquals(13, drawer.getAdapter().getCount());
		main.findViewById(R.id.drawer_indicator).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The drawer slides as frames are drawn.
		View decor = main.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
		for (int id : new int[] { R.id.imgBtnTutorial, R.id.imgBtnFacebook })
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
	}

	@Test
	public void withALockTheLockScreenAsksForIt() {
		grantAll();
		Settings.Security.setPin(app, "1234");
		AppLockerPreference.getInstance(app).saveLockstyle(LockScreenActivity.MODE_PINCODE);
		LockScreenActivity lock = (LockScreenActivity) launch();
		assertTrue(lock.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PinFragment);
		assertEquals("App Lock Bolo", ((TextView) lock.findViewById(R.id.txtAppName)).getText().toString());
		assertEquals(View.VISIBLE, lock.findViewById(R.id.btnChangeToPassMode).getVisibility());
	}
}
