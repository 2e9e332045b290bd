/*
 * Tests the handling of installed and removed packages. packageEvent finds the one receiver the
 * manifest declares for an event with a package: data URI, builds it by reflection and calls
 * onReceive directly. On install the receiver may start PostInstallationActivity; installed opens
 * it and returns its AlertDialog. The tests press the dialog's buttons and check the locked list
 * in AppLockerPreference, the broadcast that follows, and the locknew and pluginPackage
 * preferences read through Host.prefs.
 */
package com.zennolix.app.lock.bolo.locking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;

import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.PostInstallationActivity;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** A newly installed app is offered for locking; a removed theme gives way to the app's own. */
@RunWith(RobolectricTestRunner.class)
public class NewAppTest {

	private Application app;

	@Before
	public void device() {
		app = Lock.device();
		Host.install("com.example.chat", "Chat", false, Host.launcher());
		// Chat is locked already, so a newly locked app is added after it.
		AppLockerPreference.getInstance(app).saveApplicationList(new String[] { "com.example.chat" });
	}

	/**
	 * The host's part: the system tells the receivers the manifest declares for it that a package came
	 * or went (Robolectric's own delivery leaves out the filters' data scheme).
	 */
	private void packageEvent(String action, String packageName) {
		// The package name goes in the URI's data part, which the receivers' filters match on.
		Intent event = new Intent(action, Uri.fromParts("package", packageName, null));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(event, 0);
		// Exactly one receiver must match; none or two fail the test.
		assertEquals(1, receivers.size());
		try {
			((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, event);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Host.idle();
	}

	/** Installs an app; returns the dialog that offers to lock it, or null. */
	private AlertDialog installed(String packageName, String label) {
		Host.install(packageName, label, false, Host.launcher());
		packageEvent(Intent.ACTION_PACKAGE_ADDED, packageName);
		Intent offer = shadowOf(app).getNextStartedActivity();
		// No started activity means no offer was made.
		if (offer == null)
			return null;
		assertEquals(PostInstallationActivity.class.getName(), offer.getComponent().getClassName());
		Host.open(offer);
		// The dialog PostInstallationActivity shows is taken as the latest one Robolectric
		// recorded.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Host.idle();
	}

	@Test
	public void aNewAppIsLockedFromTheOfferedDialog() {
		AlertDialog offer = installed("com.example.game", "Game");
		assertTrue(offer.isShowing());
		press(offer, DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new String[] { "com.example.chat", "com.example.game" },
				AppLockerPreference.getInstance(app).getApplicationList());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast carries the whole locked list joined with semicolons.
		assertEquals("com.example.chat;com.example.game", sent.get(sent.size() - 1).getStringExtra("packages"));
	}

	@Test
	public void cancellingLocksNothingAndTheTickedBoxStopsFurtherOffers() {
		AlertDialog offer = installed("com.example.game", "Game");
		((CheckBox) shadowOf(offer).getView()).setChecked(true);
		press(offer, DialogInterface.BUTTON_NEGATIVE);
		assertArrayEquals(new String[] { "com.example.chat" }, AppLockerPreference.getInstance(app).getApplicationList());
		// The ticked box stores locknew as false, so the Maps install below starts nothing.
		assertEquals(false, Host.prefs().getBoolean("locknew", true));
		assertNull(installed("com.example.maps", "Maps"));
	}

	@Test
	public void turningOffLockNewAppsInTheSettingsStopsTheOffers() {
		Host.tap(Lock.openSettings(Robolectric.buildActivity(MainActivity.class).setup().get()), "locknew");
		// Starts recorded while the main screen opened are cleared, so installed sees only what
		// the install itself starts.
		shadowOf(app).clearNextStartedActivities();
		assertNull(installed("com.example.game", "Game"));
	}

	@Test
	public void aThemePackageIsNotOffered() {
		// A package named like a theme gets no offer, even with locknew left on.
		assertNull(installed("com.zennolix.bolo.theme.blue", "Blue"));
	}

	@Test
	public void removingTheThemeInUseBringsBackTheAppsOwn() {
		// commit writes the preference at once, so the receiver reads the theme in use.
		Host.prefs().edit().putString("pluginPackage", "com.zennolix.bolo.theme.blue").commit();
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.maps");
		// Removing a different package leaves the theme in place.
		assertEquals("com.zennolix.bolo.theme.blue", Host.prefs().getString("pluginPackage", null));
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.zennolix.bolo.theme.blue");
		// Removing the theme in use resets pluginPackage to the app's own package name.
		assertEquals(app.getPackageName(), Host.prefs().getString("pluginPackage", null));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent removed = sent.get(sent.size() - 1);
		assertEquals("APP_PACKAGE_REMOVED", removed.getAction());
		assertEquals("com.zennolix.bolo.theme.blue", removed.getStringExtra("pname"));
	}
}
