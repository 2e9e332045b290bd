/*
 * Drives a fresh install through LauncherActivity under Robolectric and checks where it sends the
 * user. With nothing granted it goes to the permission screen. With permissions granted but no
 * lock it goes to MainActivity. With a PIN chosen it goes to LockScreenActivity. Each test starts
 * from freshInstall, so grants and the lock come only from what that test sets through Host.
 * launch opens whatever the launcher started, so each route is checked by the class of the
 * returned activity.
 */
package com.zennolix.app.lock.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.fragment.LockStyleFragment;
import com.zennolix.app.lock.bolo.fragment.lock.PinFragment;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: LauncherActivity's routes, the permission screen, and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	/**
	 * Set in freshInstall to the Application that Host's helpers grant permissions on.
	 */
	private Application app;

	@Before
	public void freshInstall() {
		app = Host.newProcess();
		Host.pauseFrames();
		// MODE_DEFAULT leaves drawing over other apps not allowed, so the permission flow reaches
		// its overlay step; tests that need the op grant it themselves.
		Host.appOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_DEFAULT);
	}

	/** Starts LauncherActivity and returns the activity it opens, started with its intent. */
	private static Activity launch() {
		// LauncherActivity only routes: it must finish during setup, and the screen it started is
		// opened with that same intent.
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertTrue(launcher.isFinishing());
		return Host.next(launcher);
	}

	@Test
	public void freshInstallShowsThePermissionScreen() {
		Activity a = launch();
		assertEquals(PermissionActivity.class, a.getClass());
		CharSequence policy = ((TextView) a.findViewById(R.id.tv_policy)).getText();
		Spanned spanned = (Spanned) policy;
		ClickableSpan[] links = spanned.getSpans(0, policy.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		// Exactly one clickable span, covering only the words Privacy Policy; tapping it must
		// start a VIEW intent.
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
		// One tap asks for all three of Host.PERMISSIONS in a single request.
		a.findViewById(R.id.btn_allow_permission).performClick();
		assertEquals(3, shadowOf(a).getLastRequestedPermission().requestedPermissions.length);

		// Robolectric does not answer permission requests, so the test grants them and delivers
		// the result itself; 221 is the request code passed back, and each 0 is
		// PERMISSION_GRANTED.
		shadowOf(app).grantPermissions(Host.PERMISSIONS);
		a.onRequestPermissionsResult(221, Host.PERMISSIONS, new int[] { 0, 0, 0 });
		Host.idle();
		// The dialog after the grant leads, on its positive button, to the system's overlay
		// settings, started for a result.
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent overlaySettings = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());

		// The op is allowed before the result comes back, as the user would leave it, so the
		// result leads on to MainActivity and the permission screen finishes.
		Host.appOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_ALLOWED);
		shadowOf(a).receiveResult(overlaySettings, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The lock-screen box, unticked before the tap, is kept as the lock screen turned off.
		assertEquals(false, AppLockerPreference.getInstance(app).isLockScreenActivated());
	}

	@Test
	public void aPermissionRefusedForGoodSendsToTheAppSettings() {
		Activity a = launch();
		// Robolectric grants nothing on the first tap, so the permissions stay refused and the
		// second tap meets them refused again.
		a.findViewById(R.id.btn_allow_permission).performClick();
		// Refused with "don't ask again": no rationale, and it was asked before.
		a.findViewById(R.id.btn_allow_permission).performClick();
		Host.idle();
		// Drops what the taps started, so the next started activity is the one the dialog's button
		// starts.
		shadowOf(a).clearNextStartedActivities();
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The details screen opened is this app's own, named by a package: URI.
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
	}

	@Test
	public void withoutALockMainShowsTheTitleBarDrawerAndLockStyle() {
		// Granted with no lock set: the launcher goes to MainActivity, opened on Lock Style so a
		// lock can be picked.
		Host.granted();
		MainActivity main = (MainActivity) launch();
		assertEquals("Lock Style", Host.title(main));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LockStyleFragment);
		ListView drawer = main.findViewById(R.id.listSlider);
		// Thirteen drawer rows; the drawer tests tap entries by these positions.
		assertEquals(13, drawer.getAdapter().getCount());
		main.findViewById(R.id.drawer_indicator).performClick();
		// The indicator's click starts the slide; idling lets the clock run and frame draws the
		// window so the slide's frames come.
		Host.idle(1000);
		// The drawer slides as frames are drawn.
		Host.frame(main);
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
		for (int id : new int[] { R.id.imgBtnTutorial, R.id.imgBtnFacebook })
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
	}

	@Test
	public void withALockTheLockScreenAsksForIt() {
		// Granted and with a PIN, the launcher opens the lock screen with the PIN fragment and the
		// app's own name.
		Host.granted();
		Host.pin();
		LockScreenActivity lock = (LockScreenActivity) launch();
		assertTrue(lock.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PinFragment);
		assertEquals(lock.getString(R.string.app_name), ((TextView) lock.findViewById(R.id.txtAppName)).getText().toString());
		assertEquals(View.VISIBLE, lock.findViewById(R.id.btnChangeToPassMode).getVisibility());
	}
}
