/*
 * Copies the vault's SQLite database to and from one backup file on external storage, and checks
 * before each copy that the file being read is a readable database with the expected media table.
 * backupDb and restoreDb both need mounted storage, reported by SdIsPresent. Each then calls
 * checkDbIsValid on its source and copyFile to overwrite its target, and returns true only when
 * the copy ends without an IOException. IMPORT_FILE names the same file that backupDb writes, so a
 * restore reads the latest backup. getDbFileCount opens a file read-only in the same way to count
 * its media rows.
 */
package com.zennolix.app.lock.bolo.vault.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.zennolix.app.lock.bolo.vault.dbUtil.IDBConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DbExportImport implements IDBConst {

    public static final String TAG = DbExportImport.class.getName();
    /**
     * Built from IConstants._I_BASE_PATH, so backups sit beside the vault's media folders on
     * external storage.
     */
    protected static final File BACKUP_DATABASE_DIRECTORY = new File(IConstants._I_BASE_PATH + "/dbBackup");
    protected static final File IMPORT_FILE = new File(BACKUP_DATABASE_DIRECTORY,
            "dbBackup" + ".db");

    /**
     * Marker text file in the app's hidden folder; backupDb writes it once and leaves an existing
     * one untouched.
     */
    protected static final File DONT_DELETE = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.applockbolo/", "Encrypted_data_stored_of_your_vault_is_stored_in_this_folder__please_do_not_delete" + ".txt");

    public static boolean backupDb(File database) {

        boolean exported = false;

        if (SdIsPresent()) {
            File sd = BACKUP_DATABASE_DIRECTORY;

            if (!sd.exists()) {
                sd.mkdirs();
            }
            if (database.exists()) {
                // A file that cannot be opened, or that lacks any column of COLUMN_KEYS, is not
                // copied, so it never replaces the existing backup.
                if (checkDbIsValid(database)) {
                    // Errors while writing the marker file are swallowed so they cannot stop the
                    // database copy below.
                    try {
                        if (!DONT_DELETE.exists()) {
                            String content = "Encrypted data stored of your vault is stored in this folder, please do not delete or move this folder";

                            DONT_DELETE.createNewFile();

                            FileOutputStream fos = new FileOutputStream(DONT_DELETE);
                            fos.write(content.getBytes());
                            fos.close();
                        }

                    } catch (Exception e) {

                    }

                    // This is the same name as IMPORT_FILE, so each backup replaces the previous
                    // one.
                    String currentDBPath = "dbBackup" + ".db";
                    File backupDB = new File(sd, currentDBPath);
                    try {
                        backupDB.createNewFile();
                        copyFile(database, backupDB);
                        exported = true;
                    } catch (IOException e) {


                        e.printStackTrace();
                    }
                }

            }
        }
        return exported;
    }

    public static boolean restoreDb(File database) {


        boolean restored = false;
        if (SdIsPresent()) {
            File sd = BACKUP_DATABASE_DIRECTORY;
            // If the backup folder is missing, this call creates it and returns false, since the
            // folder can hold no backup file yet.
            if (!sd.exists()) {
                sd.mkdirs();
            } else {
                File backUpFile;
                if (IMPORT_FILE.exists()) {
                    backUpFile = IMPORT_FILE;
                    // The backup is validated before copying, so a corrupt or foreign file does
                    // not replace the live database.
                    if (checkDbIsValid(backUpFile)) {

                        // The database folder may not exist yet, and the copy below needs it.
                        if (!database.getParentFile().exists()) {

                            database.getParentFile().mkdirs();

                        }

                        try {
                            database.createNewFile();
                            copyFile(backUpFile, database);

                            Log.e(TAG, "File Restored Succefully");
                            restored = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    Log.e(TAG, "File does not exist");

                }
            }

        }
        return restored;
    }

    // Check if the database is valid or not
    public static boolean checkDbIsValid(File file) {
        boolean result = false;
        SQLiteDatabase checkDb = null;
        Cursor cursor = null;
        try {

            // Opens the file read-only and runs a distinct select of every column of the media
            // table. getColumnIndexOrThrow throws IllegalArgumentException for the first name in
            // COLUMN_KEYS that the result lacks, which leaves result false. A non-SQLite file or
            // one with no media table fails earlier, in openDatabase or query.
            checkDb = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            cursor = checkDb.query(true, "media", null, null, null,
                    null, null, null, null);
            for (String key : COLUMN_KEYS) {
                cursor.getColumnIndexOrThrow(key);
            }

            Log.e(TAG, "checkDbIsValid Succefully");
            result = true;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Database valid but not the right type");
            e.printStackTrace();
        } catch (SQLiteException e) {
            Log.d(TAG, "Database file is invalid.");
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "checkDbIsValid encountered an exception");
            e.printStackTrace();
        } finally {
            // Both handles are closed on every path, so the file is not left open when copyFile
            // later reads or overwrites it.
            if (cursor != null)
                cursor.close();
            if (checkDb != null)
                checkDb.close();
        }

        return result;
    }

    // Count total archived items stored
    protected static int getDbFileCount(File file) {
        // Stays -1 when the file cannot be opened or queried; a readable empty table gives 0.
        int result = -1;
        SQLiteDatabase checkDb = null;
        Cursor cursor = null;
        try {

            checkDb = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            cursor = checkDb.rawQuery("select count(*) from media", null);
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);

            }

        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Database valid but not the right type");
            e.printStackTrace();
        } catch (SQLiteException e) {
            Log.d(TAG, "Database file is invalid.");
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "checkDbIsValid encountered an exception");
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (checkDb != null)
                checkDb.close();
        }

        return result;
    }

    /**
     * Overwrites dst from the start with the whole contents of src, using one channel transfer.
     */
    private static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();


        FileChannel outChannel = null;


        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }

    }

    public static boolean SdIsPresent() {

        // Backup and restore both require this; any other storage state makes them return false
        // without touching files.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
