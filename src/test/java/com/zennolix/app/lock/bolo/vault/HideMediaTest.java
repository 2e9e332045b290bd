/*
 * Tests moving gallery pictures and videos into the vault, plus the gallery loaders, the
 * file-extension mapping and the two encryption helpers. Each UI test starts a fresh process and
 * MainActivity through VaultHost, fills the fake MediaStore, and opens the vault. It then clicks
 * through add, album, items and done, confirming each dialog and waiting on the looper. Afterwards
 * it checks the vault's album grid, that the originals and their MediaStore rows are gone, the
 * database rows, and that the vault copies are encrypted under the vault's image or video path.
 */
package com.zennolix.app.lock.bolo.vault;

import static com.zennolix.app.lock.bolo.vault.VaultHost.*;
import static org.junit.Assert.*;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.dbUtil.DBHelper;
import com.zennolix.app.lock.bolo.vault.manager.EncrypterNew;
import com.zennolix.app.lock.bolo.vault.manager.GalleryImageLoader;
import com.zennolix.app.lock.bolo.vault.manager.GalleryVideoLoader;
import com.zennolix.app.lock.bolo.vault.manager.MoveToValutUtils;
import com.zennolix.app.lock.bolo.vault.manager.Security;
import com.zennolix.app.lock.bolo.vault.model.AlbumItem;
import com.zennolix.app.lock.bolo.vault.model.ImageItem;
import com.zennolix.app.lock.bolo.vault.model.ValutItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Hiding pictures and videos of the device's gallery in the vault. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HideMediaTest {

	@Test
	public void picturesPickedInAGalleryAlbumMoveIntoTheVault() throws Exception {
		MainActivity main = main();
		MediaStoreProvider store = mediaStore();
		// Both files go in DCIM/Trip; c.png below sits in a sibling folder, so its bucket is a
		// second gallery album that must not be moved.
		File a = picture(dcim(), "a.jpg", Color.RED), b = picture(dcim(), "b.png", Color.BLUE);
		byte[] aBytes = Files.readAllBytes(a.toPath());
		store.add(a, "image/jpeg");
		store.add(b, "image/png");
		store.add(picture(new File(dcim().getParentFile(), "Other"), "c.png", Color.GREEN), "image/png");
		// Album position 1 is Trip here, as the title check confirms; its grid holds only Trip's
		// two pictures.
		GridView pictures = pick(openVault(main), R.id.imgAddImage, 1);
		assertEquals(2, pictures.getAdapter().getCount());
		// The title reads "album (selected/total)" and is updated by every selection change below.
		assertEquals("Trip (0/2)", title(main, "galleryImage"));
		// Done with nothing selected only shows the "select at least" notice and starts no move.
		main.findViewById(R.id.imgDone).performClick();
		until(() -> Host.shows(main.findViewById(R.id.container), main.getString(R.string.v_text_select_at_least)));
		View checkAll = main.findViewById(R.id.imgCheckAll);
		// Check-all toggles: the first click selects both pictures, the second clears them again.
		checkAll.performClick();
		assertEquals("Trip (2/2)", title(main, "galleryImage"));
		checkAll.performClick();
		assertEquals("Trip (0/2)", title(main, "galleryImage"));
		click(pictures, 0);
		assertEquals("Trip (1/2)", title(main, "galleryImage"));
		click(pictures, 1);

		main.findViewById(R.id.imgDone).performClick();
		ok();
		// message() is null while the progress dialog is in front, so this waits until the move
		// has finished and its result dialog shows.
		until(() -> main.getString(R.string.v_text_vault_success_dialog_message).equals(message()));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		ok();
		GridView vault = grid(main, "vaultMain");
		// Confirming the result closes the gallery screens and returns to the vault's album grid
		// with the title bar shown.
		assertNull(view(main, "galleryAlbum"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.titleBar).getVisibility());
		// text() appends each TextView's text and a newline, so this means exactly one tile
		// reading Trip(2); Other stayed out of the vault.
		assertEquals("Trip(2)\n", text(vault));

		assertFalse(a.exists() || b.exists());
		// The scanner receiver from mediaStore() dropped the rows of both deleted files, so only
		// c.png of Other still counts as a PNG.
		assertEquals(1, store.count("image/png"));
		// The album id is the hash of the folder path, the same value the fake store writes as
		// bucket_id.
		List<ValutItem> rows = new DBHelper(main).getVaultImageByAlbumId(a.getParent().hashCode());
		assertEquals(2, rows.size());
		// Row order is not fixed, so the row for a is found by its original path.
		ValutItem row = rows.get(0).getRealPath().equals(a.getPath()) ? rows.get(0) : rows.get(1);
		File vaultA = new File(row.getDestPath(), row.getFileName());
		assertTrue(vaultA.getPath().startsWith(IConstants._I_IMAGES_PATH));
		assertFalse(Arrays.equals(aBytes, Files.readAllBytes(vaultA.toPath())));
		// The stored bytes differ from the picture, yet Security decrypts them back exactly.
		assertArrayEquals(aBytes, Security.getDecryptBytes(vaultA.getPath()));
		// The move sets this flag; the backup service in VaultBackupTest reads and clears it.
		assertTrue(main.getSharedPreferences("DbChange_pref", Context.MODE_PRIVATE).getBoolean("isDbChange", false));
	}

	@Test
	public void aVideoWhoseThumbnailCannotBeMadeMovesIntoTheVault() throws Exception {
		MainActivity main = main();
		MediaStoreProvider store = mediaStore();
		// The clip holds text that no decoder reads, so no thumbnail can be made, and the move
		// must go on without one.
		File clip = video(new File(dcim().getParentFile(), "Clips"), "c.mp4");
		byte[] bytes = Files.readAllBytes(clip.toPath());
		store.add(clip, "video/mp4");
		// Clips is the only video album, so position 0 in both grids.
		click(pick(openVault(main), R.id.imgAddVideo, 0), 0);
		main.findViewById(R.id.imgDone).performClick();
		ok();
		until(() -> main.getString(R.string.v_text_vault_success_dialog_message).equals(message()));
		ok();
		GridView vault = grid(main, "vaultMain");
		assertEquals("Clips(1)\n", text(vault));
		// The album tile carries the video mark even though it has no thumbnail.
		assertEquals(View.VISIBLE, vault.getChildAt(0).findViewById(R.id.imgTypeVideo).getVisibility());

		assertFalse(clip.exists());
		assertEquals(0, store.count("video/mp4"));
		ValutItem row = new DBHelper(main).getVaultImageByAlbumId(clip.getParent().hashCode()).get(0);
		// Videos are stored through EncrypterNew, so they are decrypted with it into a cache file
		// and compared there.
		File copy = new File(row.getDestPath(), row.getFileName()), back = new File(main.getCacheDir(), "back");
		assertTrue(copy.getPath().startsWith(IConstants._I_VIDEO_PATH));
		assertTrue(EncrypterNew.getInstance().decrypt(copy, back));
		assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
	}

	@Test
	public void aPictureGoneBeforeTheMoveEndsInTheErrorDialog() throws Exception {
		MainActivity main = main();
		File a = picture(dcim(), "a.jpg", Color.RED);
		mediaStore().add(a, "image/jpeg");
		click(pick(openVault(main), R.id.imgAddImage, 0), 0);
		// The picture is removed after it was picked but before Done, so the move finds no file.
		assertTrue(a.delete());
		main.findViewById(R.id.imgDone).performClick();
		ok();
		until(() -> main.getString(R.string.v_text_error_dialog_message).equals(message()));
		// A failed move leaves no album row behind.
		assertTrue(new DBHelper(main).getVaultImageAlbum().isEmpty());
	}

	@Test
	public void theGalleryLoadersCloseTheirCursors() throws Exception {
		// Only storage is needed; the loaders run against the application without any activity.
		storage();
		MediaStoreProvider store = mediaStore();
		store.add(picture(dcim(), "a.jpg", Color.RED), "image/jpeg");
		store.add(video(dcim(), "c.mp4"), "video/mp4");
		// The album id the loaders take is the hash of the folder path, matching the bucket_id
		// written by add.
		long trip = dcim().getPath().hashCode();
		GalleryImageLoader pictures = GalleryImageLoader.init(Host.app());
		GalleryVideoLoader videos = GalleryVideoLoader.init(Host.app());
		assertEquals(1, pictures.getAlbum().size());
		assertEquals(1, pictures.getGalleryPhotosByAlbubId(trip).size());
		assertEquals(1, videos.getAlbum().size());
		assertEquals(1, videos.getGalleryVideosByAlbubId(trip).size());
		// The fake provider keeps every cursor it hands out; four in all for these calls, and each
		// must be closed.
		assertEquals(4, store.cursors.size());
		for (Cursor c : store.cursors)
			assertTrue(c.isClosed());
	}

	@Test
	public void theExtensionOfAPictureOrVideoNameIsKept() throws Exception {
		storage();
		assertEquals("png", extension("b.png", "image/png"));
		assertEquals("mkv", extension("c.mkv", "video/x-matroska"));
	}

	@Test
	public void encryptionRoundTripsAndHidesTheContent() throws Exception {
		File dir = storage();
		File plain = new File(dir, "plain"), once = new File(dir, "once"), twice = new File(dir, "twice"), back = new File(dir, "back");
		// 20001 random bytes from a fixed seed: reproducible, and an odd length, so not a whole
		// number of cipher blocks.
		byte[] bytes = new byte[20001];
		new Random(7).nextBytes(bytes);
		Files.write(plain.toPath(), bytes);

		// The same plain file is encrypted once with each helper, so the outputs can be compared
		// and cross-decrypted.
		assertTrue(Security.saveEncrypt(once.getPath(), plain.getPath()));
		assertTrue(EncrypterNew.getInstance().encryptCompat(plain, twice));
		byte[] c1 = Files.readAllBytes(once.toPath());
		// A random IV each time, and none of the plain content shows.
		assertFalse(Arrays.equals(c1, Files.readAllBytes(twice.toPath())));
		// ISO-8859-1 maps each byte to one char, so this searches the ciphertext for 16 plain
		// bytes taken from offset 100.
		assertFalse(new String(c1, "ISO-8859-1").contains(new String(bytes, 100, 16, "ISO-8859-1")));
		// Each helper decrypts the other's output, which shows both write one format.
		assertArrayEquals(bytes, Security.getDecryptBytes(twice.getPath()));
		assertTrue(EncrypterNew.getInstance().decrypt(once, back));
		assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
		// saveDecrypt takes the target first and the source second, the same order as saveEncrypt.
		assertTrue(Security.saveDecrypt(back.getPath(), twice.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));

		// A file that was never encrypted does not decrypt.
		File clip = video(dir, "clip");
		assertFalse(EncrypterNew.getInstance().decrypt(clip, back));
		// The two APIs fail differently: decrypt returns false, getDecryptBytes throws.
		assertThrows(IOException.class, () -> Security.getDecryptBytes(clip.getPath()));
	}

	/**
	 * Builds an item with only a name, a MIME type and an empty album, maps it as the move does,
	 * and returns the extension it gets.
	 */
	private static String extension(String name, String mime) {
		ImageItem image = new ImageItem();
		image.setName(name);
		image.setType(mime);
		image.setItem(new AlbumItem());
		return MoveToValutUtils.getInstance().getVFromImage(new ValutItem("1"), image).getFileExt();
	}

	/** Add image or video, then the gallery album at position: its media grid. */
	private static GridView pick(MainActivity main, int add, int position) {
		// grid() waits until each screen has loaded and shows items, so every step returns only
		// once its grid is ready.
		main.findViewById(add).performClick();
		click(grid(main, "galleryAlbum"), position);
		return grid(main, "galleryImage");
	}
}
