/*
 * Walks MainActivity's drawer entries 6 to 12, its title-bar buttons and the back key, checking
 * the page, dialog or intent each one leads to. Screens.rule runs each test as a new process and
 * ends the screens it opened. Screens.main opens the main screen for a granted user with a PIN, a
 * second after start, when What's new comes due. The helpers dialog and opened read what the last
 * tap produced: the front dialog checked by title, with an optional button press, and the data of
 * the next started activity. Without a store app, store links fall back to web pages, and an
 * installed booster is started rather than offered.
 */
package com.zennolix.app.lock.bolo.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.AppLockFragment;
import com.zennolix.app.lock.bolo.fragment.HelpFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** About and Help (drawer entries 6 and 7), the drawer's actions (8 to 12) and the title bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {

	/**
	 * The package the Memory Booster entry offers in the store or, once installed, launches.
	 */
	private static final String BOOSTER = "com.best.memory.booster.cpu.monitor";

	@Rule
	public final TestRule host = Screens.rule();

	/** The dialog showing, with that title; presses the button if one is given. */
	private static AlertDialog dialog(String title, int button) {
		// The dialog in front must carry this exact title.
		AlertDialog d = Host.dialog();
		assertEquals(title, shadowOf(d).getTitle().toString());
		// A button of 0 leaves the dialog as it is; either way the looper is idled afterwards so
		// whatever the press posted runs.
		if (button != 0)
			d.getButton(button).performClick();
		Host.idle();
		return d;
	}

	private static String opened(MainActivity main) {
		Intent i = shadowOf(main).getNextStartedActivity();
		// Null when the last tap started no activity.
		return i == null ? null : i.getDataString();
	}

	@Test
	public void aboutAndHelpShowTheirPagesAndBackLeaves() {
		MainActivity main = Screens.main();
		// Each entry's title and a piece of the HTML it loads; entries 6 and 7 both show
		// HelpFragment.
		String[][] pages = { { "About Us", "<h2>App Lock</h2>" }, { "Help", "dial <b>*&num;*&num;11111" } };
		for (int i = 0; i < 2; i++) {
			Host.drawer(main, 6 + i);
			assertEquals(pages[i][0], Host.title(main));
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HelpFragment);
			assertTrue(main.findViewById(R.id.imageView1).isShown());
			ShadowWebView.LoadData page = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadData();
			assertEquals("text/html", page.mimeType);
			assertTrue(page.data.contains(pages[i][1]));
		}
		// One back from a drawer page returns to the app list, not to the page shown before it.
		main.onBackPressed();
		Host.idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppLockFragment);
	}

	@Test
	public void helpStaysHelpWhenRecreatedAndOneBackKeyGoesBackOnce() {
		MainActivity main = Screens.main();
		dialog("What's new", 0).dismiss();
		Host.drawer(main, 7);
		// Recreated from saved state as on rotation; the new activity must load the help page
		// again.
		main = Screens.recreate(main);
		ShadowWebView.LoadData page = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadData();
		assertTrue(page.data.contains("dial <b>*&num;*&num;11111"));
		// A full key down and up is one back press; it must return to the app list without
		// reaching the Exit dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppLockFragment);
		assertFalse("Exit asked", ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theDrawerActionsTitleBarAndBackDoWhatTheyName() {
		MainActivity main = Screens.main();
		dialog("What's new", 0).dismiss();
		Host.drawer(main, 8);
		// Half a second on the clock lets the Memory Booster dialog appear before it is checked.
		Host.idle(500);
		dialog("Memory Booster", DialogInterface.BUTTON_POSITIVE);
		// With the booster not installed, the positive button opens its store page.
		assertEquals("market://details?id=" + BOOSTER, opened(main));
		Host.drawer(main, 9);
		// More apps: the ad stand-in has none to show.
		assertNull(opened(main));
		Host.drawer(main, 10);
		assertTrue(opened(main).startsWith("market://search?q=pub:"));
		Host.drawer(main, 11);
		// Share starts a chooser; the share intent inside it as EXTRA_INTENT carries this app's
		// store id.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + main.getPackageName()));
		Host.drawer(main, 12);
		assertEquals("market://details?id=" + main.getPackageName(), opened(main));
		// None of the action entries changes the page, so the title is still App Lock.
		assertEquals("App Lock", Host.title(main));

		main.findViewById(R.id.imgBtnTutorial).performClick();
		dialog("Video tutorial", DialogInterface.BUTTON_POSITIVE);
		assertTrue(opened(main).startsWith("vnd.youtube://"));
		main.findViewById(R.id.imgBtnFacebook).performClick();
		assertTrue(opened(main).startsWith("https://www.facebook.com/"));
		main.findViewById(R.id.Version).performClick();
		dialog("Version history", 0).dismiss();

		// Back on the app list asks first; What's New comes once per version.
		int[] buttons = { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE };
		// Back on the app list asks Exit each time; after negative, neutral and positive, this
		// app's store page has been opened and the screen is finishing.
		for (int button : buttons) {
			assertFalse(main.isFinishing());
			main.onBackPressed();
			Host.idle();
			dialog("Exit", button);
		}
		assertEquals("market://details?id=" + main.getPackageName(), opened(main));
		assertTrue(main.isFinishing());

		// A new start with the same version must show no dialog, so What's new is not shown a
		// second time.
		Screens.quit();
		ShadowAlertDialog.reset();
		Screens.main();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutAStoreTheWebPageOpensAndAnInstalledBoosterStarts() {
		// With checkActivities on, starting an intent that no installed activity answers fails, so
		// only the browser and booster installed here can be reached.
		shadowOf(Host.app()).checkActivities(true);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addDataScheme("http");
		web.addDataScheme("https");
		// A browser for http and https links and the booster with a launcher icon; no app answers
		// the market: links.
		Host.install("com.example.browser", "Browser", false, web);
		Host.install(BOOSTER, "Booster", false, Host.launcher());
		MainActivity main = Screens.main();

		Host.drawer(main, 10);
		// With no market: handler, the developer page opens in the browser.
		assertTrue(opened(main).startsWith("https://play.google.com/store/apps/developer?id="));
		Host.drawer(main, 12);
		assertEquals("http://play.google.com/store/apps/details?id=" + main.getPackageName(), opened(main));
		Host.drawer(main, 8);
		Host.idle(500);
		// The installed booster is launched directly and the main screen finishes.
		assertEquals(BOOSTER, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(main.isFinishing());
	}
}
