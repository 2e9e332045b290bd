/*
 * Robolectric tests for the lock backgrounds pager, the theme-package grid and the lock screens
 * that draw with the user's choice. A theme package is faked with Host.install and an intent
 * filter for the THEMES action, and in the last test its resources are answered through
 * ShadowPackageManager.resources. lockScreens gathers the rootView of three lock surfaces:
 * LockScreenActivity, and the windows that LockScreenService and LockService add through the
 * window manager. views then reads the child count of the activity's window to tell whether the
 * falling-hearts layer was added. Package removal and update are driven by calling receivers
 * directly.
 */
package com.zennolix.app.lock.bolo.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.AppLockFragment;
import com.zennolix.app.lock.bolo.fragment.ThemesFragment;
import com.zennolix.app.lock.bolo.services.InstallUpdateReceiver;
import com.zennolix.app.lock.bolo.services.LockScreenService;
import com.zennolix.app.lock.bolo.services.LockService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Lock backgrounds (drawer entry 3), theme packages (entry 4), and the lock screens that use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {

	private static final String RED = "com.zennolix.bolo.theme.red";

	@Rule
	public final TestRule host = Screens.rule();

	private static void click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		Host.idle();
	}

	/** The root views of the lock screens: the app's own, the screen-off lock, a locked app's lock. */
	private static List<View> lockScreens() {
		// Insertion order keeps the activity's root first, which views(locks.get(0)) relies on,
		// and the set drops a root that is seen twice.
		Set<View> roots = new LinkedHashSet<>();
		roots.add(Screens.open(LockScreenActivity.class, null).findViewById(R.id.rootView));
		// startCommand(0, 1) passes no flags and start id 1; both services draw their lock screens
		// as views added to the window manager.
		Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
		Robolectric.buildService(LockService.class, new Intent().putExtra(LockScreenActivity.BLOCKED_PACKAGE_NAME, "a.b"))
				.create().startCommand(0, 1);
		Host.idle(500);
		WindowManager wm = (WindowManager) Host.app().getSystemService(Context.WINDOW_SERVICE);
		// The shadow window manager lists every view added to it, and those holding a rootView
		// count; together with the activity's root there must be exactly 3.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v.findViewById(R.id.rootView) != null)
				roots.add(v.findViewById(R.id.rootView));
		assertEquals(3, roots.size());
		return new ArrayList<>(roots);
	}

	/** The lock screen activity's window: its content, and the falling hearts over it. */
	private static int views(View lockRoot) {
		// Waits so the hearts layer has time to be added; a child count above 1 means it was, and
		// 1 means the window holds only its content.
		Host.idle(3000);
		return ((ViewGroup) lockRoot.getRootView()).getChildCount();
	}

	private static View cell(MainActivity main, int position) {
		GridView grid = main.findViewById(R.id.gridThemes);
		// The list loads off the main thread.
		Screens.until(() -> grid.getAdapter() != null);
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void aChosenBackgroundIsSavedAndEveryLockScreenUsesIt() {
		MainActivity main = Screens.main();
		Host.drawer(main, 3);
		assertEquals("Lock Screen Themes", Host.title(main));
		click(main, R.id.cancel);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppLockFragment);

		Host.drawer(main, 3);
		ViewPager pager = main.findViewById(R.id.viewPager);
		// Seven backgrounds. Prev on the first page wraps to the last one, index 6.
		assertEquals(7, pager.getAdapter().getCount());
		click(main, R.id.btnPrev);
		assertEquals(6, pager.getCurrentItem());
		click(main, R.id.btnNext);
		click(main, R.id.btnNext);
		// Done stores the shown page's drawable resource id under "bg" and shows a toast; two
		// seconds later the app list is back.
		click(main, R.id.done);
		assertEquals(R.drawable.lock_bg_2, Host.prefs().getInt("bg", 0));
		assertNotNull(ShadowToast.getLatestToast());
		Host.idle(2000);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppLockFragment);

		List<View> locks = lockScreens();
		for (View root : locks)
			assertEquals(R.drawable.lock_bg_2, shadowOf(root.getBackground()).getCreatedFromResId());
		assertTrue(views(locks.get(0)) > 1);
	}

	@Test
	public void aThemePackageIsListedShownAppliedAndGoesWhenRemoved() throws Exception {
		// false installs RED as a non-system package, and the THEMES filter makes the grid list
		// it.
		Host.install(RED, "Red", false, new IntentFilter("com.zennolix.bolo.THEMES"));
		MainActivity main = Screens.main();
		Host.drawer(main, 4);
		assertEquals(View.VISIBLE, cell(main, 0).findViewById(R.id.themeSelector).getVisibility());
		// There are three cells: the app's own default at 0, Red at 1, and at 2 a cell that offers
		// more themes from the Play Store.
		assertEquals(3, ((GridView) main.findViewById(R.id.gridThemes)).getAdapter().getCount());
		assertEquals(View.INVISIBLE, cell(main, 1).findViewById(R.id.themeSelector).getVisibility());
		cell(main, 2).performClick();
		Host.idle();
		assertEquals("More themes on Play Store", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		cell(main, 1).performClick();
		Host.idle();
		TextView name = main.findViewById(R.id.textThemeName);
		assertEquals("Red", name.getText().toString());
		assertTrue(main.findViewById(R.id.cancel).isEnabled());
		// The theme's resources are not built: its large_theme is missing and the placeholder stays.
		Screens.settle();
		ViewPager pager = main.findViewById(R.id.viewPager);
		ImageView page = (ImageView) pager.getChildAt(0);
		// The faked package has no large_theme image, so the page keeps the theme_bg placeholder.
		assertEquals(R.drawable.theme_bg, shadowOf(page.getDrawable()).getCreatedFromResId());

		// Page 0 is the default theme, which cannot be removed: Cancel is disabled there, and
		// clicking it starts nothing.
		pager.setCurrentItem(0);
		Host.idle();
		assertEquals("Default", name.getText().toString());
		assertFalse(main.findViewById(R.id.cancel).isEnabled());
		click(main, R.id.cancel);
		assertNull(shadowOf(main).getNextStartedActivity());

		pager.setCurrentItem(1);
		Host.idle();
		click(main, R.id.rate);
		assertEquals("market://details?id=" + RED, shadowOf(main).getNextStartedActivity().getDataString());
		click(main, R.id.shareTheme);
		// Share goes through a chooser, whose EXTRA_INTENT carries the text with the Play Store
		// id.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + RED));
		click(main, R.id.cancel);
		Intent uninstall = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + RED, uninstall.getDataString());

		// Done saves RED as pluginPackage. After two seconds the preview closes, leaving one
		// fragment and the title bar, with Red marked as selected.
		click(main, R.id.done);
		assertEquals(RED, Host.prefs().getString("pluginPackage", null));
		Host.idle(2000);
		assertEquals(1, main.getSupportFragmentManager().getFragments().size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.titleBar).getVisibility());
		assertEquals(View.VISIBLE, cell(main, 1).findViewById(R.id.themeSelector).getVisibility());

		// Shown again, then uninstalled: the system tells the receiver the manifest names.
		cell(main, 1).performClick();
		Host.idle();
		// The activity and then the package leave the package manager before PACKAGE_REMOVED is
		// delivered, as after a real uninstall.
		shadowOf(main.getPackageManager()).removeActivity(new ComponentName(RED, RED + ".Main"));
		shadowOf(main.getPackageManager()).removePackage(RED);
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + RED));
		String receiver = main.getPackageManager().queryBroadcastReceivers(removed, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(Host.app(), removed);
		// The test waits for the preview to close; the preference then falls back to the app's own
		// package.
		Screens.until(() -> main.getSupportFragmentManager().getFragments().size() == 1);
		assertEquals(main.getPackageName(), Host.prefs().getString("pluginPackage", null));
		assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof ThemesFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.titleBar).getVisibility());
		// cell waits for the reloaded adapter, which has one cell fewer now that Red is gone.
		cell(main, 0);
		assertEquals(2, ((GridView) main.findViewById(R.id.gridThemes)).getAdapter().getCount());
	}

	@Test
	public void theShownThemeStaysWhenTheScreenIsRecreated() {
		Host.install(RED, "Red", false, new IntentFilter("com.zennolix.bolo.THEMES"));
		MainActivity main = Screens.main();
		Host.drawer(main, 4);
		cell(main, 1).performClick();
		Host.idle();
		main = Screens.recreate(main);
		assertEquals("Red", ((TextView) main.findViewById(R.id.textThemeName)).getText().toString());
	}

	@Test
	public void theThemeQueryStillRunningWhenTheScreenIsLeftEndsQuietly() {
		MainActivity main = Screens.main();
		Host.drawer(main, 4);
		ThemesFragment themes = (ThemesFragment) main.getSupportFragmentManager().findFragmentByTag("externalThemes");
		// The running query object is read from the fragment's private field before the fragment
		// is left.
		Object query = ReflectionHelpers.getField(themes, "loadThems");
		Host.drawer(main, 0);
		assertNull(themes.getActivity());
		// The query's worker thread reaches the package lookups after the fragment has gone.
		List<?> found = ReflectionHelpers.callInstanceMethod(query, "doInBackground",
				ReflectionHelpers.ClassParameter.from(Void[].class, new Void[0]));
		// The query's background step, run by hand after the fragment has no activity, must not
		// throw and still finds one entry.
		assertEquals(1, found.size());
	}

	@Test
	public void anUpdatedPackageIsNeitherRemovedNorNew() {
		Host.install(RED, "Red", false, new IntentFilter("com.zennolix.bolo.THEMES"));
		Host.install("com.example.notes", "Notes", false, Host.launcher());
		Host.prefs().edit().putString("pluginPackage", RED).commit();
		// An update: the old version goes and the new one comes, each with EXTRA_REPLACING.
		String[][] events = { { Intent.ACTION_PACKAGE_REMOVED, RED }, { Intent.ACTION_PACKAGE_ADDED, "com.example.notes" } };
		// Each event carries EXTRA_REPLACING, as both halves of an update do, so neither may count
		// as a removal or an install.
		for (String[] e : events)
			new InstallUpdateReceiver().onReceive(Host.app(),
					new Intent(e[0], Uri.parse("package:" + e[1])).putExtra(Intent.EXTRA_REPLACING, true));
		Host.idle();
		// The chosen theme stays, no APP_PACKAGE_REMOVED is broadcast, and no activity is started
		// for the added package.
		assertEquals(RED, Host.prefs().getString("pluginPackage", null));
		for (Intent sent : shadowOf(Host.app()).getBroadcastIntents())
			assertFalse(sent.getAction(), "APP_PACKAGE_REMOVED".equals(sent.getAction()));
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void theLockScreensTakeTheThemesResourcesByName() {
		Host.install(RED, "Red", false, new IntentFilter("com.zennolix.bolo.THEMES"));
		Drawable left = new ColorDrawable(Color.GREEN);
		Resources own = Host.app().getResources();
		// What the theme's APK would answer: a colour, particle_enable and a drawable, by name.
		ShadowPackageManager.resources.put(RED, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pkg) {
				// indexOf plus 1 gives 1, 2 or 3 for the three names and 0, getIdentifier's
				// not-found value, for any other name; so "drawable/lock_right" gets 0, and the
				// right image keeps the app's own drawable.
				return List.of("color/lock_app_name_text_color", "string/particle_enable", "drawable/lock_left")
						.indexOf(type + "/" + name) + 1;
			}

			@Override
			public int getColor(int id) {
				return id == 1 ? Color.RED : own.getColor(0);
			}

			@Override
			public String getString(int id) {
				// "false" for particle_enable turns the hearts off, so the activity's window is
				// left with only its content.
				return id == 2 ? "false" : own.getString(0);
			}

			@Override
			public Drawable getDrawable(int id) {
				return id == 3 ? left : own.getDrawable(0);
			}
		});
		// Host.user sets up a chosen PIN, as Lock.device does, before the theme is picked.
		Host.user();
		Host.prefs().edit().putString("pluginPackage", RED).commit();
		List<View> locks = lockScreens();
		for (View root : locks) {
			assertEquals(Color.RED, ((TextView) root.findViewById(R.id.txtAppName)).getCurrentTextColor());
			assertSame(left, ((ImageView) root.findViewById(R.id.img_lock_left)).getDrawable());
			ImageView right = root.findViewById(R.id.img_lock_right);
			assertEquals(R.drawable.lock_right, shadowOf(right.getDrawable()).getCreatedFromResId());
		}
		assertEquals(1, views(locks.get(0)));
	}
}
