/*
 * Tests unhiding vault items back to the gallery and deleting them. VaultHost.store places each
 * file in the vault the way the move does: encrypted, with a database row, and the original
 * deleted. Each test then opens the album, enters edit mode, selects items, and presses unhide or
 * delete, confirming the dialogs. It checks what is restored, what is removed from disk and
 * database, and what happens when the original folder cannot be written or the vault file is
 * missing or damaged.
 */
package com.zennolix.app.lock.bolo.vault;

import static com.zennolix.app.lock.bolo.vault.VaultHost.*;
import static com.zennolix.app.lock.bolo.vault.VaultMediaTest.album;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.vault.dbUtil.DBHelper;
import com.zennolix.app.lock.bolo.vault.model.ValutItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Restoring vault items to the gallery, and deleting them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestoreMediaTest {

	@Test
	public void unhideDecryptsTheSelectedItemBackToItsPlace() throws Exception {
		MainActivity main = main();
		File a = picture(dcim(), "a.jpg", Color.RED);
		byte[] bytes = Files.readAllBytes(a.toPath());
		ValutItem stored = store(main, a, "image/jpeg");
		// A second item keeps the album alive after the first is unhidden.
		store(main, picture(dcim(), "b.png", Color.BLUE), "image/png");
		GridView grid = album(openVault(main));
		// Edit mode makes grid clicks select items; the title then counts the selected ones
		// against the album's total.
		main.findViewById(R.id.imgEdit).performClick();
		click(grid, 0);
		assertEquals("Trip (1/2)", title(main, "vaultImage"));

		main.findViewById(R.id.imgUnlock).performClick();
		ok();
		until(() -> main.getString(R.string.v_text_unhide_success_dialog_message).equals(message()));
		ok();
		// After confirming, the album screen closes and the vault's album grid shows the one item
		// left.
		until(() -> view(main, "vaultImage") == null);
		assertEquals("Trip(1)\n", text(grid(main, "vaultMain")));
		// The decrypted picture is written back to its original path byte for byte.
		assertArrayEquals(bytes, Files.readAllBytes(a.toPath()));
		assertFalse(new File(stored.getDestPath(), stored.getFileName()).exists());
		assertEquals(1, new DBHelper(main).getVaultImageByAlbumId(stored.getAlbumId()).size());
	}

	@Test
	public void deleteRemovesTheSelectedItemsFromTheVault() throws Exception {
		MainActivity main = main();
		ValutItem a = store(main, picture(dcim(), "a.jpg", Color.RED), "image/jpeg");
		ValutItem b = store(main, video(dcim(), "b.mp4"), "video/mp4");
		GridView grid = album(openVault(main));
		main.findViewById(R.id.imgEdit).performClick();
		// Delete with nothing selected only shows the "select at least" notice.
		main.findViewById(R.id.imgDeleteAll).performClick();
		until(() -> Host.shows(main.findViewById(R.id.container), main.getString(R.string.v_text_select_at_least)));
		main.findViewById(R.id.imgCheckAll).performClick();
		assertEquals("Trip (2/2)", title(main, "vaultImage"));

		main.findViewById(R.id.imgDeleteAll).performClick();
		ok();
		// Deleting ends with the same success message as unhiding.
		until(() -> main.getString(R.string.v_text_unhide_success_dialog_message).equals(message()));
		ok();
		until(() -> view(main, "vaultImage") == null);
		assertEquals(0, ((GridView) main.findViewById(R.id.grid)).getAdapter().getCount());
		// With no album left, the grid is empty and the empty view is shown.
		assertTrue(main.findViewById(R.id.empty).isShown());
		for (ValutItem i : new ValutItem[] { a, b }) {
			assertFalse(new File(i.getDestPath(), i.getFileName()).exists());
			// Deleting does not restore anything: neither the vault copy nor the original path
			// exists afterwards.
			assertFalse(new File(i.getRealPath()).exists());
		}
		assertTrue(new DBHelper(main).getVaultImageAlbum().isEmpty());
		assertTrue(main.getSharedPreferences("DbChange_pref", Context.MODE_PRIVATE).getBoolean("isDbChange", false));
	}

	@Test
	public void anItemWhosePlaceCannotBeWrittenIsRestoredUnderAppLockVault() throws Exception {
		MainActivity main = main();
		File a = picture(dcim(), "a.jpg", Color.RED);
		byte[] bytes = Files.readAllBytes(a.toPath());
		store(main, a, "image/jpeg");
		// The album's folder has become a file: nothing can be written under it.
		assertTrue(dcim().delete() && dcim().createNewFile());
		// Unhiding cannot write under the old path, so the file is restored into
		// AppLockVault/image under external storage instead.
		unhideAll(album(openVault(main)), main);
		until(() -> main.getString(R.string.v_text_unhide_success_dialog_message).equals(message()));
		File restored = new File(Environment.getExternalStorageDirectory(), "AppLockVault/image/a.jpg");
		assertArrayEquals(bytes, Files.readAllBytes(restored.toPath()));
		// The item still leaves the vault once it has been restored elsewhere.
		assertTrue(new DBHelper(main).getVaultImageAlbum().isEmpty());
	}

	@Test
	public void anItemWhoseVaultFileIsGoneLeavesTheVault() throws Exception {
		MainActivity main = main();
		ValutItem a = store(main, picture(dcim(), "a.jpg", Color.RED), "image/jpeg");
		assertTrue(new File(a.getDestPath(), a.getFileName()).delete());
		unhideAll(album(openVault(main)), main);
		// Any result message is accepted; what matters is that the row goes and nothing is written
		// to the old path.
		until(() -> message() != null);
		ok();
		until(() -> view(main, "vaultImage") == null);
		assertTrue(new DBHelper(main).getVaultImageAlbum().isEmpty());
		assertFalse(new File(a.getRealPath()).exists());
	}

	@Test
	public void anItemWhoseVaultFileDoesNotDecryptStaysInTheVaultThroughARetry() throws Exception {
		MainActivity main = main();
		ValutItem a = store(main, picture(dcim(), "a.jpg", Color.RED), "image/jpeg");
		// The vault file was cut short, as when the storage filled up.
		File vault = new File(a.getDestPath(), a.getFileName());
		// Only the first 40 bytes are kept, so decryption fails.
		Files.write(vault.toPath(), Arrays.copyOf(Files.readAllBytes(vault.toPath()), 40));
		unhideAll(album(openVault(main)), main);
		until(() -> main.getString(R.string.v_text_error_dialog_message).equals(message()));
		// A failed decrypt writes nothing to the original place.
		assertFalse(new File(a.getRealPath()).exists());
		ok();
		// The album is still open after the error, so the same item is tried again.
		unhideAll(album(main), main);
		until(() -> main.getString(R.string.v_text_error_dialog_message).equals(message()));
		assertTrue(vault.exists());
		// After two failures both the vault file and its row are still there.
		assertEquals(1, new DBHelper(main).getVaultImageByAlbumId(a.getAlbumId()).size());
	}

	/**
	 * Edit mode, check all, unhide, then confirm; the caller waits for the result dialog.
	 */
	private static void unhideAll(GridView grid, MainActivity main) {
		main.findViewById(R.id.imgEdit).performClick();
		main.findViewById(R.id.imgCheckAll).performClick();
		main.findViewById(R.id.imgUnlock).performClick();
		ok();
	}
}
