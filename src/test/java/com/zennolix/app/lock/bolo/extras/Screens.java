package com.zennolix.app.lock.bolo.extras;

import android.app.Activity;
import android.content.Intent;

import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.MainActivity;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The screens these tests open, left as the user leaves them, and the wait for the app's background work. */
final class Screens {

	private static final List<ActivityController<?>> opened = new ArrayList<>();
	private static final Locale LOCALE = Locale.getDefault();

	private Screens() {
	}

	/** Each test runs as a new process and ends as the user leaving would end it. */
	static TestRule rule() {
		return new ExternalResource() {
			@Override
			protected void before() {
				Host.newProcess();
				Host.pauseFrames();
			}

			@Override
			protected void after() {
				quit();
				Locale.setDefault(LOCALE);
			}
		};
	}

	/** The user leaves every screen the test opened. */
	static void quit() {
		for (ActivityController<?> c : opened) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// Already finished by the test.
			}
		}
		opened.clear();
	}

	/** MainActivity as the lock screen opens it once the PIN is entered, a second on (What's New is due). */
	static MainActivity main() {
		Host.user();
		MainActivity main = open(MainActivity.class, null);
		Host.idle(1100);
		return main;
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		ActivityController<T> controller = Host.show(c, intent);
		opened.add(controller);
		return controller.get();
	}

	/** The user goes to another app and comes back. */
	static void leaveAndReturn(Activity a) {
		for (ActivityController<?> c : opened)
			if (c.get() == a)
				c.pause().stop().restart().start().resume();
		Host.idle();
	}

	/** The system recreates the screen from its saved state, as on rotation, and gives the new one. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T recreate(T a) {
		for (ActivityController<?> c : opened)
			if (c.get() == a) {
				ActivityController<T> again = Host.madeAnew((ActivityController<T>) c);
				opened.add(again);
				return again.get();
			}
		throw new AssertionError("not opened: " + a);
	}

	/** Lets worker threads (loaders, AsyncTasks) finish and post their results. */
	static void settle() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		Host.idle();
	}

	/** Settles until the condition holds, for at most three seconds. */
	static void until(BooleanSupplier condition) {
		for (int i = 0; i < 10 && !condition.getAsBoolean(); i++)
			settle();
	}
}
