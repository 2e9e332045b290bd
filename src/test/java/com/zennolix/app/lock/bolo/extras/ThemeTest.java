package com.zennolix.app.lock.bolo.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.AppLockFragment;
import com.zennolix.app.lock.bolo.fragment.ThemesFragment;
import com.zennolix.app.lock.bolo.fragment.adapter.ThemesAdapter;
import com.zennolix.app.lock.bolo.services.LockScreenService;
import com.zennolix.app.lock.bolo.services.LockService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;

/** Lock backgrounds (drawer entry 3) and theme packages (drawer entry 4), and the lock screens that use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {

	private static final String RED = "com.zennolix.bolo.theme.red";

	@After
	public void close() {
		Host.close();
	}

	private static ViewPager pager(MainActivity main) {
		return main.findViewById(R.id.viewPager);
	}

	private static void click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		Host.idle();
	}

	/** The lock screens: the app's own, the screen-off lock and a locked app's lock; their root views. */
	private static List<View> lockScreens() {
		Set<View> roots = new LinkedHashSet<>();
		roots.add(Host.open(LockScreenActivity.class, null).findViewById(R.id.rootView));
		Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
		Robolectric.buildService(LockService.class, new Intent().putExtra("locked package name", "com.example.chat")
				.putExtra("locked activity name", ".Main")).create().startCommand(0, 1);
		Host.idle(500);
		WindowManager wm = (WindowManager) Host.app().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v.findViewById(R.id.rootView) != null)
				roots.add(v.findViewById(R.id.rootView));
		assertEquals(3, roots.size());
		return new ArrayList<>(roots);
	}

	private static ThemesAdapter themes(MainActivity main) {
		// The list loads off the main thread.
		Host.until(() -> ((GridView) main.findViewById(R.id.gridThemes)).getAdapter() != null);
		ThemesAdapter adapter = (ThemesAdapter) ((GridView) main.findViewById(R.id.gridThemes)).getAdapter();
		assertNotNull("no themes listed", adapter);
		return adapter;
	}

	private static View cell(MainActivity main, int position) {
		return themes(main).getView(position, null, main.findViewById(R.id.gridThemes));
	}

	@Test
	public void aChosenBackgroundIsSavedAndEveryLockScreenUsesIt() {
		MainActivity main = Host.main();
		Host.drawer(main, 3);
		assertEquals("Lock Screen Themes", Host.title(main));
		click(main, R.id.cancel);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppLockFragment);

		Host.drawer(main, 3);
		assertEquals(7, pager(main).getAdapter().getCount());
		click(main, R.id.btnPrev);
		assertEquals(6, pager(main).getCurrentItem());
		click(main, R.id.btnNext);
		click(main, R.id.btnNext);
		assertEquals(1, pager(main).getCurrentItem());
		click(main, R.id.done);
		assertEquals(R.drawable.lock_bg_2, Host.prefs().getInt("bg", 0));
		assertNotNull(ShadowToast.getLatestToast());
		Host.idle(2000);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppLockFragment);

		for (View root : lockScreens())
			assertEquals(R.drawable.lock_bg_2, shadowOf(root.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aThemePackageIsListedShownAndApplied() {
		Host.install(RED, "Red", Host.THEMES);
		MainActivity main = Host.main();
		Host.drawer(main, 4);
		ThemesAdapter list = themes(main);
		assertEquals(3, list.getCount());
		assertEquals("Default", list.getItem(0)._appName);
		assertEquals(RED, list.getItem(1)._appPackage);
		assertEquals(View.VISIBLE, cell(main, 0).findViewById(R.id.themeSelector).getVisibility());
		assertEquals(View.INVISIBLE, cell(main, 1).findViewById(R.id.themeSelector).getVisibility());
		assertEquals(View.VISIBLE, cell(main, 2).findViewById(R.id.btnAddTheme).getVisibility());

		cell(main, 2).performClick();
		Host.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://search"));

		cell(main, 1).performClick();
		Host.idle();
		TextView name = main.findViewById(R.id.textThemeName);
		assertEquals("Red", name.getText().toString());
		assertTrue(main.findViewById(R.id.cancel).isEnabled());
		// The theme package's resources are not built: its large_theme is missing and the placeholder stays.
		Host.settle();
		ImageView page = (ImageView) pager(main).getChildAt(pager(main).getChildCount() - 1);
		assertEquals(R.drawable.theme_bg, shadowOf(page.getDrawable()).getCreatedFromResId());

		pager(main).setCurrentItem(0);
		Host.idle();
		assertEquals("Default", name.getText().toString());
		assertFalse(main.findViewById(R.id.cancel).isEnabled());
		click(main, R.id.cancel);
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		pager(main).setCurrentItem(1);
		Host.idle();
		click(main, R.id.rate);
		assertEquals("market://details?id=" + RED, shadowOf(main).getNextStartedActivity().getDataString());
		click(main, R.id.shareTheme);
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + RED));
		click(main, R.id.cancel);
		Intent uninstall = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + RED, uninstall.getDataString());

		click(main, R.id.done);
		assertEquals(RED, Host.prefs().getString("pluginPackage", null));
		Host.idle(2000);
		assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("externalThemesView"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.titleBar).getVisibility());
		assertEquals(View.VISIBLE, cell(main, 1).findViewById(R.id.themeSelector).getVisibility());
	}

	@Test
	public void theLockScreensTakeTheThemesResourcesByName() {
		Host.install(RED, "Red", Host.THEMES);
		final Drawable left = new ColorDrawable(Color.GREEN);
		Resources own = Host.app().getResources();
		// The theme package's own resources, as its APK would answer them.
		ShadowPackageManager.resources.put(RED, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pkg) {
				List<String> known = List.of("color/lock_app_name_text_color", "string/particle_enable", "drawable/lock_left");
				return RED.equals(pkg) ? known.indexOf(type + "/" + name) + 1 : 0;
			}

			@Override
			public int getColor(int id) {
				if (id == 1)
					return Color.RED;
				throw new NotFoundException();
			}

			@Override
			public String getString(int id) {
				if (id == 2)
					return "false";
				throw new NotFoundException();
			}

			@Override
			public Drawable getDrawable(int id) {
				if (id == 3)
					return left;
				throw new NotFoundException();
			}
		});
		Host.userWithPin();
		Host.prefs().edit().putString("pluginPackage", RED).commit();
		List<View> roots = lockScreens();
		for (View root : roots) {
			assertEquals(Color.RED, ((TextView) root.findViewById(R.id.txtAppName)).getCurrentTextColor());
			assertSame(left, ((ImageView) root.findViewById(R.id.img_lock_left)).getDrawable());
			// What the theme lacks comes from the app.
			assertEquals(R.drawable.lock_right, shadowOf(((ImageView) root.findViewById(R.id.img_lock_right)).getDrawable()).getCreatedFromResId());
		}
		// particle_enable false: no falling hearts over the lock screen.
		Activity lock = (Activity) roots.get(0).getContext();
		Host.idle(3000);
		assertEquals(1, ((ViewGroup) lock.getWindow().getDecorView()).getChildCount());
	}

	@Test
	public void withoutAThemeTheLockScreenHasItsHearts() {
		Host.userWithPin();
		Activity lock = Host.open(LockScreenActivity.class, null);
		Host.idle(3000);
		assertTrue(((ViewGroup) lock.getWindow().getDecorView()).getChildCount() > 1);
	}

	@Test
	public void removingTheShownThemeBringsTheListBack() {
		Host.install(RED, "Red", Host.THEMES);
		MainActivity main = Host.main();
		Host.drawer(main, 4);
		cell(main, 1).performClick();
		Host.idle();
		click(main, R.id.done);
		Host.idle(2000);
		cell(main, 1).performClick();
		Host.idle();

		// The user uninstalls it; the system tells the receivers the manifest names.
		shadowOf(main.getPackageManager()).removePackage(RED);
		shadowOf(main.getPackageManager()).removeResolveInfosForIntent(new Intent(Host.THEMES), RED);
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + RED));
		String receiver = main.getPackageManager().queryBroadcastReceivers(removed, 0).get(0).activityInfo.name;
		try {
			((android.content.BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(Host.app(), removed);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// The broadcasts reach their receivers from another thread.
		Host.until(() -> main.getSupportFragmentManager().getFragments().size() == 1);
		assertEquals(main.getPackageName(), Host.prefs().getString("pluginPackage", null));
		List<Fragment> shown = main.getSupportFragmentManager().getFragments();
		assertEquals(1, shown.size());
		assertTrue(shown.get(0) instanceof ThemesFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.titleBar).getVisibility());
		assertEquals(2, themes(main).getCount());
		assertEquals(View.VISIBLE, cell(main, 0).findViewById(R.id.themeSelector).getVisibility());
	}
}
