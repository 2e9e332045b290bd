/*
 * Backs up the app database on the IntentService worker thread each time it is started. On success
 * it clears the isDbChange flag in the DbChange_pref preferences and prunes empty directories
 * under IConstants._I_BASE_PATH; on failure it only logs, so the flag keeps its value.
 */
package com.zennolix.app.lock.bolo.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zennolix.app.lock.bolo.vault.common.DbExportImport;
import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.dbUtil.IDBConst;

import java.io.File;

public class DbBackUpService extends IntentService {

    public DbBackUpService() {
        super("Database BackUp");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences pref = getSharedPreferences("DbChange_pref", MODE_PRIVATE);

        if (DbExportImport.backupDb(getDatabasePath(IDBConst.DATABASE_NAME))) {
            pref.edit().putBoolean("isDbChange", false).commit();
            Log.e("Db Back Up Success Fully", "Here we go");
            deleteDirectory(new File(IConstants._I_BASE_PATH));
        } else {
            Log.e("Db Back Up Error", "Here we go");

        }
        stopSelf();
    }


    // Removes the empty directories under the given path; always returns false
    boolean deleteDirectory(File path) {
        // The recursion is depth-first, so a parent left empty once its child directories are
        // removed is removed as well, while any file keeps its directory. For base/a/b, where b is
        // empty and a holds only b, b goes first, then a, then base if nothing else is left.
        if (path.exists() && path.isDirectory()) {
            File[] files = path.listFiles();
            if (files == null) {
                return false;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
            }
            // listed again: the empty subdirectories deleted above are gone now
            String[] left = path.list();
            if (left != null && left.length == 0) {
                Log.e("empty", path.getAbsolutePath());
                path.delete();
            }
        }
        return false;
    }
}
