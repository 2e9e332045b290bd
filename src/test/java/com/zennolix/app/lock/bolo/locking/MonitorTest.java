/*
 * Tests the app-lock monitor. MainActivity asks for AppLockService, the test builds it, and
 * inFront gives UsageStatsManager a newer last-used time for one package to bring that app to the
 * front. When the monitor wants a lock, it starts LockService with a locked-package-name extra;
 * lockShown builds that service from the last such intent and returns the overlay. The clock and
 * the lockService controller are shared by helpers and tests, which keep the order
 * monitorWithChatLocked, then inFront, then lockShown. Cases cover PIN, password and pattern, the
 * five-try limit, relock timeouts, a refused window and a missing overlay permission.
 */
package com.zennolix.app.lock.bolo.locking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.haibison.android.lockpattern.util.Settings;
import com.haibison.android.lockpattern.widget.LockPatternView.Cell;
import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.SettingsFragment;
import com.zennolix.app.lock.bolo.services.AppLockService;
import com.zennolix.app.lock.bolo.services.LockService;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.zennolix.app.lock.bolo.utils.LPEncrypter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** The monitor finds a locked app in front, and the overlay asks for the secret. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

	/**
	 * Both apps are installed as launchable, but only CHAT goes into the locked list.
	 */
	static final String CHAT = "com.example.chat";
	static final String NOTES = "com.example.notes";

	private Application app;
	private MainActivity main;
	/**
	 * Only moves forward, by 1000 on each inFront, so each new usage record is later than every
	 * earlier one; two calls give start+1000, then start+2000.
	 */
	private long clock = System.currentTimeMillis();
	private ServiceController<LockService> lockService;

	@Before
	public void device() {
		app = Lock.device();
		Host.install(CHAT, "Chat", false, Host.launcher());
		Host.install(NOTES, "Notes", false, Host.launcher());
	}

	/** The main screen starts the monitor; Chat is locked. */
	private void monitorWithChatLocked() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent monitor = shadowOf(app).getNextStartedService();
		assertEquals(AppLockService.class.getName(), monitor.getComponent().getClassName());
		Robolectric.buildService(AppLockService.class, monitor).create().startCommand(0, 1);
		// The locked list is saved only after the monitor has been created and started, and
		// Host.idle runs before any app comes to the front.
		AppLockerPreference.getInstance(app).saveApplicationList(new String[] { CHAT });
		Host.idle();
	}

	/** The host's part: the app comes to the front, and the time goes on. */
	private void inFront(String packageName) {
		clock += 1000;
		// Each record spans from time 0 to Long.MAX_VALUE, so its own lastTimeUsed, the newest
		// clock value, marks this app as the latest used.
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
				UsageStatsManager.INTERVAL_DAILY,
				ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(0)
						.setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(clock).build());
		// Starts recorded before this app came to the front are dropped, so lockShown sees only
		// what the monitor asked for afterwards.
		shadowOf(app).clearStartedServices();
		Host.idle(300);
	}

	/** The lock the monitor asked for since the app came to the front, shown; null if none. */
	private View lockShown() {
		Intent lock = null;
		// Drains every recorded start and keeps the last one that has the locked-package-name
		// extra; starts without it are passed over.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.hasExtra("locked package name"))
				lock = i;
		if (lock == null)
			return null;
		assertEquals(LockService.class.getName(), lock.getComponent().getClassName());
		// The controller is kept in the field so tests can check the stop or send the same service
		// another start.
		lockService = Robolectric.buildService(LockService.class, lock).create().startCommand(0, 1);
		Host.idle();
		return Lock.overlay(app);
	}

	private void passChat() {
		inFront(CHAT);
		Lock.typePin(lockShown(), Host.PIN);
	}

	@Test
	public void aLockedAppInFrontIsCoveredUntilTheRightPin() {
		monitorWithChatLocked();
		inFront(CHAT);
		View overlay = lockShown();
		assertNotNull(overlay);
		assertEquals("Chat", ((TextView) overlay.findViewById(R.id.txtAppName)).getText().toString());

		Lock.typePin(overlay, Host.PIN);
		assertNull(Lock.overlay(app));
		// After the right PIN the overlay is gone and the service has ended itself.
		assertTrue(shadowOf(lockService.get()).isStoppedBySelf());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent passed = sent.get(sent.size() - 1);
		// The last broadcast sent reports the pass and names CHAT as the package.
		assertEquals("com.zennolix.app.lock.bolo.applicationpassedtest", passed.getAction());
		assertEquals(CHAT, passed.getStringExtra("com.zennolix.app.lock.bolo.extra.package.name"));
		inFront(CHAT);
		// CHAT in front again right after the pass asks for no lock.
		assertNull(lockShown());
	}

	private void assertSentHome() {
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The home intent comes first, while the overlay is still shown.
		assertNotNull("the lock stays over the app while home comes", Lock.overlay(app));
		Host.idle(1000);
		// The overlay is removed only after Host.idle(1000), and the service has then stopped
		// itself.
		assertNull(Lock.overlay(app));
		assertTrue(shadowOf(lockService.get()).isStoppedBySelf());
	}

	@Test
	public void anAppNotLockedIsLeftAloneAndALockedOneIsLockedAgainOnReturn() {
		monitorWithChatLocked();
		inFront(NOTES);
		assertNull(lockShown());
		passChat();
		inFront(NOTES);
		// A passed Chat is locked again once Notes has been in front in between.
		inFront(CHAT);
		assertNotNull(lockShown());
	}

	@Test
	public void theFifthWrongPinSendsTheUserHome() {
		monitorWithChatLocked();
		inFront(CHAT);
		View overlay = lockShown();
		for (int i = 0; i < 4; i++)
			Lock.typePin(overlay, "9999");
		assertEquals(overlay, Lock.overlay(app));
		// Four wrong PINs keep the same overlay, clear the fields (edtPin4 is empty) and send
		// nothing home yet; the fifth does.
		assertEquals("", ((EditText) overlay.findViewById(R.id.edtPin4)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
		Lock.typePin(overlay, "9999");
		assertSentHome();
	}

	@Test
	public void aPasswordOpensAsTypedAndAWrongOneSendsHomeAtOnce() {
		Settings.Security.setPass(app, "24680");
		AppLockerPreference.getInstance(app).saveLockstyle(LockScreenActivity.MODE_PASSCODE);
		monitorWithChatLocked();
		inFront(CHAT);
		Lock.press(lockShown(), "2468");
		// The password has five digits: after 2468 the overlay is still there, and the 0 alone
		// unlocks, with no k.
		Lock.press(Lock.overlay(app), "0");
		assertNull(Lock.overlay(app));

		inFront(NOTES);
		inFront(CHAT);
		// A wrong password followed by k sends home at the first try, unlike PIN and pattern,
		// which allow five.
		Lock.press(lockShown(), "1357k");
		assertSentHome();
	}

	@Test
	public void aWrongPatternMayBeRetriedUpToTheMaximum() {
		// The pattern is stored as LPEncrypter's form of cells 0,1,2,5.
		Settings.Security.setPattern(app, new LPEncrypter().encrypt(app, Arrays.asList(Cell.of(0), Cell.of(1), Cell.of(2), Cell.of(5))));
		AppLockerPreference.getInstance(app).saveLockstyle(LockScreenActivity.MODE_PATTERN);
		monitorWithChatLocked();
		inFront(CHAT);
		View overlay = lockShown();
		Lock.draw(overlay, 0, 3, 6, 7);
		assertEquals("Wrong pattern, try again", ((TextView) overlay.findViewById(R.id.textview_info)).getText().toString());
		Lock.draw(overlay, 0, 1, 2, 5);
		assertNull(Lock.overlay(app));

		inFront(NOTES);
		inFront(CHAT);
		overlay = lockShown();
		// One wrong try came before the earlier unlock; four more start nothing here and the fifth
		// sends home, so the count began again with this lock.
		for (int i = 0; i < 4; i++)
			Lock.draw(overlay, 0, 3, 6, 7);
		assertNull(shadowOf(app).getNextStartedActivity());
		Lock.draw(overlay, 0, 3, 6, 7);
		assertSentHome();
	}

	@Test
	public void aRelockTimeoutChosenInTheSettingsKeepsThePassedAppOpenThatLong() {
		monitorWithChatLocked();
		SettingsFragment settings = Lock.openSettings(main);
		((ListPreference) settings.findPreference("relock_timeout")).setValue("1");
		Host.idle();
		passChat();
		inFront(NOTES);
		inFront(CHAT);
		// Within the timeout Chat comes back to the front with no lock.
		assertNull(lockShown());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle(60_000);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		inFront(CHAT);
		// After screen off, Host.idle(60_000) and screen on, Chat is locked again.
		assertNotNull(lockShown());
	}

	@Test
	public void untilScreenOffKeepsThePassedAppOpenTillTheScreenGoesOff() {
		monitorWithChatLocked();
		// The extra goes straight to the monitor through a broadcast limited to the app's own
		// package.
		app.sendBroadcast(new Intent("RELOCK_UPDATED").setPackage(app.getPackageName()).putExtra("relock_timeout", 500));
		passChat();
		inFront(NOTES);
		inFront(CHAT);
		assertNull(lockShown());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		// No time passes before screen on, yet Chat is locked again, so it is the screen going off
		// that ends the pass.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		inFront(CHAT);
		assertNotNull(lockShown());
	}

	@Test
	public void belowApi33TheMonitorHearsOnlyTheAppAndTheSystem() {
		Lock.belowApi33(() -> {
			// The whole scenario runs under Lock.belowApi33, and the RELOCK_UPDATED receiver is
			// then checked as well.
			untilScreenOffKeepsThePassedAppOpenTillTheScreenGoesOff();
			assertTrue(Lock.heardFromTheAppAlone("RELOCK_UPDATED"));
		});
	}

	@Test
	public void anOverlayTheWindowManagerRefusesReleasesTheServiceAndComesOnTheNextStart() {
		monitorWithChatLocked();
		// The host's part: the window manager refuses the first overlay.
		ShadowContextImpl base = Shadow.extract(app.getBaseContext());
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		boolean[] refused = { false };
		base.setSystemService(Context.WINDOW_SERVICE, Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
				new Class<?>[] { WindowManager.class }, (proxy, method, args) -> {
					// The refused flag makes any later call on a kept reference to the proxy go to
					// the real manager, including a second addView.
					if (refused[0] || !method.getName().equals("addView"))
						return method.invoke(windows, args);
					refused[0] = true;
					base.setSystemService(Context.WINDOW_SERVICE, windows);
					throw new WindowManager.BadTokenException("refused");
				}));
		inFront(CHAT);
		assertNull(lockShown());
		// The refused overlay leaves no view, and the service ends itself instead of staying up.
		assertTrue(shadowOf(lockService.get()).isStoppedBySelf());
		// A second start command, id 2, on the same controller adds the overlay this time.
		lockService.startCommand(0, 2);
		Host.idle();
		assertNotNull(Lock.overlay(app));
	}

	@Test
	public void withoutTheOverlayPermissionTheLockScreenAsksForTheLockedApp() {
		monitorWithChatLocked();
		// With overlays not allowed, LockService adds no overlay, stops itself and starts
		// LockScreenActivity, which names the locked app.
		ShadowSettings.setCanDrawOverlays(false);
		inFront(CHAT);
		assertNull(lockShown());
		assertTrue(shadowOf(lockService.get()).isStoppedBySelf());
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), ask.getComponent().getClassName());
		LockScreenActivity lock = Host.open(ask);
		assertEquals("Chat", ((TextView) lock.findViewById(R.id.txtAppName)).getText().toString());
	}
}
