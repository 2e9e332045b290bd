package com.zennolix.app.lock.bolo.vault;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.haibison.android.lockpattern.util.Settings;
import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.dbUtil.DBHelper;
import com.zennolix.app.lock.bolo.vault.manager.EncrypterNew;
import com.zennolix.app.lock.bolo.vault.manager.MoveToValutUtils;
import com.zennolix.app.lock.bolo.vault.manager.Security;
import com.zennolix.app.lock.bolo.vault.model.AlbumItem;
import com.zennolix.app.lock.bolo.vault.model.ImageItem;
import com.zennolix.app.lock.bolo.vault.model.ValutItem;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The host of the vault's tests: storage, a MediaStore, a user with a PIN, and waiting for the app's tasks. */
final class VaultHost {

	/**
	 * The phone's one external storage, mounted and empty. The app fixes its vault paths
	 * (IConstants) when first loaded, so every test keeps the storage of that moment.
	 */
	static File storage() {
		File sdcard = new File(IConstants._I_BASE_PATH).getParentFile().getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		wipe(sdcard);
		sdcard.mkdirs();
		return sdcard;
	}

	private static void wipe(File f) {
		File[] files = f.listFiles();
		if (files != null)
			for (File c : files)
				wipe(c);
		f.delete();
	}

	static MainActivity main() throws IOException {
		return start().get();
	}

	/** Storage, all permissions, a PIN lock: MainActivity opens as for a user past the lock. */
	static ActivityController<MainActivity> start() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		storage();
		// Crouton queues its messages in one static queue, which MainActivity.onDestroy empties; an
		// earlier test's activity, never destroyed, would leave its message at the head for good.
		Crouton.cancelAllCroutons();
		// Robolectric's native graphics set themselves up on the first decode; several threads
		// doing that first at once (the image loaders) crash the JVM, so the main thread goes first.
		BitmapFactory.decodeFile(picture(app.getCacheDir(), "warm.png", Color.BLACK).getPath());
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS);
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		ShadowSettings.setCanDrawOverlays(true);
		Settings.Security.setPin(app, "1234");
		AppLockerPreference.getInstance(app).saveLockstyle(LockScreenActivity.MODE_PINCODE);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// A second after it opens, MainActivity shows what is new in this release: the user closes it.
		dialog().dismiss();
		return main;
	}

	/** Drawer entry 1, the vault; waits for its albums. */
	static MainActivity openVault(MainActivity main) {
		ListView drawer = main.findViewById(R.id.listSlider);
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		until(() -> view(main, "vaultMain") != null && view(main, "vaultMain").findViewById(R.id.linProgress).getVisibility() == View.GONE);
		return main;
	}

	/** Runs the main looper, its clock going along with the app's background work, until done holds. */
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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

	/** A small real picture: PNG or JPEG by the name's extension. */
	static File picture(File dir, String name, int color) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** A small file standing for a video: no decoder reads it. */
	static File video(File dir, String name) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write("not really a video".getBytes());
		}
		return f;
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

	/** The grid of the fragment tagged tag, once it has loaded. */
	static GridView grid(MainActivity main, String tag) {
		until(() -> view(main, tag) != null && view(main, tag).findViewById(R.id.linProgress).getVisibility() == View.GONE
				&& ((GridView) view(main, tag).findViewById(R.id.grid)).getChildCount() > 0);
		return view(main, tag).findViewById(R.id.grid);
	}

	static View view(MainActivity main, String tag) {
		android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : f.getView();
	}

	static String title(MainActivity main, String tag) {
		return ((TextView) view(main, tag).findViewById(R.id.textAlbumName)).getText().toString();
	}

	static void click(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
	}

	/** The message of the dialog in front once the progress dialog has gone. */
	static String message() {
		AlertDialog d = dialog();
		return d instanceof android.app.ProgressDialog || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
	}

	static File dcim() {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
	}

	/** JPEG keeps a colour only nearly. */
	static boolean isRed(int c) {
		return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
	}

	/** A file already in the vault, stored as the move stores it: encrypted, with its row. */
	static ValutItem store(Context c, File original, String mime) {
		ImageItem image = new ImageItem();
		image.setId(original.getName().hashCode());
		image.setName(original.getName());
		image.setPath(original.getAbsolutePath());
		image.setType(mime);
		AlbumItem album = new AlbumItem();
		album.setId(original.getParent().hashCode());
		album.setDisplayName(original.getParentFile().getName());
		image.setItem(album);
		ValutItem item = MoveToValutUtils.getInstance().getVFromImage(new ValutItem("1"), image);
		File dest = new File(item.getDestPath(), item.getFilePame());
		new File(item.getDestPath()).mkdirs();
		assertTrue(mime.startsWith("video") ? EncrypterNew.getInstance().encryptCompat(original, dest)
				: Security.saveEncrypt(dest.getAbsolutePath(), original.getAbsolutePath()));
		assertTrue(original.delete());
		DBHelper.createDataBase(c);
		assertTrue(new DBHelper(c).insertMedia(item));
		return item;
	}

	/**
	 * The device's MediaStore: tables images and video of the columns the gallery loaders read. Its
	 * media scanner drops the row of a scanned file that is gone.
	 */
	static MediaStoreProvider mediaStore() {
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		MediaStoreProvider store = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
		IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan.addDataScheme("file");
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String path = intent.getData().getPath();
				if (!new File(path).exists())
					for (String t : new String[] { "images", "video" })
						store.db.delete(t, "_data = ?", new String[] { path });
			}
		}, scan);
		return store;
	}

	public static class MediaStoreProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			for (String t : new String[] { "images", "video" })
				db.execSQL("create table " + t + " (_id integer primary key, _data text, mime_type text, title text,"
						+ " bucket_id integer, bucket_display_name text, _size integer)");
			return true;
		}

		/** Adds a file to the gallery under the bucket of its folder; returns its id. */
		long add(File f, String mime) {
			ContentValues cv = new ContentValues();
			cv.put("_data", f.getAbsolutePath());
			cv.put("mime_type", mime);
			cv.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
			cv.put("bucket_id", f.getParent().hashCode());
			cv.put("bucket_display_name", f.getParentFile().getName());
			cv.put("_size", f.length());
			return db.insert(table(mime), null, cv);
		}

		int count(String mime) {
			return (int) android.database.DatabaseUtils.queryNumEntries(db, table(mime));
		}

		private static String table(String mimeOrUri) {
			return mimeOrUri.contains("video") ? "video" : "images";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(table(uri.getPath()), projection, selection, args, null, null, order);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(table(uri.getPath()), selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
