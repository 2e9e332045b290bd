/*
 * Exercises the lock-style page of the main screen: pick a row, press the create-or-change button,
 * and finish the secret on the LockScreenActivity that page starts for a result. create keeps the
 * started intent in asked, so a test can hand the lock screen's result back to MainActivity
 * through receiveResult; Robolectric does not pass results between activities built apart. After
 * each flow the tests read the secret from the lock-pattern library's Settings and the style from
 * AppLockerPreference. They cover confirmation mismatches, the five-try limit, the password and
 * pattern minimums, and a style whose secret is already stored.
 */
package com.zennolix.app.lock.bolo.locking;

import static com.zennolix.app.lock.bolo.Host.frame;
import static com.zennolix.app.lock.bolo.Host.idle;
import static com.zennolix.app.lock.bolo.Host.next;
import static com.zennolix.app.lock.bolo.Host.open;
import static com.zennolix.app.lock.bolo.locking.Lock.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.haibison.android.lockpattern.util.Settings;
import com.haibison.android.lockpattern.widget.LockPatternView;
import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.LauncherActivity;
import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.lock.PatternLockFragment;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Drawer entry 2, the lock style: choosing password, pattern or PIN and making its secret. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockStyleTest {

	private Application app;
	/** The lock screen the page asked for, to hand its result back. */
	private Intent asked;

	@Before
	public void setUp() {
		app = granted();
	}

	/** A new user's first start: the main screen opens on the lock style page. */
	private MainActivity firstStart() {
		return next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
	}

	/** Checks the style's row and taps the second button (Create or Change): the lock screen it opens. */
	private LockScreenActivity create(MainActivity main, int row) {
		// The row click selects the style before the button is pressed, so the button acts on that
		// style.
		main.findViewById(row).performClick();
		main.findViewById(R.id.btnChange).performClick();
		// The started-for-result intent is kept in asked, then built into a real activity by
		// Host.open.
		asked = shadowOf(main).getNextStartedActivityForResult().intent;
		return open(asked);
	}

	private void goOn(Activity lock) {
		// Pattern steps move on only through the confirm button; idle follows so the next step is
		// shown before drawing again.
		lock.findViewById(R.id.button_confirm).performClick();
		idle();
	}

	@Test
	public void aPinMadeOnTheLockStylePageLocksTheApp() {
		MainActivity main = firstStart();
		LockScreenActivity lock = create(main, R.id.relPin);
		// Focus goes to the first of the four PIN fields before any digit is typed.
		tap(lock.findViewById(R.id.edtPin1));
		type(lock, "1234");
		// Four digits end the first entry and switch the prompt to the confirm text.
		assertTrue(shows(lock, R.string.text_confirm_pin));
		type(lock, "1234");
		assertTrue(lock.isFinishing());
		// Only after the result is handed back does MainActivity show the saved message and open
		// the drawer, as checked below.
		shadowOf(main).receiveResult(asked, shadowOf(lock).getResultCode(), null);
		assertEquals("1234", Settings.Security.getPin(app));
		assertEquals(LockScreenActivity.MODE_PINCODE, AppLockerPreference.getInstance(app).getLockstyle());
		assertTrue(showsWithin(main, R.string.msg_confirm_password_change_saved, 10));
		frame(main);
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
	}

	@Test
	public void aPinConfirmedWrongIsAskedAgainAndTheFifthGivesUp() {
		LockScreenActivity lock = create(firstStart(), R.id.relPin);
		tap(lock.findViewById(R.id.edtPin1));
		type(lock, "1234");
		type(lock, "4321");
		// The first mismatch shows the wrong-confirm alert and counts as attempt one.
		assertTrue(showsWithin(lock, R.string.msg_alert_wrong_pin_confirm, 10));
		for (int i = 2; i <= 5; i++) {
			assertFalse(lock.isFinishing());
			type(lock, "4321");
		}
		// Four more mismatches in the loop make five in all; the screen is still open before each,
		// and only the fifth finishes it.
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());
		assertNull(Settings.Security.getPin(app));
		// On giving up, no PIN is stored and the style stays 0.
		assertEquals(0, AppLockerPreference.getInstance(app).getLockstyle());
	}

	@Test
	public void aPasswordNeedsFourDigitsAndTheSameAgain() {
		LockScreenActivity lock = create(firstStart(), R.id.relPass);
		EditText field = lock.findViewById(R.id.numboard_pwd_edittext);
		press(lock, "123");
		// Three digits with k are refused, and the create hint stays.
		press(lock, "k");
		assertEquals(lock.getString(R.string.test_pass_hint_create), field.getHint().toString());
		// The refused digits remain in the field, so pressing 5 makes 1235, which k then accepts
		// as the first entry.
		press(lock, "5");
		press(lock, "k");
		assertEquals(lock.getString(R.string.text_pass_hint_confirm), field.getHint().toString());
		press(lock, "1236");
		press(lock, "k");
		// A confirm of 1236 against 1235 sets the mismatch error and keeps the screen open; 1235
		// then finishes it.
		assertEquals(lock.getString(R.string.msg_alert_wrong_password_confirm), field.getError().toString());
		assertFalse(lock.isFinishing());
		press(lock, "1235");
		press(lock, "k");
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		// Style and secret are already stored when the lock screen finishes, without the result
		// being handed back.
		assertEquals("1235", Settings.Security.getPass(app));
		assertEquals(LockScreenActivity.MODE_PASSCODE, AppLockerPreference.getInstance(app).getLockstyle());
	}

	@Test
	public void aPatternNeedsFourDotsAndTheSameAgain() {
		LockScreenActivity lock = create(firstStart(), R.id.relPattern);
		LockPatternView view = lock.findViewById(R.id.view_lock_pattern);
		Button confirm = lock.findViewById(R.id.button_confirm);
		TextView info = lock.findViewById(R.id.textview_info);
		draw(view, 0, 1, 2);
		// Three dots bring the quantity string for 4, asking for at least four dots, and the
		// confirm button stays disabled.
		assertEquals(lock.getResources().getQuantityString(R.plurals.apmsg_connect_x_dots, 4, 4), info.getText().toString());
		assertFalse(confirm.isEnabled());
		draw(view, 0, 1, 2, 5);
		goOn(lock);
		// On the confirm step, 0,1,2,4 does not match the first drawing, so the redraw message
		// shows and confirm stays disabled.
		draw(view, 0, 1, 2, 4);
		assertEquals(lock.getString(R.string.msg_redraw_pattern_to_confirm), info.getText().toString());
		assertFalse(confirm.isEnabled());
		draw(view, 0, 1, 2, 5);
		goOn(lock);
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		// draw counts cells from 0, while the stored form counts from 1: cells 0,1,2,5 are saved
		// as 1-2-3-6.
		assertEquals("1-2-3-6", new String(Settings.Security.getPattern(app)));
		assertEquals(LockScreenActivity.MODE_PATTERN, AppLockerPreference.getInstance(app).getLockstyle());
	}

	@Test
	public void aStyleWithASecretIsSavedOrItsSecretChanged() {
		Settings.Security.setPin(app, "1234");
		Settings.Security.setPattern(app, "1-2-3".toCharArray());
		AppLockerPreference.getInstance(app).saveLockstyle(LockScreenActivity.MODE_PINCODE);
		// Past the lock screen, the drawer's entry 2.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.drawer(main, 2);
		main.findViewById(R.id.relPattern).performClick();
		// Since a pattern is already stored, its row labels the second button Change.
		assertEquals(main.getString(R.string.text_btn_change), ((Button) main.findViewById(R.id.btnChange)).getText().toString());
		// btnCreate saves the chosen style alone, with no lock screen started, and shows the
		// style-saved message.
		main.findViewById(R.id.btnCreate).performClick();
		assertEquals(LockScreenActivity.MODE_PATTERN, AppLockerPreference.getInstance(app).getLockstyle());
		assertTrue(showsWithin(main, R.string.msg_confirm_style_saved, 10));

		// The page is opened again from the drawer before the second part.
		Host.drawer(main, 2);
		LockScreenActivity lock = create(main, R.id.relPin);
		// The PIN row's button also starts a lock screen whose intent carries
		// ACTION_CREATE_PATTERN.
		assertEquals(PatternLockFragment.ACTION_CREATE_PATTERN, asked.getAction());
		tap(lock.findViewById(R.id.edtPin1));
		type(lock, "5678");
		type(lock, "5678");
		// Typing the new PIN twice stores it and sets the PIN style, with no result handed back.
		assertEquals("5678", Settings.Security.getPin(app));
		assertEquals(LockScreenActivity.MODE_PINCODE, AppLockerPreference.getInstance(app).getLockstyle());
	}
}
