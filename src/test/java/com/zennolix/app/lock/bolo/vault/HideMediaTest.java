package com.zennolix.app.lock.bolo.vault;

import static com.zennolix.app.lock.bolo.vault.VaultHost.*;
import static org.junit.Assert.*;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.dbUtil.DBHelper;
import com.zennolix.app.lock.bolo.vault.manager.EncrypterNew;
import com.zennolix.app.lock.bolo.vault.manager.Security;
import com.zennolix.app.lock.bolo.vault.model.AlbumItem;
import com.zennolix.app.lock.bolo.vault.model.ValutItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Job 2: hiding pictures and videos of the device's gallery in the vault. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HideMediaTest {

	@Test
	public void picturesPickedInAGalleryAlbumMoveIntoTheVault() throws Exception {
		MediaStoreProvider store = mediaStore();
		File a = picture(dcim(), "a.jpg", Color.RED), b = picture(dcim(), "b.png", Color.BLUE);
		byte[] aBytes = Files.readAllBytes(a.toPath());
		store.add(a, "image/jpeg");
		store.add(b, "image/png");
		store.add(picture(new File(dcim().getParentFile(), "Other"), "c.png", Color.GREEN), "image/png");
		MainActivity main = openVault(main());

		main.findViewById(R.id.imgAddImage).performClick();
		GridView albums = grid(main, "galleryAlbum");
		assertEquals("Select Image", title(main, "galleryAlbum"));
		assertEquals(2, albums.getAdapter().getCount());
		assertEquals("Trip(2)", ((TextView) albums.getChildAt(1).findViewById(R.id.itemAlbumName)).getText().toString());
		albums.performItemClick(albums.getChildAt(1), 1, albums.getAdapter().getItemId(1));

		GridView pictures = grid(main, "galleryImage");
		assertEquals(2, pictures.getAdapter().getCount());
		assertEquals("Trip (0/2)", title(main, "galleryImage"));
		View done = main.findViewById(R.id.imgDone);
		done.performClick();
		until(() -> text(main.findViewById(R.id.container)).contains(main.getString(R.string.v_text_select_at_least)));
		View checkAll = main.findViewById(R.id.imgCheckAll);
		checkAll.performClick();
		assertEquals("Trip (2/2)", title(main, "galleryImage"));
		checkAll.performClick();
		assertEquals("Trip (0/2)", title(main, "galleryImage"));
		pictures.performItemClick(pictures.getChildAt(0), 0, pictures.getAdapter().getItemId(0));
		assertEquals("Trip (1/2)", title(main, "galleryImage"));
		pictures.performItemClick(pictures.getChildAt(1), 1, pictures.getAdapter().getItemId(1));
		assertEquals("Trip (2/2)", title(main, "galleryImage"));

		done.performClick();
		ok();
		until(() -> main.getString(R.string.v_text_vault_success_dialog_message)
				.equals(shadowOf(dialog()).getMessage().toString()));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		ok();
		until(() -> main.getSupportFragmentManager().findFragmentByTag("galleryAlbum") == null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.titleBar).getVisibility());
		GridView vault = main.findViewById(R.id.grid);
		until(() -> vault.getAdapter().getCount() == 1 && vault.getChildCount() == 1);
		assertEquals("Trip(2)", ((TextView) vault.getChildAt(0).findViewById(R.id.itemAlbumName)).getText().toString());

		assertFalse(a.exists() || b.exists());
		assertEquals(1, store.count("image/png"));
		AlbumItem album = new DBHelper(main).getVaultImageAlbum().get(0);
		List<ValutItem> rows = new DBHelper(main).getVaultImageByAlbumId(album.getId());
		assertEquals(2, rows.size());
		ValutItem row = rows.get(0).getRealPath().equals(a.getAbsolutePath()) ? rows.get(0) : rows.get(1);
		File vaultA = new File(row.getDestPath(), row.getFilePame());
		assertTrue(vaultA.getPath().startsWith(IConstants._I_IMAGES_PATH));
		assertFalse(java.util.Arrays.equals(aBytes, Files.readAllBytes(vaultA.toPath())));
		assertArrayEquals(aBytes, Security.getDecryptBytes(vaultA.getPath()));
		assertTrue(main.getSharedPreferences("DbChange_pref", 0).getBoolean("isDbChange", false));
	}

	@Test
	public void aVideoWhoseThumbnailCannotBeMadeMovesIntoTheVault() throws Exception {
		MediaStoreProvider store = mediaStore();
		File clip = video(new File(dcim().getParentFile(), "Clips"), "c.mp4");
		byte[] bytes = Files.readAllBytes(clip.toPath());
		store.add(clip, "video/mp4");
		MainActivity main = openVault(main());

		main.findViewById(R.id.imgAddVideo).performClick();
		GridView albums = grid(main, "galleryAlbum");
		albums.performItemClick(albums.getChildAt(0), 0, albums.getAdapter().getItemId(0));
		GridView videos = grid(main, "galleryImage");
		videos.performItemClick(videos.getChildAt(0), 0, videos.getAdapter().getItemId(0));
		main.findViewById(R.id.imgDone).performClick();
		ok();
		until(() -> main.getString(R.string.v_text_vault_success_dialog_message)
				.equals(shadowOf(dialog()).getMessage().toString()));
		ok();
		GridView vault = main.findViewById(R.id.grid);
		until(() -> vault.getChildCount() == 1);
		assertEquals("Clips(1)", ((TextView) vault.getChildAt(0).findViewById(R.id.itemAlbumName)).getText().toString());
		assertEquals(View.VISIBLE, vault.getChildAt(0).findViewById(R.id.imgTypeVideo).getVisibility());

		assertFalse(clip.exists());
		assertEquals(0, store.count("video/mp4"));
		AlbumItem album = new DBHelper(main).getVaultImageAlbum().get(0);
		ValutItem row = new DBHelper(main).getVaultImageByAlbumId(album.getId()).get(0);
		File copy = new File(row.getDestPath(), row.getFilePame()), back = new File(main.getCacheDir(), "back");
		assertTrue(copy.getPath().startsWith(IConstants._I_VIDEO_PATH));
		assertTrue(EncrypterNew.getInstance().decrypt(copy, back));
		assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
	}

	private static GridView grid(MainActivity main, String tag) {
		until(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null && f.getView().findViewById(R.id.linProgress).getVisibility() == View.GONE
					&& ((GridView) f.getView().findViewById(R.id.grid)).getChildCount() > 0;
		});
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.grid);
	}

	private static String title(MainActivity main, String tag) {
		return ((TextView) main.getSupportFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(R.id.textAlbumName)).getText().toString();
	}

	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(android.app.AlertDialog d) {
		return org.robolectric.Shadows.shadowOf(d);
	}
}
