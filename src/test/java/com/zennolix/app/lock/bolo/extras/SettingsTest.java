/*
 * Robolectric tests that drive the main screen's settings entry through the Screens rule and the
 * Host helpers. The first test switches the lock service on and off and changes the language. The
 * second walks the hide-icon screen, whose switch is refused until both ways in, the dialer code
 * and Manage Space, have been tried. The third checks those ways in on their own. The helpers read
 * preferences by key from the settings fragment, and dial runs a number through the ordered
 * outgoing-call broadcast and returns the result data that receivers leave behind.
 */
package com.zennolix.app.lock.bolo.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.LauncherActivity;
import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.ManagerSpaceActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.services.ScreenRecieverService;
import com.zennolix.app.lock.bolo.widget.Switch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;

/** Settings (drawer entry 5), hiding the icon, and the ways into the app without it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@Rule
	public final TestRule host = Screens.rule();

	/** Taps a preference's row in the settings list. */
	private static void tap(MainActivity main, String key) {
		Host.tap(Host.settings(main), key);
	}

	private static boolean checked(MainActivity main, String key) {
		return ((CheckBoxPreference) Host.settings(main).findPreference(key)).isChecked();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The user dials a number; returns what the call goes out with. */
	private static String dial(String number) {
		String[] out = new String[1];
		// The number goes in as the initial result data, and the anonymous receiver is the final
		// one of the ordered broadcast, so it sees the data after every registered receiver has
		// had its turn.
		Host.app().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// String.valueOf turns a cleared, null result into the text "null", which is how a
				// cancelled call shows; it also keeps out[0] non-null, so the wait below ends
				// either way.
				out[0] = String.valueOf(getResultData());
			}
		}, null, 0, number, null);
		Screens.until(() -> out[0] != null);
		return out[0];
	}

	@Test
	public void theLockScreenSwitchAndTheLanguageTakeEffect() {
		MainActivity main = Screens.main();
		Host.drawer(main, 5);
		assertEquals("Settings", Host.title(main));
		ComponentName service = new ComponentName(main, ScreenRecieverService.class);
		tap(main, "start_lock_service");
		assertTrue(checked(main, "start_lock_service"));
		// Other services may be queued before the lock service, so started intents are drained
		// until its component comes up.
		Intent started = shadowOf(Host.app()).getNextStartedService();
		while (!service.equals(started.getComponent()))
			started = shadowOf(Host.app()).getNextStartedService();
		tap(main, "start_lock_service");
		assertEquals(service, shadowOf(Host.app()).getNextStoppedService().getComponent());

		ListView drawer = main.findViewById(R.id.listSlider);
		ListAdapter before = drawer.getAdapter();
		tap(main, "language");
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deutsch", languages.getListView().getAdapter().getItem(1));
		languages.getListView().performItemClick(null, 1, 1);
		Host.idle();
		assertEquals("de", Locale.getDefault().getLanguage());
		assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
		assertNotSame(before, drawer.getAdapter());
		assertEquals("Settings", Host.title(main));
		assertTrue(Host.shows(main.getWindow().getDecorView(), "Language Changed"));

		// The next start, a new process; Chinese names its country too.
		Locale.setDefault(Locale.US);
		// The default locale is set to US just before, so the check below passes only if
		// LauncherActivity applies the saved "zh_TW", language zh with country TW, which equals
		// Locale.TRADITIONAL_CHINESE.
		Host.prefs().edit().putString("language", "zh_TW").commit();
		Screens.open(LauncherActivity.class, null);
		assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
	}

	@Test
	public void theIconHidesOnceBothWaysInWereTried() {
		MainActivity main = Screens.main();
		Host.drawer(main, 5);
		tap(main, "hide_icon");
		assertEquals("Not tried yet", text(main, R.id.tv_tried_dialer));
		Switch hide = main.findViewById(R.id.switchHide);
		assertFalse(hide.isEnabled());
		// The disabled switch still gets a raw ACTION_UP at (5, 5), and the app answers with the
		// try-first message instead of toggling.
		hide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		Host.idle();
		assertTrue(Host.shows(main.getWindow().getDecorView(), "Please try once each step before"));

		// The dialer, where the code is dialed; then the app's page in the system settings, and Manage Space.
		main.findViewById(R.id.btnTryDialer).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
		// A "null" result means a receiver cleared the result data, which cancels the call; the
		// activity the app started for the code is taken next.
		assertEquals("null", dial("*#*#11111#*#*"));
		// Manage Space starts the lock screen here, naming the app's own package as the blocked
		// one, unlike the no-lock case in the last test.
		Activity space = Screens.open(ManagerSpaceActivity.class, shadowOf(Host.app()).getNextStartedActivity());
		Intent lock = shadowOf(space).getNextStartedActivity();
		assertEquals(main.getPackageName(), lock.getStringExtra(LockScreenActivity.BLOCKED_PACKAGE_NAME));
		main.findViewById(R.id.btnTryManage).performClick();
		assertEquals("package:" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
		space = Screens.open(ManagerSpaceActivity.class, null);
		assertEquals(lock.getComponent(), shadowOf(space).getNextStartedActivity().getComponent());

		Screens.leaveAndReturn(main);
		assertEquals("Tried", text(main, R.id.tv_tried_dialer));
		assertEquals("Tried", text(main, R.id.tv_tried_manage));
		ComponentName launcher = new ComponentName(main, LauncherActivity.class);
		String[] titles = { "Icon hidden", "Icon shown" };
		for (int i = 0; i < 2; i++) {
			hide = main.findViewById(R.id.switchHide);
			hide.performClick();
			Host.idle();
			// 2 and 1 are PackageManager's COMPONENT_ENABLED_STATE_DISABLED and
			// COMPONENT_ENABLED_STATE_ENABLED, so round 0 hides the launcher entry and round 1
			// shows it again.
			assertEquals(i == 0 ? 2 : 1, main.getPackageManager().getComponentEnabledSetting(launcher));
			AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(titles[i], shadowOf(told).getTitle().toString());
			told.dismiss();
			// Back returns to the settings list, whose hide_icon box mirrors the state; the tap
			// below reopens the screen for the next round.
			main.onBackPressed();
			Host.idle();
			assertEquals(i == 0, checked(main, "hide_icon"));
			tap(main, "hide_icon");
		}
	}

	@Test
	public void theWaysInTellTheirWayAndOpenMainWithoutALock() throws Exception {
		// The secret-code broadcast reaches the receiver the manifest names for it.
		Intent secret = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://11111"));
		// The receiver's class is read from the manifest, made by reflection and called directly,
		// so its work is done before the next line.
		String receiver = Host.app().getPackageManager().queryBroadcastReceivers(secret, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(Host.app(), secret);
		assertTrue(shadowOf(Host.app()).getNextStartedActivity().getBooleanExtra("dialer", false));
		// Any other number is left alone.
		assertEquals("5551234", dial("5551234"));
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		// No lock yet: straight to the main screen.
		Activity a = Screens.open(ManagerSpaceActivity.class, new Intent().putExtra("disableAppTheme", true));
		// With the extra and no lock chosen, the activity goes straight to MainActivity, its last
		// broadcast asks to disable the theme launcher, and "manage" stays false.
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		assertEquals("com.zennolix.bolo.ACTION_DISABLE_THEME_LAUNCHER", sent.get(sent.size() - 1).getAction());
		assertFalse(Host.prefs().getBoolean("manage", false));
	}
}
