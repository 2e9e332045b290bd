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
import android.os.Looper;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.haibison.android.lockpattern.util.Settings;
import com.haibison.android.lockpattern.widget.LockPatternView;
import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.SettingsFragment;
import com.zennolix.app.lock.bolo.services.AppLockService;
import com.zennolix.app.lock.bolo.services.LockService;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.zennolix.app.lock.bolo.utils.LPEncrypter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Arrays;

/** Job 4: the monitor finds a locked app in front, and the overlay asks for the secret. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

	static final String CHAT = "com.example.chat";
	static final String NOTES = "com.example.notes";

	private Application app;
	private MainActivity main;
	private long clock = System.currentTimeMillis();
	private ServiceController<LockService> lockService;

	@Before
	public void device() {
		app = Host.device();
		Host.install(app, CHAT, "Chat", false);
		Host.install(app, NOTES, "Notes", false);
	}

	@After
	public void forget() {
		Host.forgetSingletons();
	}

	/** The main screen starts the monitor; Chat is locked. */
	private void monitorWithChatLocked() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent monitor = shadowOf(app).getNextStartedService();
		assertEquals(AppLockService.class.getName(), monitor.getComponent().getClassName());
		Robolectric.buildService(AppLockService.class, monitor).create().startCommand(0, 1);
		AppLockerPreference.getInstance(app).saveApplicationList(new String[] { CHAT });
		Host.idle();
	}

	/** The host's part: the app comes to the front, and the time goes on by the given time. */
	private void inFront(String packageName, Duration after) {
		clock += 1000;
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
				UsageStatsManager.INTERVAL_DAILY,
				ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(0)
						.setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(clock).build());
		shadowOf(app).clearStartedServices();
		shadowOf(Looper.getMainLooper()).idleFor(after);
	}

	private void inFront(String packageName) {
		inFront(packageName, Duration.ofMillis(300));
	}

	/** The lock the monitor asked for since the app came to the front, shown; null if none. */
	private View lockShown() {
		Intent lock = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.hasExtra("locked package name"))
				lock = i;
		if (lock == null)
			return null;
		assertEquals(LockService.class.getName(), lock.getComponent().getClassName());
		lockService = Robolectric.buildService(LockService.class, lock).create().startCommand(0, 1);
		Host.idle();
		return Host.overlay(app);
	}

	private void passChat() {
		inFront(CHAT);
		Host.typePin(lockShown(), Host.PIN);
	}

	@Test
	public void aLockedAppInFrontIsCoveredUntilTheRightPin() {
		monitorWithChatLocked();
		inFront(CHAT);
		View overlay = lockShown();
		assertNotNull(overlay);
		assertEquals("Chat", ((TextView) overlay.findViewById(R.id.txtAppName)).getText().toString());
		assertNotNull(overlay.findViewById(R.id.edtPin1));

		Host.typePin(overlay, Host.PIN);
		assertNull(Host.overlay(app));
		assertTrue(shadowOf(lockService.get()).isStoppedBySelf());
		Intent passed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.zennolix.app.lock.bolo.applicationpassedtest", passed.getAction());
		assertEquals(CHAT, passed.getStringExtra("com.zennolix.app.lock.bolo.extra.package.name"));
		inFront(CHAT);
		assertNull(lockShown());
	}

	private void assertSentHome() {
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertNotNull("the lock stays over the app while home comes", Host.overlay(app));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(Host.overlay(app));
		assertTrue(shadowOf(lockService.get()).isStoppedBySelf());
	}

	@Test
	public void anAppNotLockedIsLeftAloneAndALockedOneIsLockedAgainOnReturn() {
		monitorWithChatLocked();
		inFront(NOTES);
		assertNull(lockShown());
		passChat();
		inFront(NOTES);
		inFront(CHAT);
		assertNotNull(lockShown());
	}

	@Test
	public void theFifthWrongPinSendsTheUserHome() {
		monitorWithChatLocked();
		inFront(CHAT);
		View overlay = lockShown();
		for (int i = 0; i < 4; i++)
			Host.typePin(overlay, "9999");
		assertEquals(overlay, Host.overlay(app));
		assertEquals("", ((EditText) overlay.findViewById(R.id.edtPin4)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
		Host.typePin(overlay, "9999");
		assertSentHome();
	}

	private static void press(View overlay, String keys) {
		int[] digits = { R.id.numboard_num0_button, R.id.numboard_num1_button, R.id.numboard_num2_button,
				R.id.numboard_num3_button, R.id.numboard_num4_button, R.id.numboard_num5_button,
				R.id.numboard_num6_button, R.id.numboard_num7_button, R.id.numboard_num8_button,
				R.id.numboard_num9_button };
		for (char c : keys.toCharArray())
			overlay.findViewById(c == 'k' ? R.id.numboard_sure_button : digits[c - '0']).performClick();
		Host.idle();
	}

	@Test
	public void aPasswordOpensAsTypedAndAWrongOneSendsHomeAtOnce() {
		Settings.Security.setPass(app, "24680");
		AppLockerPreference.getInstance(app).saveLockstyle(LockScreenActivity.MODE_PASSCODE);
		monitorWithChatLocked();
		inFront(CHAT);
		press(lockShown(), "2468");
		press(Host.overlay(app), "0");
		assertNull(Host.overlay(app));

		inFront(NOTES);
		inFront(CHAT);
		press(lockShown(), "1357k");
		assertSentHome();
	}

	/** Draws the pattern through the given cells (0 to 8, row by row) on the overlay's grid. */
	static void draw(View overlay, int... cells) {
		LockPatternView grid = overlay.findViewById(R.id.view_lock_pattern);
		float w = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
		float h = grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom();
		float size = Math.min(w, h) / 3;
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)];
			float x = grid.getPaddingLeft() + (w - 3 * size) / 2 + (cell % 3 + 0.5f) * size;
			float y = grid.getPaddingTop() + (h - 3 * size) / 2 + (cell / 3 + 0.5f) * size;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y, 0));
		}
		Host.idle();
	}

	@Test
	public void aWrongPatternMayBeRetriedUpToTheMaximum() {
		Settings.Security.setPattern(app, new LPEncrypter().encrypt(app,
				Arrays.asList(LockPatternView.Cell.of(0), LockPatternView.Cell.of(1), LockPatternView.Cell.of(2), LockPatternView.Cell.of(5))));
		AppLockerPreference.getInstance(app).saveLockstyle(LockScreenActivity.MODE_PATTERN);
		monitorWithChatLocked();
		inFront(CHAT);
		View overlay = lockShown();
		draw(overlay, 0, 3, 6, 7);
		assertEquals("Wrong pattern, try again", ((TextView) overlay.findViewById(R.id.textview_info)).getText().toString());
		draw(overlay, 0, 1, 2, 5);
		assertNull(Host.overlay(app));

		inFront(NOTES);
		inFront(CHAT);
		overlay = lockShown();
		for (int i = 0; i < 4; i++)
			draw(overlay, 0, 3, 6, 7);
		assertNull(shadowOf(app).getNextStartedActivity());
		draw(overlay, 0, 3, 6, 7);
		assertSentHome();
	}

	@Test
	public void aRelockTimeoutChosenInTheSettingsKeepsThePassedAppOpenThatLong() {
		monitorWithChatLocked();
		SettingsFragment settings = Host.openSettings(main);
		((ListPreference) settings.findPreference("relock_timeout")).setValue("1");
		Host.idle();
		passChat();
		inFront(NOTES);
		inFront(CHAT, Duration.ofSeconds(50));
		assertNull(lockShown());
		inFront(NOTES, Duration.ofSeconds(20));
		inFront(CHAT);
		assertNotNull(lockShown());
	}

	@Test
	public void untilScreenOffKeepsThePassedAppOpenUntilTheScreenGoesOff() {
		monitorWithChatLocked();
		app.sendBroadcast(new Intent("RELOCK_UPDATED").setPackage(app.getPackageName()).putExtra("relock_timeout", 500));
		passChat();
		inFront(NOTES, Duration.ofHours(1));
		inFront(CHAT);
		assertNull(lockShown());
		inFront(NOTES);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		inFront(CHAT);
		assertNotNull(lockShown());
	}

	@Test
	public void withoutTheOverlayPermissionTheLockScreenAsksForTheLockedApp() {
		monitorWithChatLocked();
		ShadowSettings.setCanDrawOverlays(false);
		inFront(CHAT);
		assertNull(lockShown());
		assertTrue(shadowOf(lockService.get()).isStoppedBySelf());
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), ask.getComponent().getClassName());
		LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, ask).setup().get();
		assertEquals("Chat", ((TextView) lock.findViewById(R.id.txtAppName)).getText().toString());
	}
}
