/*
 * Tests unlocking when the app is entered. start saves a lock style, builds an entry activity (the
 * launcher or ManagerSpaceActivity), and next opens the LockScreenActivity it starts. Secrets are
 * entered through Lock's tap, type, press and draw helpers. A success must finish the lock screen
 * and start MainActivity; after five failures it must start a home intent instead. shown reads the
 * fragment in the container to tell the PIN, password and pattern screens apart. Other cases cover
 * deleting one PIN digit, a lock screen built again, the switch to the password board and the
 * forgotten-password flow through an account check.
 */
package com.zennolix.app.lock.bolo.locking;

import static com.zennolix.app.lock.bolo.Host.idle;
import static com.zennolix.app.lock.bolo.Host.next;
import static com.zennolix.app.lock.bolo.Host.started;
import static com.zennolix.app.lock.bolo.locking.Lock.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.haibison.android.lockpattern.util.Settings;
import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.LauncherActivity;
import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.ManagerSpaceActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.lock.PassCodeFragment;
import com.zennolix.app.lock.bolo.fragment.lock.PatternLockFragment;
import com.zennolix.app.lock.bolo.fragment.lock.PinFragment;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.zennolix.app.lock.bolo.views.ILockScreen;
import com.zennolix.app.lock.bolo.views.PinLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Opening the app with a lock set: the lock screen asks for the secret of the saved style. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnlockTest {

	/**
	 * started(lock) is compared with this class name to show the lock screen led to the main
	 * screen.
	 */
	private static final String MAIN = MainActivity.class.getName();

	private Application app;

	@Before
	public void setUp() {
		app = granted();
	}

	private LockScreenActivity start(Class<? extends Activity> entry, int style) {
		// The style is saved before the entry activity is built, so the lock screen it opens
		// follows it.
		AppLockerPreference.getInstance(app).saveLockstyle(style);
		return next(Robolectric.buildActivity(entry).setup().get());
	}

	private static Fragment shown(LockScreenActivity lock) {
		// The container holds whichever lock fragment is shown.
		return lock.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static void draw(LockScreenActivity lock, int... cells) {
		// Cells are numbered from 0 on the activity's own pattern view.
		Lock.draw(lock.findViewById(R.id.view_lock_pattern), cells);
	}

	@Test
	public void theRightPinOpensTheApp() {
		Settings.Security.setPin(app, "1234");
		LockScreenActivity lock = start(LauncherActivity.class, LockScreenActivity.MODE_PINCODE);
		assertTrue(shows(lock, R.string.text_verify_pin));
		tap(lock.findViewById(R.id.edtPin1));
		type(lock, "1234");
		assertTrue(lock.isFinishing());
		assertEquals(MAIN, started(lock));
	}

	@Test
	public void wrongPinsCountAndTheFifthLeavesToTheHomeScreen() {
		Settings.Security.setPin(app, "1234");
		LockScreenActivity lock = start(LauncherActivity.class, LockScreenActivity.MODE_PINCODE);
		assertTrue(shown(lock) instanceof PinFragment);
		tap(lock.findViewById(R.id.edtPin1));
		type(lock, "1111");
		// The first wrong PIN shows the alert and counts as one.
		assertTrue(showsWithin(lock, R.string.msg_alert_wrong_pin, 10));
		for (int i = 2; i <= 5; i++) {
			assertFalse(lock.isFinishing());
			type(lock, "1111");
		}
		// Four more wrong PINs in the loop make five; only after the fifth does the screen finish
		// and go home.
		assertTrue(lock.isFinishing());
		assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** Three digits typed, the third field tapped and delete pressed once: only the third digit goes. */
	private static void deleteTheThird(Activity a) {
		tap(a.findViewById(R.id.edtPin1));
		type(a, "123");
		// Tapping the third field after typing 123 puts the delete there.
		tap(a.findViewById(R.id.edtPin3));
		// Down and up are sent together as one full press of the delete key.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		idle();
		String digits = "";
		for (int field : new int[] { R.id.edtPin1, R.id.edtPin2, R.id.edtPin3, R.id.edtPin4 })
			digits += ((EditText) a.findViewById(field)).getText();
		// The four fields are read in order and joined; 12 means only the third digit was cleared,
		// not the second or all three.
		assertEquals("12", digits);
	}

	@Test
	public void oneDeleteClearsOneDigit() {
		Settings.Security.setPin(app, "1234");
		deleteTheThird(start(LauncherActivity.class, LockScreenActivity.MODE_PINCODE));
	}

	@Test
	public void oneDeleteClearsOneDigitOfTheLockOverAnApp() {
		Settings.Security.setPin(app, "1234");
		final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// PinLockView is built alone inside a bare Activity. Its ILockScreen does nothing on any
		// callback and returns that activity as its context, so the same delete check runs outside
		// LockScreenActivity.
		screen.setContentView(PinLockView.getIntance(new ILockScreen() {
			public void onSuccess() {
			}

			public void onFailed() {
			}

			public void onHome() {
			}

			public Context getContext() {
				return screen;
			}

			public void sendForgetPassDialog() {
			}
		}).onCreateView(screen.getLayoutInflater(), null));
		idle();
		deleteTheThird(screen);
	}

	@Test
	public void aLockScreenMadeAnewStillTakesThePassword() {
		Settings.Security.setPass(app, "98765");
		AppLockerPreference.getInstance(app).saveLockstyle(LockScreenActivity.MODE_PASSCODE);
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// The lock screen built from the launcher's intent goes through Host.madeAnew before the
		// password is pressed.
		LockScreenActivity lock = Host.madeAnew(Host.show(LockScreenActivity.class, shadowOf(launcher).getNextStartedActivity())).get();
		press(lock, "98765");
		assertTrue(lock.isFinishing());
		assertEquals(MAIN, started(lock));
	}

	@Test
	public void thePatternOpensTheAppFromManageSpace() {
		Settings.Security.setPattern(app, "1-2-3-6".toCharArray());
		LockScreenActivity lock = start(ManagerSpaceActivity.class, LockScreenActivity.MODE_PATTERN);
		assertTrue(shown(lock) instanceof PatternLockFragment);
		// Opened from manage space, the pattern screen hides its footer.
		assertEquals(View.GONE, lock.findViewById(R.id.viewgroup_footer).getVisibility());
		draw(lock, 0, 1, 2, 4);
		// Cells 0,1,2,4 do not match the stored 1-2-3-6, so the try-again text shows and the
		// screen stays open.
		assertEquals(lock.getString(R.string.msg_try_again), ((TextView) lock.findViewById(R.id.textview_info)).getText().toString());
		assertFalse(lock.isFinishing());
		draw(lock, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
		assertEquals(MAIN, started(lock));
	}

	@Test
	public void fiveWrongPatternsLeaveToTheHomeScreen() {
		Settings.Security.setPattern(app, "1-2-3-6".toCharArray());
		LockScreenActivity lock = start(LauncherActivity.class, LockScreenActivity.MODE_PATTERN);
		for (int i = 1; i <= 5; i++) {
			// Before each of the five wrong patterns the screen is still open; only after the
			// fifth does it finish and go home.
			assertFalse(lock.isFinishing());
			draw(lock, 0, 1, 2, 4);
		}
		assertTrue(lock.isFinishing());
		assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void theButtonSwitchesToThePasswordBoard() {
		Settings.Security.setPin(app, "1234");
		Settings.Security.setPass(app, "98765");
		LockScreenActivity lock = start(LauncherActivity.class, LockScreenActivity.MODE_PINCODE);
		lock.findViewById(R.id.btnChangeToPassMode).performClick();
		idle();
		assertTrue(shown(lock) instanceof PassCodeFragment);
		// After the switch the password board shows the forgot-password button.
		assertEquals(View.VISIBLE, lock.findViewById(R.id.btn_forget_pass).getVisibility());
		press(lock, "98765");
		assertTrue(lock.isFinishing());
		assertEquals(MAIN, started(lock));
	}

	@Test
	public void forgotPasswordConfirmsTheGoogleAccountThenAsksForANewOne() {
		Settings.Security.setPass(app, "98765");
		LockScreenActivity lock = start(LauncherActivity.class, LockScreenActivity.MODE_PASSCODE);
		// No Google account on the device: nothing to confirm.
		lock.findViewById(R.id.btn_forget_pass).performClick();
		idle();
		// With no com.google account on the device, the button leaves the screen open.
		assertFalse(lock.isFinishing());

		AccountManager accounts = AccountManager.get(app);
		shadowOf(accounts).addAuthenticator("com.google");
		shadowOf(accounts).addAccount(new Account("user@gmail.com", "com.google"));
		lock.findViewById(R.id.btn_forget_pass).performClick();
		idle();
		// With one such account added, the same button finishes the screen and opens a new lock
		// screen for making a password.
		assertTrue(lock.isFinishing());
		LockScreenActivity create = next(lock);
		// Each round types 2468 and confirms with k: the first round creates the password, the
		// second confirms it.
		for (int i = 0; i < 2; i++) {
			press(create, "2468");
			press(create, "k");
		}
		assertEquals("2468", Settings.Security.getPass(app));
		assertEquals(MAIN, started(create));
	}
}
