package com.zennolix.app.lock.bolo.locking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.haibison.android.lockpattern.util.Settings;
import com.haibison.android.lockpattern.widget.LockPatternView;
import com.zennolix.app.lock.bolo.LauncherActivity;
import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.SettingsFragment;
import com.zennolix.app.lock.bolo.services.LockScreenService;
import com.zennolix.app.lock.bolo.services.ScreenRecieverService;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 7: the settings the lock screens read. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {

	private Application app;
	private SettingsFragment settings;

	@Before
	public void device() {
		app = Host.device();
		settings = Host.openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	@After
	public void forget() {
		Host.forgetSingletons();
	}

	@Test
	public void thePatternFollowsTheVibrationAndStealthSettings() {
		Settings.Security.setPattern(app, "1-2-3-6".toCharArray());
		AppLockerPreference.getInstance(app).saveLockstyle(LockScreenActivity.MODE_PATTERN);
		Host.tap(settings, "vibration");
		Host.tap(settings, app.getString(R.string.pkey_display_stealth_mode));
		Host.tap(settings, "start_lock_service");
		Robolectric.buildService(ScreenRecieverService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		Robolectric.buildService(LockScreenService.class).create();
		Host.idle();
		LockPatternView grid = Host.overlay(app).findViewById(R.id.view_lock_pattern);
		assertFalse(grid.isTactileFeedbackEnabled());
		assertTrue(grid.isInStealthMode());
	}

	/** Opens the app as from its icon, which asks for the secret first; returns whether hearts fall. */
	private boolean heartsFallOnOpening() {
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Activity lock = Robolectric.buildActivity(LockScreenActivity.class, shadowOf(launcher).getNextStartedActivity())
				.setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The hearts are images over the window's own view.
		ViewGroup decor = (ViewGroup) lock.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++)
			if (decor.getChildAt(i) instanceof ImageView)
				return true;
		return false;
	}

	@Test
	public void heartsFallOnTheLockScreenUntilTurnedOff() {
		assertTrue(heartsFallOnOpening());
		Host.tap(settings, "show_falling_hearts");
		assertFalse(heartsFallOnOpening());
	}
}
