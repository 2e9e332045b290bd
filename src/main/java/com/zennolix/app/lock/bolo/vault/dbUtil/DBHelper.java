/*
 * Manages the vault's SQLite database of hidden media: making sure the file exists, opening it,
 * and reading and writing rows of the media table. createDataBase makes sure a usable file exists
 * by trying, in order, an open check, a restore from the DbExportImport backup and a copy of the
 * bundled asset. The instance query methods open the database through SQLiteOpenHelper and close
 * it before returning. A separate static handle, _database, is opened at a fixed path by
 * openDataBase and shared by all callers until closedatabase. Read methods turn rows into
 * ValutItem or AlbumItem objects and drop rows with null fields.
 */
package com.zennolix.app.lock.bolo.vault.dbUtil;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennolix.app.lock.bolo.vault.common.DbExportImport;
import com.zennolix.app.lock.bolo.vault.model.AlbumItem;
import com.zennolix.app.lock.bolo.vault.model.ValutItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper implements IDBConst {

    /**
     * Static handle shared by all callers; openDataBase reopens it when it is null or closed, and
     * closedatabase closes it.
     */
    public static SQLiteDatabase _database;
    private final Context myContext;

    public DBHelper(Context context) {
        // Version 1 with empty onCreate and onUpgrade: the schema comes from the restored or
        // copied file, not from code here.
        super(context, DATABASE_NAME, null, 1);
        this.myContext = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Makes sure the database file exists, restoring the backup or copying
     * the bundled asset if it does not.
     */
    public static void createDataBase(Context c) {
        File db = c.getDatabasePath(DATABASE_NAME);
        boolean dbExist = checkDataBase(db);

        if (!dbExist) {
            try {

                // A valid backup is restored first; the bundled asset is copied only when
                // restoreDb returns false.
                if (!DbExportImport.restoreDb(db))
                    copyDataBase(c);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    private static boolean checkDataBase(File db) {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = db.getAbsolutePath();
            // The parent folder is created here so that both the restore and the asset copy have a
            // folder to write into.
            if (!db.getParentFile().exists()) {

                db.getParentFile().mkdirs();

            }
            // Opening read-write without CREATE_IF_NECESSARY fails when the file is missing or
            // unreadable, so a non-null handle means an existing, usable database.
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    public static void copyDataBase(Context mContext) throws IOException {
        // Streams the bundled asset named DATABASE_NAME to the database path in 2048-byte chunks,
        // replacing any file already there.
        InputStream myInput = mContext.getAssets().open(DATABASE_NAME);
        String outFileName = mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();

        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[2048];
        int length;
        while ((length = myInput.read(buffer)) > 0)
            myOutput.write(buffer, 0, length);
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    public static SQLiteDatabase openDataBase() throws SQLException {
        if (_database == null) {

            // CREATE_IF_NECESSARY means a missing file at DATA_DIRECTORY_DATABASE produces a new
            // empty database rather than an error.
            _database = SQLiteDatabase.openDatabase(DATA_DIRECTORY_DATABASE.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READWRITE
                            | SQLiteDatabase.CREATE_IF_NECESSARY);
        } else if (!_database.isOpen()) {

            _database = SQLiteDatabase.openDatabase(DATA_DIRECTORY_DATABASE.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READWRITE
                            | SQLiteDatabase.CREATE_IF_NECESSARY);

        }
        return _database;
    }

    public static void closedatabase() {
        if (_database != null && _database.isOpen()) {
            _database.close();
        }
    }

    public boolean insertMedia(ValutItem medi) {

        // Each instance method opens the database through the helper and closes it before
        // returning. insert returns -1 on failure, hence the > 0 test.
        SQLiteDatabase db = getWritableDatabase();
        long res = db.insert(TABLE_NAME, null, medi.getContentValues());
        db.close();

        return res > 0;
    }

    public Cursor getData(int id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_NAME + " where "
                + _ID + "=" + id, null);
        // reading the count fills the cursor, which then stays readable once the database is closed
        res.getCount();
        db.close();
        return res;
    }

    public int numberOfRows() {
        SQLiteDatabase db = getReadableDatabase();
        int numrows = (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        db.close();
        return numrows;
    }

    public boolean updateMedia(ValutItem medi) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches rows on _ID using medi.getId(); the result is true when at least one row
        // changed.
        int result = db.update(TABLE_NAME, medi.getContentValues(), _ID + " = ? ", new String[]{medi.getId()});
        db.close();

        return result > 0;
    }

    public boolean deleteMedia(long id) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes by MEDIA_ID, not _ID, so every row carrying that media id is removed.
        int result = db.delete(TABLE_NAME, MEDIA_ID + " = ? ",
                new String[]{Long.toString(id)});
        db.close();
        return result > 0;
    }

    /**
     * Selects all media from the DB and returns them as a List
     * object.
     *
     * @return list of vault items
     */
    public List<ValutItem> getVaultImage() {
        List<ValutItem> valList = new ArrayList<ValutItem>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = null;

        try {

            cur = db.rawQuery("select * from " + TABLE_NAME, null);

            // Walks from the first row until it is past the last; an empty result starts past the
            // last, giving an empty list.
            cur.moveToFirst();
            while (!cur.isAfterLast()) {

                try {

                    // Reads the second column of select * by position; a zero there skips the row
                    // without building an item.
                    int mediaId = cur.getInt(1);
                    if (mediaId == 0) {
                        cur.moveToNext();
                        continue;
                    }

                    ValutItem med = new ValutItem(mediaId + "");
                    med.setAlbumId(cur.getLong(cur.getColumnIndex(BUCKET_ID)));
                    med.setAlbmName(getValue(cur, BUCKET_DISPLAY_NAME));
                    med.setDestPath(getValue(cur, DEST_PATH));
                    med.setFileExt(getValue(cur, FILE_EXTENSION));
                    med.setFileName(getValue(cur, TITLE));
                    med.setFileType(getValue(cur, MIME_TYPE));
                    med.setRealPath(getValue(cur, REAL_PATH));
                    med.setThumbPath(getValue(cur, MEDIA_COLUMN_THUMB_PATH));
                    med.setTime(cur.getLong(cur.getColumnIndex(TIMESTAMP)));
                    valList.add(med);
                } catch (Exception e) {
                    // rows with missing values are skipped
                }
                cur.moveToNext();
            }

        } catch (Exception e) {
            // If the query itself fails, the items collected so far are returned, possibly none.
            e.printStackTrace();
        } finally {

            if (cur != null)
                cur.close();
            db.close();
        }

        return valList;
    }

    public List<ValutItem> getVaultImageByAlbumId(long albumId) {
        List<ValutItem> valList = new ArrayList<ValutItem>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = null;

        try {


            cur = db.rawQuery(
                    "select * from " + TABLE_NAME + " where " + BUCKET_ID + "="
                            + albumId, null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {

                try {
                    int mediaId = cur.getInt(1);
                    if (mediaId == 0) {
                        cur.moveToNext();
                        continue;
                    }
                    ValutItem med = new ValutItem(mediaId + "");
                    // The album id is taken from the argument rather than the row, since the where
                    // clause already filters on it.
                    med.setAlbumId(albumId);
                    med.setAlbmName(getValue(cur, BUCKET_DISPLAY_NAME));
                    med.setDestPath(getValue(cur, DEST_PATH));
                    med.setFileExt(getValue(cur, FILE_EXTENSION));
                    med.setFileName(getValue(cur, TITLE));
                    med.setMediaId(cur.getLong(cur.getColumnIndex(MEDIA_ID)));
                    med.setFileType(getValue(cur, MIME_TYPE));
                    med.setRealPath(getValue(cur, REAL_PATH));
                    med.setThumbPath(getValue(cur, MEDIA_COLUMN_THUMB_PATH));
                    med.setTime(cur.getLong(cur.getColumnIndex(TIMESTAMP)));
                    valList.add(med);
                } catch (Exception e) {
                    // rows with missing values are skipped
                }
                cur.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            db.close();
        }

        return valList;
    }

    public List<AlbumItem> getVaultImageAlbum() {
        List<AlbumItem> valList = new ArrayList<AlbumItem>();
        // Makes sure the database file exists before the first query, restoring or copying it if
        // needed.
        createDataBase(myContext);

        SQLiteDatabase db = getReadableDatabase();
        Cursor mCursor = null;
        try {

            // One row per album: column 0 is the name, 1 the id, 2 the item count, then the
            // thumbnail path, title and mime type from whichever row of the group SQLite picks for
            // columns that are not aggregated. For example, three items in album 7 give one row
            // with id 7 and count 3.
            String s = "select " + BUCKET_DISPLAY_NAME + ","
                    + BUCKET_ID + "," + "count(" + BUCKET_ID
                    + ") , " + MEDIA_COLUMN_THUMB_PATH + ", "
                    + TITLE + "," + MIME_TYPE + " from "
                    + TABLE_NAME + " group by " + BUCKET_ID;
            mCursor = db.rawQuery(s, null);
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {

                try {
                    AlbumItem medi = new AlbumItem();
                    medi.setDisplayName(getValue(mCursor, BUCKET_DISPLAY_NAME));
                    medi.setId(mCursor.getLong(1));
                    medi.setCount(mCursor.getInt(2));
                    medi.setAlbumThumb(getValue(mCursor, MEDIA_COLUMN_THUMB_PATH));
                    // Index 5 is MIME_TYPE in the select above.
                    medi.setType(mCursor.getString(5));
                    valList.add(medi);
                } catch (Exception e) {
                    // albums with missing values are skipped
                }
                mCursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null)
                mCursor.close();
            db.close();
        }

        return valList;
    }

    private String getValue(Cursor c, String colName) throws Exception {

        // A null value throws, so the caller's per-row catch drops that row.
        String value = c.getString(c.getColumnIndex(colName));

        if (value == null) {
            throw new Exception();
        }

        return value;
    }

}
