package com.zennolix.app.lock.bolo.vault;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.*;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.dbUtil.DBHelper;
import com.zennolix.app.lock.bolo.vault.manager.*;
import com.zennolix.app.lock.bolo.vault.model.*;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** What the vault's tests share: the phone's storage and MediaStore, the vault's screens, the user's steps there. */
final class VaultHost {

	/**
	 * A new process on a phone whose one external storage is mounted and empty. The app fixes its
	 * vault paths (IConstants) when first loaded, so every test keeps the storage of that moment.
	 */
	static File storage() {
		Host.newProcess();
		File sdcard = new File(IConstants._I_BASE_PATH).getParentFile().getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		wipe(sdcard);
		sdcard.mkdirs();
		return sdcard;
	}

	private static void wipe(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			wipe(files[i]);
		f.delete();
	}

	static MainActivity main() throws IOException { return start().get(); }

	/** Storage, permissions, a PIN: MainActivity opens as for a user past the lock. */
	static ActivityController<MainActivity> start() throws IOException {
		storage();
		// Robolectric's native graphics set up on the first decode; several image loader threads
		// doing that at once crash the JVM, so the main thread goes first.
		BitmapFactory.decodeFile(picture(Host.app().getCacheDir(), "warm.png", Color.BLACK).getPath());
		Host.granted();
		Host.pin();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// A second after it opens, MainActivity shows what is new in this release: the user closes it.
		dialog().dismiss();
		return main;
	}

	/** Drawer entry 1, the vault, once its albums have loaded. */
	static MainActivity openVault(MainActivity main) {
		Host.drawer(main, 1);
		until(() -> view(main, "vaultMain") != null && view(main, "vaultMain").findViewById(R.id.linProgress).getVisibility() == View.GONE);
		return main;
	}

	/** Runs the main looper, its clock going along with the app's background work, until done holds. */
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			Host.idle(10);
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			LockSupport.parkNanos(10_000_000);
		}
	}

	static AlertDialog dialog() {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog in front once the progress dialog has gone. */
	static String message() {
		AlertDialog d = dialog();
		CharSequence m = shadowOf(d).getMessage();
		return d instanceof ProgressDialog || m == null ? null : m.toString();
	}

	/** All text shown in v. */
	static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(text(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	static View view(MainActivity main, String tag) {
		android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : f.getView();
	}

	/** The grid of the fragment tagged tag, once it shows items. */
	static GridView grid(MainActivity main, String tag) {
		until(() -> view(main, tag) != null && view(main, tag).findViewById(R.id.linProgress).getVisibility() == View.GONE
				&& ((GridView) view(main, tag).findViewById(R.id.grid)).getChildCount() > 0);
		return view(main, tag).findViewById(R.id.grid);
	}

	static String title(MainActivity main, String tag) {
		return ((TextView) view(main, tag).findViewById(R.id.textAlbumName)).getText().toString();
	}

	static void click(GridView grid, int i) { grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i)); }

	/** A small real picture, PNG or JPEG by its name. */
	static File picture(File dir, String name, int color) throws IOException {
		Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** A small file standing for a video that no decoder reads. */
	static File video(File dir, String name) throws IOException {
		dir.mkdirs();
		return java.nio.file.Files.write(new File(dir, name).toPath(), "not really a video".getBytes()).toFile();
	}

	static File dcim() { return new File(Environment.getExternalStorageDirectory(), "DCIM/Trip"); }

	/** JPEG keeps a colour only nearly. */
	static boolean isRed(int c) {
		return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
	}

	/** A file already in the vault, stored as the move stores it: encrypted, with its row. */
	static ValutItem store(Context c, File original, String mime) {
		ImageItem image = new ImageItem();
		image.setId(original.getName().hashCode());
		image.setName(original.getName());
		image.setPath(original.getPath());
		image.setType(mime);
		AlbumItem album = new AlbumItem();
		album.setId(original.getParent().hashCode());
		album.setDisplayName(original.getParentFile().getName());
		image.setItem(album);
		ValutItem item = MoveToValutUtils.getInstance().getVFromImage(new ValutItem("1"), image);
		File dest = new File(item.getDestPath(), item.getFileName());
		new File(item.getDestPath()).mkdirs();
		assertTrue(mime.startsWith("video") ? EncrypterNew.getInstance().encryptCompat(original, dest)
				: Security.saveEncrypt(dest.getPath(), original.getPath()));
		assertTrue(original.delete());
		DBHelper.createDataBase(c);
		assertTrue(new DBHelper(c).insertMedia(item));
		return item;
	}

	/** The device's MediaStore, whose scanner drops the row of a scanned file that is gone. */
	static MediaStoreProvider mediaStore() {
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		MediaStoreProvider store = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
		IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan.addDataScheme("file");
		Host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String path = intent.getData().getPath();
				for (String t : new String[] { "images", "video" })
					if (!new File(path).exists())
						store.db.delete(t, "_data = ?", new String[] { path });
			}
		}, scan);
		return store;
	}

	/** Tables images and video, of the columns the gallery loaders read. */
	public static class MediaStoreProvider extends ContentProvider {
		private SQLiteDatabase db;
		/** Every cursor a query gave out. */
		final List<Cursor> cursors = new ArrayList<>();

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			for (String t : new String[] { "images", "video" })
				db.execSQL("create table " + t + " (_id integer primary key, _data text, mime_type text, title text,"
						+ " bucket_id integer, bucket_display_name text, _size integer)");
			return true;
		}

		/** A file of the gallery, in the bucket of its folder. */
		void add(File f, String mime) {
			ContentValues cv = new ContentValues();
			cv.put("_data", f.getPath());
			cv.put("mime_type", mime);
			cv.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
			cv.put("bucket_id", f.getParent().hashCode());
			cv.put("bucket_display_name", f.getParentFile().getName());
			cv.put("_size", f.length());
			db.insert(table(mime), null, cv);
		}

		int count(String mime) { return (int) DatabaseUtils.queryNumEntries(db, table(mime)); }
		private static String table(String mimeOrPath) { return mimeOrPath.contains("video") ? "video" : "images"; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			Cursor c = db.query(table(uri.getPath()), projection, selection, args, null, null, order);
			cursors.add(c);
			return c;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(table(uri.getPath()), selection, args);
		}

		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
