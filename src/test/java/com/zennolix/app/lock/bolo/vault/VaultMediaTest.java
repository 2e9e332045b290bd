/*
 * Robolectric tests that drive the app's vault through its screens, using helpers from VaultHost
 * to store files and open albums. trip stores a green JPEG and a red PNG and opens their album,
 * and album opens the vault's first album grid. From that grid the tests check four things: the
 * photo viewer pages through the album and toggles its bars on a tap; a video opens a player whose
 * playable file holds the clip's original bytes and is gone once the player is destroyed; a long
 * press shows a four-entry dialog; and a vault row reads back by its id.
 */
package com.zennolix.app.lock.bolo.vault;

import static com.zennolix.app.lock.bolo.vault.VaultHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.vault.dbUtil.DBHelper;
import com.zennolix.app.lock.bolo.vault.model.ValutItem;
import com.zennolix.app.lock.bolo.vault.video.HDVideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** An album of the vault, its pictures in the viewer and its videos in the player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultMediaTest {

	@Test
	public void aPictureOpensTheViewerThatPagesThroughTheAlbum() throws Exception {
		MainActivity main = main();
		GridView grid = trip(main);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Trip (0/2)", title(main, "vaultImage"));

		// Position 1 is the red PNG, the second item trip stores, so the viewer should show a red
		// page and the counter "2/2".
		click(grid, 1);
		Activity viewer = Host.next(main);
		TextView count = viewer.findViewById(R.id.textCount);
		View bottom = viewer.findViewById(R.id.linFullViewBottom), top = viewer.findViewById(R.id.relFullViewTop);
		ViewPager pager = viewer.findViewById(R.id.pager);
		ImageView page = shown(pager);
		// Waits until the page holds a bitmap, because reading a pixel any earlier would fail the
		// cast.
		until(() -> page.getDrawable() instanceof BitmapDrawable);
		assertTrue(isRed(((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(1, 1)));
		assertEquals("2/2", count.getText().toString());

		// The bars follow the system's low profile, which the viewer enters; a tap brings them back.
		tap(page);
		assertEquals(View.VISIBLE, top.getVisibility());
		viewer.findViewById(R.id.imgNext).performClick();
		assertEquals("1/2", count.getText().toString());
		viewer.findViewById(R.id.imgPrev).performClick();
		assertEquals("2/2", count.getText().toString());
		// After 2000 ms with no touch, the bars are expected to hide again.
		Host.idle(2000);
		assertEquals(View.GONE, top.getVisibility());
		// Each tap toggles the bars, so the second of these two taps hides them again.
		tap(page);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		tap(page);
		assertEquals(View.GONE, bottom.getVisibility());
	}

	@Test
	public void aVideoOpensThePlayerThatDecryptsAndPlaysIt() throws Exception {
		MainActivity main = main();
		File clip = video(dcim(), "c.mp4");
		byte[] bytes = Files.readAllBytes(clip.toPath());
		store(main, clip, "video/mp4");
		click(album(openVault(main)), 0);
		// The click only records the intent, and Host.show then builds the player from that same
		// intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(HDVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<HDVideoPlayerActivity> player = Host.show(HDVideoPlayerActivity.class, intent);
		// The progress view going away marks the point at which the video view has a path to play.
		until(() -> player.get().findViewById(R.id.progress).getVisibility() == View.GONE);
		ShadowVideoView video = shadowOf((VideoView) player.get().findViewById(R.id.videoSurface));
		File plain = new File(video.getVideoPath());
		assertArrayEquals(bytes, Files.readAllBytes(plain.toPath()));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The player must go through destroy before its plain copy is expected to be deleted.
		player.pause().stop().destroy();
		assertFalse(plain.exists());
	}

	@Test
	public void aLongPressOffersViewEditUnhideAndDelete() throws Exception {
		MainActivity main = main();
		GridView grid = trip(main);
		// Calls the listener directly with position 1 and its child view, instead of simulating a
		// real long press.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
		assertEquals(4, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(0);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), view.getComponent().getClassName());
		// The viewer's index extra carries the long-pressed position, 1.
		assertEquals(1, view.getIntExtra("index", -1));

		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
		// The second dialog entry puts the grid into a mode that shows the bottom task bar.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.linBottomTask).getVisibility());
	}

	@Test
	public void aVaultRowReadsBackByItsId() throws Exception {
		// Sets up storage without opening an activity, so the item is stored through the
		// application context.
		storage();
		ValutItem a = store(Host.app(), picture(dcim(), "a.jpg", Color.GREEN), "image/jpeg");
		// The only item this test stores is expected under row id 1.
		Cursor row = new DBHelper(Host.app()).getData(1);
		assertTrue(row.moveToFirst());
		assertEquals(a.getRealPath(), row.getString(row.getColumnIndex("from_path")));
		row.close();
	}

	/** The vault's album Trip of a green JPEG and a red PNG, opened. */
	private static GridView trip(MainActivity main) throws IOException {
		// The order matters: the tests expect the green JPEG at grid position 0 and the red PNG at
		// position 1.
		store(main, picture(dcim(), "a.jpg", Color.GREEN), "image/jpeg");
		store(main, picture(dcim(), "b.png", Color.RED), "image/png");
		return album(openVault(main));
	}

	/** Opens the vault's first album and waits for its items. */
	static GridView album(MainActivity main) {
		click(grid(main, "vaultMain"), 0);
		return grid(main, "vaultImage");
	}

	/** The page in view: the pager has scrolled to its left edge. */
	private static ImageView shown(ViewPager pager) {
		// A ViewPager keeps pages next to the current one laid out beside it, so only the page
		// whose left edge equals the scroll offset is on screen.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return (ImageView) pager.getChildAt(i);
		throw new AssertionError("no page in view");
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at point (2, 2) in the view's coordinates, short enough to
		// count as a tap rather than a long press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
		// Idles 400 ms so the view's reaction to the tap settles before the next assertion.
		Host.idle(400);
	}
}
