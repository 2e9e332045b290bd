package com.zennolix.app.lock.bolo.vault.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/**
	 * The path of the primary external storage, e.g. "/storage/emulated/0".
	 */
	public static String getExternalStorageDir(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * True when file lies on a removable volume (an SD card). A path on no known volume counts as
	 * not removable.
	 */
	public static boolean isFileOnRemovableStorage(File file) {
		try {
			return Environment.isExternalStorageRemovable(file);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
