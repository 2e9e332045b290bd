/*
 * Drives the screen-off lock end to end under Robolectric. A settings tap asks for
 * ScreenRecieverService, a screen-off broadcast then asks for LockScreenService, and each test
 * builds those services from the intents the shadow application recorded, because recorded starts
 * are not run by themselves. The fields carry the application, the settings fragment and both
 * service controllers from the helpers into the tests, so lockScreenOn must come before screenOff
 * and before any use of screenReceiver or lockScreen. Further tests cover phone call states, the
 * broadcasts the services accept, and the pattern and falling-hearts settings.
 */
package com.zennolix.app.lock.bolo.locking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.haibison.android.lockpattern.util.Settings;
import com.haibison.android.lockpattern.widget.LockPatternView;
import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.LauncherActivity;
import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.SettingsFragment;
import com.zennolix.app.lock.bolo.services.LockScreenService;
import com.zennolix.app.lock.bolo.services.ScreenRecieverService;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;


/** The app's own lock screen when the screen goes off, and the settings the lock screens read. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {

	private Application app;
	private SettingsFragment settings;
	/**
	 * Null until screenOff builds it, so a test that reads it must call screenOff first.
	 */
	private ServiceController<LockScreenService> lockScreen;
	/**
	 * Set by lockScreenOn; one test destroys it after turning the setting off, as the system would
	 * after the stop request.
	 */
	private ServiceController<ScreenRecieverService> screenReceiver;

	@Before
	public void device() {
		app = Lock.device();
		settings = Lock.openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Starts recorded while the main screen opened are dropped, so the next started service
		// lockScreenOn reads is the one its settings tap asked for.
		shadowOf(app).clearStartedServices();
	}

	/** Turns the lock screen on and runs the service it starts. */
	private void lockScreenOn() {
		Host.tap(settings, "start_lock_service");
		Intent receiver = shadowOf(app).getNextStartedService();
		assertEquals(ScreenRecieverService.class.getName(), receiver.getComponent().getClassName());
		// The service is built from the exact recorded intent, so any extras the tap put on it
		// reach onStartCommand; the arguments are no flags and start id 1.
		screenReceiver = Robolectric.buildService(ScreenRecieverService.class, receiver).create().startCommand(0, 1);
	}

	/** The host's part: the screen goes off; returns the lock screen it brings. */
	private View screenOff() {
		// Every caller runs lockScreenOn first, since the screen-off handling under test belongs
		// to the receiver service started there.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(LockScreenService.class.getName(), start.getComponent().getClassName());
		lockScreen = Robolectric.buildService(LockScreenService.class, start).create().startCommand(0, 1);
		Host.idle();
		// The returned view is compared again later, so a test can tell the same overlay from a
		// new one.
		return Lock.overlay(app);
	}

	@Test
	public void withTheSettingOnTheScreenOffBringsTheLockScreenUntilThePin() {
		lockScreenOn();
		View lock = screenOff();
		assertNotNull(lock);
		Lock.typePin(lock, "9999");
		// A wrong PIN leaves the very same overlay in place.
		assertEquals(lock, Lock.overlay(app));
		Lock.typePin(lock, Host.PIN);
		assertNull(Lock.overlay(app));
		// Only the right PIN removes it, and the service must then have ended itself through
		// stopSelf rather than being stopped from outside.
		assertTrue(shadowOf(lockScreen.get()).isStoppedBySelf());
	}

	@Test
	public void theLockScreenServiceRunsInTheForeground() {
		lockScreenOn();
		screenOff();
		// A non-null last foreground notification shows startForeground was called with one.
		assertNotNull(shadowOf(lockScreen.get()).getLastForegroundNotification());
	}

	@Test
	public void aRingingCallHidesTheLockScreenUntilTheCallEnds() {
		lockScreenOn();
		View lock = screenOff();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.idle();
		// Ringing and off-hook both keep the overlay GONE; only a return to IDLE makes the same
		// view VISIBLE again, with no new overlay added.
		assertEquals(View.GONE, lock.getVisibility());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Host.idle();
		assertEquals(View.GONE, lock.getVisibility());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.idle();
		assertEquals(View.VISIBLE, lock.getVisibility());
	}

	@Test
	public void turningTheSettingOffStopsTheLockScreen() {
		lockScreenOn();
		Host.tap(settings, "start_lock_service");
		// The second tap of the same preference turns it off, and the stop shows up among the
		// recorded stopped services.
		assertEquals(ScreenRecieverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void theServiceStoppedFollowsNoMoreCalls() {
		lockScreenOn();
		Host.tap(settings, "start_lock_service");
		// onDestroy runs before the call state changes, so no ACTION_HIDE among the broadcasts
		// means the ringing call is no longer acted on.
		screenReceiver.destroy();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.idle();
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			assertNotEquals(ScreenRecieverService.ACTION_HIDE, sent.getAction());
	}

	@Test
	public void theLockScreenServicesHearOnlyTheAppAndTheSystem() {
		// The whole call scenario runs first so both services have registered their receivers
		// before Lock.heardFromTheAppAlone checks each action.
		aRingingCallHidesTheLockScreenUntilTheCallEnds();
		assertTrue(Lock.heardFromTheAppAlone(ScreenRecieverService.LOCK_DISABLE));
		assertTrue(Lock.heardFromTheAppAlone(ScreenRecieverService.ACTION_HIDE));
	}

	@Test
	public void belowApi33TooTheLockScreenServicesHearOnlyTheAppAndTheSystem() {
		Lock.belowApi33(this::theLockScreenServicesHearOnlyTheAppAndTheSystem);
	}

	@Test
	public void theScreenGoingOffDuringACallBringsNoLockScreen() {
		lockScreenOn();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		// lockScreenOn already consumed the receiver's start, so any recorded start here would
		// have to come from the screen-off broadcast; off-hook must prevent it.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void thePatternFollowsTheVibrationAndStealthSettings() {
		Settings.Security.setPattern(app, "1-2-3-6".toCharArray());
		AppLockerPreference.getInstance(app).saveLockstyle(LockScreenActivity.MODE_PATTERN);
		// The two taps flip vibration and stealth from their defaults, which the grid shows as
		// tactile feedback off and stealth on.
		Host.tap(settings, "vibration");
		// Unlike the other keys here, the stealth key comes from a string resource.
		Host.tap(settings, app.getString(R.string.pkey_display_stealth_mode));
		lockScreenOn();
		LockPatternView grid = screenOff().findViewById(R.id.view_lock_pattern);
		assertFalse(grid.isTactileFeedbackEnabled());
		assertTrue(grid.isInStealthMode());
	}

	/** Opens the app as from its icon, which asks for the secret first; returns whether hearts fall. */
	private boolean heartsFallOnOpening() {
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Activity lock = Host.next(launcher);
		// Host.idle(2000) lets time pass for the hearts to be added before the decor is searched.
		Host.idle(2000);
		// The hearts are images over the window's own view.
		ViewGroup decor = (ViewGroup) lock.getWindow().getDecorView();
		// Only direct children of the decor view are checked, and a single ImageView is enough.
		for (int i = 0; i < decor.getChildCount(); i++)
			if (decor.getChildAt(i) instanceof ImageView)
				return true;
		return false;
	}

	@Test
	public void heartsFallOnTheLockScreenUntilTurnedOff() {
		// Hearts show by default; after the show_falling_hearts tap, a freshly built launcher and
		// lock screen show none.
		assertTrue(heartsFallOnOpening());
		Host.tap(settings, "show_falling_hearts");
		assertFalse(heartsFallOnOpening());
	}
}
