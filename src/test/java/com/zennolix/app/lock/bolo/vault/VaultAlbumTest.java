/*
 * Tests the vault's album screen, drawer entry 1. The first test stores items through VaultHost
 * and checks each album tile's count, video mark and decrypted thumbnail. The second opens an
 * empty vault and checks its prompt, the image-or-video choice, the help tip and the help page.
 */
package com.zennolix.app.lock.bolo.vault;

import static com.zennolix.app.lock.bolo.vault.VaultHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The vault's albums (drawer entry 1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultAlbumTest {

	@Test
	public void albumsShowTheirCountDecryptedThumbnailAndVideoMark() throws Exception {
		MainActivity main = main();
		store(main, picture(dcim(), "a.jpg", Color.RED), "image/jpeg");
		store(main, picture(dcim(), "b.png", Color.RED), "image/png");
		// The clip sits in a sibling folder, so the vault has two albums: Trip with two pictures
		// and Clips with one video.
		store(main, video(new File(dcim().getParentFile(), "Clips"), "c.mp4"), "video/mp4");
		GridView grid = grid(openVault(main), "vaultMain");
		assertEquals(2, grid.getAdapter().getCount());
		View clips = row(grid, "Clips(1)"), trip = row(grid, "Trip(2)");
		assertEquals(View.VISIBLE, clips.findViewById(R.id.imgTypeVideo).getVisibility());
		assertEquals(View.GONE, trip.findViewById(R.id.imgTypeVideo).getVisibility());
		ImageView thumb = trip.findViewById(R.id.itemAlbumThumb);
		// Thumbnails load in the background; a width of 8 means the stored 8×6 picture has been
		// decrypted and decoded.
		until(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 8);
		// Both pictures in Trip are red, so the centre pixel is red whichever becomes the
		// thumbnail; isRed allows for JPEG's loss.
		assertTrue(isRed(((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(4, 3)));
	}

	@Test
	public void anEmptyVaultOffersImageOrVideoAndHelp() throws Exception {
		MainActivity main = openVault(main());
		TextView empty = main.findViewById(R.id.empty);
		assertTrue(empty.isShown());
		ViewGroup bottom = main.findViewById(R.id.linbottom);
		// The help tip shows in the bottom bar of an empty vault after a delay, hence the wait.
		until(() -> Host.shows(bottom, main.getString(R.string.v_text_help_tip)));

		empty.performClick();
		AlertDialog choice = dialog();
		// The choice has two entries; entry 1 opens the gallery's video albums, as the "Select
		// VIDEO" title confirms.
		assertEquals(2, choice.getListView().getCount());
		shadowOf(choice).clickOnItem(1);
		until(() -> view(main, "galleryAlbum") != null);
		assertEquals("Select VIDEO", title(main, "galleryAlbum"));
		// Back closes the gallery and returns to the vault.
		main.onBackPressed();
		until(() -> view(main, "galleryAlbum") == null);

		main.findViewById(R.id.imgHelpVault).performClick();
		until(() -> view(main, "valutHelp") != null);
		String page = shadowOf((WebView) view(main, "valutHelp").findViewById(R.id.webview)).getLastLoadData().data;
		assertTrue(page, page.contains("How to use"));
	}

	/**
	 * Only grid children that have been laid out are searched; an album with no view here fails
	 * the test.
	 */
	private static View row(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++)
			if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.itemAlbumName)).getText().toString()))
				return grid.getChildAt(i);
		throw new AssertionError("no album " + name);
	}
}
