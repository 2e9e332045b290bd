/*
 * Tests the backup of the vault's database to external storage and its restore. Leaving
 * MainActivity after a change starts DbBackUpService; running that service writes the backup and
 * clears the change flag. A later launch with the app's database deleted rebuilds the vault from
 * that backup. A backup that is not a database is replaced by the bundled empty one, and with
 * storage unmounted nothing is written and the flag stays set.
 */
package com.zennolix.app.lock.bolo.vault;

import static com.zennolix.app.lock.bolo.vault.VaultHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;

import com.zennolix.app.lock.bolo.Host;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.services.DbBackUpService;
import com.zennolix.app.lock.bolo.vault.common.DbExportImport;
import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.dbUtil.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The vault's database is backed up next to the vault, and a new install restores it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultBackupTest {

	/**
	 * The vault's base path is fixed when IConstants first loads, so this path stays valid across
	 * the storage() calls of every test.
	 */
	private static final File BACKUP = new File(IConstants._I_BASE_PATH + "/dbBackup/dbBackup.db");

	@Test
	public void leavingMainBacksUpTheDatabaseThatANewInstallRestores() throws Exception {
		// The controller is kept so the activity's pause, stop and destroy can be driven below.
		ActivityController<MainActivity> first = start();
		Application app = Host.app();
		store(app, picture(dcim(), "a.jpg", Color.RED), "image/jpeg");
		// The vault changed in this session (the move sets this flag).
		app.getSharedPreferences("DbChange_pref", Context.MODE_PRIVATE).edit().putBoolean("isDbChange", true).commit();
		// Clearing earlier services makes the next started service the one sent when the activity
		// is left.
		shadowOf(app).clearStartedServices();
		first.pause().stop().destroy();
		Intent backup = shadowOf(app).getNextStartedService();
		assertEquals(DbBackUpService.class.getName(), backup.getComponent().getClassName());
		// The intent service is run on this thread to completion, so its results can be checked at
		// once.
		Robolectric.buildIntentService(DbBackUpService.class, backup).create().handleIntent();
		assertTrue(BACKUP.exists());
		assertFalse(app.getSharedPreferences("DbChange_pref", Context.MODE_PRIVATE).getBoolean("isDbChange", true));

		// A new install: the app's own data is gone, the storage stays.
		assertTrue(app.getDatabasePath("medias").delete());
		MainActivity main = openVault(Robolectric.buildActivity(MainActivity.class).setup().get());
		// The fresh activity found no database and restored the backup, so the stored album is
		// back.
		assertEquals("Trip(1)\n", text(grid(main, "vaultMain")));
	}

	@Test
	public void aBackupThatIsNoDatabaseGivesWayToTheBundledEmptyOne() throws Exception {
		storage();
		BACKUP.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(BACKUP)) {
			// The backup file exists but holds plain text, so it is no valid database.
			out.write("not a database".getBytes());
		}
		Application app = Host.app();
		DBHelper.createDataBase(app);
		// createDataBase rejected the backup; the database in place is valid and holds no albums.
		assertTrue(DbExportImport.checkDbIsValid(app.getDatabasePath("medias")));
		assertTrue(new DBHelper(app).getVaultImageAlbum().isEmpty());
	}

	@Test
	public void withoutStorageNoBackupIsMadeAndTheFlagStays() throws Exception {
		Application app = Host.app();
		storage();
		DBHelper.createDataBase(app);
		// The database exists, but storage is unmounted before the service runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		app.getSharedPreferences("DbChange_pref", Context.MODE_PRIVATE).edit().putBoolean("isDbChange", true).commit();
		Robolectric.buildIntentService(DbBackUpService.class, new Intent(app, DbBackUpService.class)).create().handleIntent();
		assertFalse(BACKUP.exists());
		// With no backup written, the change flag is not cleared.
		assertTrue(app.getSharedPreferences("DbChange_pref", Context.MODE_PRIVATE).getBoolean("isDbChange", false));
	}
}
