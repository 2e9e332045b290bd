/*
 * Checks when AdvManager turns ads on and that the ad paths on the main screen, the password lock
 * screen and a passed locked app start nothing visible. The decision is kept in a private file
 * whose keys do not appear in plain text: read turns it into JSON with UnUsed.get and the test
 * writes it back with UnUsed.put. start ends the open screens and resets the statics as a new
 * process would, so each call reads the saved state afresh. closeAfterPassing lets the chat app
 * through and closes it, returning the service started for it, or null.
 */
package com.zennolix.app.lock.bolo.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.haibison.android.lockpattern.util.Settings;
import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.adsManager.AdvManager;
import com.zennolix.app.lock.bolo.services.AppLockService;
import com.zennolix.app.lock.bolo.services.LockSubService;
import com.zennolix.app.lock.bolo.services.MonitorAppImpl;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.zennolix.app.lock.bolo.utils.UnUsed;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** AdvManager's state across starts, and the interstitial calls that reach the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {

	/**
	 * The package the second test installs and locks.
	 */
	private static final String CHAT = "com.example.chat";

	@Rule
	public final TestRule host = Screens.rule();

	private static File state() {
		// The file AdvManager keeps its state in, under the app's private android directory.
		return new File(Host.app().getDir("android", Context.MODE_PRIVATE), ".user0af2c480.system");
	}

	private static JSONObject read() throws Exception {
		String text = new String(Files.readAllBytes(state().toPath()));
		// The key must not be readable in the stored text; only what UnUsed.get returns is JSON.
		assertFalse("kept in clear", text.contains("isShowAd"));
		return new JSONObject(UnUsed.get(text));
	}

	/** Starts the app in a new process; returns whether it shows ads. */
	private static boolean start() {
		// quit ends the screens and newProcess clears AdvManager's instances, so getInstance
		// builds a new one from the saved state.
		Screens.quit();
		Host.newProcess();
		return AdvManager.getInstance(Screens.main()).isAdShow();
	}

	/** The lock screen lets the chat app through, then it closes; returns the service started for it. */
	private static Intent closeAfterPassing() {
		// Cleared so the service returned is only one started by this pass and close, and null if
		// none was.
		shadowOf(Host.app()).clearStartedServices();
		// Sent to this package only, as if the lock screen had just let the chat app through.
		Host.app().sendBroadcast(new Intent(LockScreenActivity.ACTION_APPLICATION_PASSED)
				.putExtra(LockScreenActivity.EXTRA_PACKAGE_NAME, CHAT).setPackage(Host.app().getPackageName()));
		// Gives worker threads 300 ms and then runs the main looper, so the passed package is
		// recorded before the close.
		Screens.settle();
		// Closing the passed app to the launcher is what may start the service.
		MonitorAppImpl.getInst().onAppClosing(CHAT, "com.android.launcher3");
		return shadowOf(Host.app()).getNextStartedService();
	}

	@Test
	public void adsStayOffForTheFirstHourThenStayOn() throws Exception {
		// The first start saves isShowAd as false, and a second start within the hour still reads
		// it false.
		assertFalse(start());
		assertFalse(read().getBoolean("isShowAd"));
		assertFalse(start());

		// An hour after the first start.
		JSONObject s = read();
		// Moves statTime back by 3600 * 1000 = 3,600,000 ms, one hour, and writes it back through
		// UnUsed.put so the next start reads an hour as passed.
		s.put("statTime", s.getLong("statTime") - 3600 * 1000);
		Files.write(state().toPath(), UnUsed.put(s.toString()).getBytes());
		assertTrue(start());
		assertTrue(read().getBoolean("isShowAd"));
		// The file alone keeps them on.
		Host.prefs().edit().remove("showAds").commit();
		assertTrue(start());
	}

	@Test
	public void theInterstitialsReachTheStandInsAndShowNothing() throws Exception {
		// Ads on for the whole test, so each step below goes down its ad path.
		Host.prefs().edit().putBoolean("showAds", true).commit();
		MainActivity main = Screens.main();
		// Drawer entry 9, More apps, must start no activity and leave the main screen open.
		Host.drawer(main, 9);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());

		// The password lock screen, left with its exit key.
		Settings.Security.setPass(Host.app(), "secret");
		// With a password lock chosen, the lock screen's exit key must send the user to the home
		// screen.
		AppLockerPreference.getInstance(main).saveLockstyle(LockScreenActivity.MODE_PASSCODE);
		Activity lock = Screens.open(LockScreenActivity.class, null);
		lock.findViewById(R.id.numboard_exit_button).performClick();
		assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// A locked app, let through and then closed, with the network up.
		Host.install(CHAT, "Chat", false, new IntentFilter(Intent.ACTION_MAIN));
		// The lock service is created before the chat app is locked and passed.
		Robolectric.buildService(AppLockService.class).create();
		AppLockerPreference.getInstance(main).saveApplicationList(new String[] { CHAT });
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Wi-Fi connected, closing a passed app must start LockSubService.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Intent ads = closeAfterPassing();
		assertEquals(LockSubService.class.getName(), ads.getComponent().getClassName());
		// Runs the IntentService's work on this thread, then idles so whatever it posts runs
		// before the broadcasts are checked.
		Robolectric.buildIntentService(LockSubService.class, ads).create().handleIntent();
		Host.idle();
		// An ACTION_UPDATE_TIME broadcast is taken as an ad having been shown, so none may appear.
		for (Intent sent : shadowOf(Host.app()).getBroadcastIntents())
			assertFalse("an ad was shown", sent.getAction().equals("ACTION_UPDATE_TIME"));

		// With no active network, the same pass and close must start no service at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(closeAfterPassing());
	}
}
