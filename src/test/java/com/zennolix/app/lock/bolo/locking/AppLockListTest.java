/*
 * Robolectric tests for the list of apps to lock, which MainActivity opens first. Each test starts
 * from a device with a PIN and two launcher apps, the user app Chat and the system app Settings.
 * openAppList holds back the list's background load to check the loading state, then runs it, and
 * fills the root and pager fields that page, row and tap use. Page 0 of the pager lists both apps
 * and page 1 only the system one. A tap on a row locks or unlocks its package in the list that
 * AppLockerPreference stores.
 */
package com.zennolix.app.lock.bolo.locking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.AppLockFragment;
import com.zennolix.app.lock.bolo.model.AppItem;
import com.zennolix.app.lock.bolo.services.AppLockService;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.zennolix.app.lock.bolo.widget.MySwitch;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Choosing the apps to lock on the main screen's first drawer entry. */
@RunWith(RobolectricTestRunner.class)
public class AppLockListTest {

	private Application app;
	private ActivityController<MainActivity> main;
	private View root;
	private ViewPager pager;

	@Before
	public void device() {
		// A new process with a PIN chosen; then come the two installs, Settings as a system app,
		// which its row labels "System app".
		app = Lock.device();
		Host.install("com.example.chat", "Chat", false, Host.launcher());
		Host.install("com.android.settings", "Settings", true, Host.launcher());
	}

	/** Opens the main screen, which starts on the app list, and waits for the list to load. */
	private AppLockFragment openAppList() {
		List<Runnable> loading = new ArrayList<>();
		// Lock.device runs background work at once; this executor queues it instead, so the
		// loading state can be seen before the list exists.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		AppLockFragment f = (AppLockFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.container);
		root = f.getView();
		pager = root.findViewById(R.id.viewPager);
		assertEquals(View.VISIBLE, root.findViewById(R.id.pvProgress).getVisibility());
		assertEquals(View.INVISIBLE, pager.getVisibility());
		assertEquals(1, loading.size());
		// Running the queued task does the work, and the idle delivers its result on the main
		// thread.
		loading.get(0).run();
		Host.idle();
		return f;
	}

	private ListView page(int index) {
		pager.setCurrentItem(index);
		Host.idle();
		// The pager's child at the index is taken to be that page.
		return (ListView) pager.getChildAt(index).findViewById(R.id.listview);
	}

	/**
	 * Only rows attached as children are searched; a missing label fails with the label in the
	 * message.
	 */
	private static View row(ListView list, String label) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.row_item_name)).getText().toString()))
				return list.getChildAt(i);
		throw new AssertionError("no row " + label);
	}

	private static void tap(ListView list, String label) {
		View row = row(list, label);
		list.performItemClick(row, list.getPositionForView(row), 0);
		Host.idle();
	}

	private String[] saved() {
		return AppLockerPreference.getInstance(app).getApplicationList();
	}

	@Test
	public void tappingAnAppLocksItAndTellsTheMonitor() {
		openAppList();
		assertEquals(View.INVISIBLE, root.findViewById(R.id.pvProgress).getVisibility());
		assertEquals(View.VISIBLE, pager.getVisibility());
		// Loading the list also starts AppLockService.
		assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ListView all = page(0);
		assertEquals(2, all.getCount());
		assertEquals("System app", ((TextView) row(all, "Settings").findViewById(R.id.row_app_cat)).getText().toString());

		tap(all, "Chat");
		assertTrue(Host.shows(root.getRootView(), "Chat locked"));
		assertArrayEquals(new String[] { "com.example.chat" }, saved());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent update = sent.get(sent.size() - 1);
		// The last broadcast tells the monitor the locked package list, here only Chat's package.
		assertEquals("APPS_UPDATED", update.getAction());
		assertEquals("com.example.chat", update.getStringExtra("packages"));
	}

	@Test
	public void theSwitchAndTheSwipeShowTheSamePage() {
		openAppList();
		MySwitch sw = root.findViewById(R.id.slidingSwitch);
		sw.performClick();
		// The switch and the pager follow each other both ways.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, page(1).getCount());
		pager.setCurrentItem(0);
		assertFalse(sw.isChecked());
		pager.setCurrentItem(1);
		assertTrue(sw.isChecked());
	}

	@Test
	public void aScreenMadeAnewLoadsItsListAgain() {
		openAppList();
		// From here the recreated screen's load runs at once, so no task needs running by hand.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		root = Host.madeAnew(main).get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
		pager = root.findViewById(R.id.viewPager);
		tap(page(0), "Chat");
		tap(page(1), "Settings");
		assertArrayEquals(new String[] { "com.android.settings", "com.example.chat" }, saved());
	}

	@Test
	public void aSystemAppLockedOnItsPageKeepsTheOtherLocks() {
		openAppList();
		tap(page(0), "Chat");
		tap(page(1), "Settings");
		assertArrayEquals(new String[] { "com.android.settings", "com.example.chat" }, saved());
	}

	@Test
	public void aSavedAppComesBackLockedAndATapUnlocksEveryRowOfIt() {
		// A package with two launcher activities has two rows.
		Host.install(new ComponentName("com.example.chat", "com.example.chat.Other"), "Chat", false, Host.launcher());
		// The list is saved before the screen opens, so both Chat rows, one per launcher activity,
		// load as included.
		AppLockerPreference.getInstance(app).saveApplicationList(new String[] { "com.example.chat" });
		AppLockFragment f = openAppList();
		assertEquals("[Settings, Chat, Chat]", f.applications.toString());
		assertTrue(f.applications.get(1)._Included.get() && f.applications.get(2)._Included.get());

		// One tap clears every row of the package and empties the saved list.
		tap(page(0), "Chat");
		assertTrue(Host.shows(root.getRootView(), "Chat unlocked"));
		for (AppItem item : f.applications)
			assertFalse(item._Included.get());
		assertEquals(0, saved().length);
	}
}
