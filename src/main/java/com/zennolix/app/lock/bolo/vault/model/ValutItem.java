/*
 * Holds one vault entry's paths, names, file type, rotation, album and media ids, and turns them
 * into a ContentValues row keyed by fixed column names. The constructor sets defaults, setters
 * fill in the rest, and getContentValues copies most fields. The id, the time and the selection
 * flag are kept on the object only and are not written by getContentValues.
 */
package com.zennolix.app.lock.bolo.vault.model;

import android.content.ContentValues;

import com.zennolix.app.lock.bolo.vault.dbUtil.IDBConst;

import java.io.File;

public class ValutItem implements IDBConst {
	private String albmName, destPath, realPath, thumbPath, fileName,
			fileExt, fileType;
	private long time;
	private int rotation;
	/**
	 * Final, and set only from the constructor argument.
	 */
	private final String id;
	private long albumId;
	private long mediaId;
	private boolean isSelected;
	
	/**
	 * Paths start empty rather than null, time starts at the current clock in milliseconds, and
	 * rotation and mediaId start at zero; realPath, the names and albumId stay unset until their
	 * setters run.
	 */
	public ValutItem(String name) {
		this.id = name;
		this.destPath = "";
		this.thumbPath = "";
		this.time = System.currentTimeMillis();
		rotation = 0;
		this.mediaId=0;
		isSelected = false;
	}

	public String getId() {
		return id;
	}

	public String getAlbmName() {
		return albmName;
	}

	public void setAlbmName(String folderName) {
		albmName = folderName;
	}

	public String getDestPath() {
		return destPath;
	}

	public void setDestPath(String binPath) {
		this.destPath = binPath;
	}

	public String getRealPath() {
		return realPath;
	}

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/**
	 * @return ContentValues
	 */
	public ContentValues getContentValues() {

		// Precondition: realPath must already be set, because new File(null) throws
		// NullPointerException when from_parent_path is computed; for example "/sdcard/DCIM/a.jpg"
		// gives a parent of "/sdcard/DCIM".
		ContentValues cv = new ContentValues();
		cv.put("mediaId", getMediaId());
		cv.put("album_id", getAlbumId());
		cv.put("album", getAlbmName());
		cv.put("dest_path", getDestPath());
		cv.put("file_ext", getFileExt());
		cv.put("file_name", getFileName());
		cv.put("file_type", getFileType());
		cv.put("from_path", getRealPath());
		cv.put("from_parent_path", new File(getRealPath()).getParent());
		cv.put("thumb_path", getThumbPath());
		cv.put("rotation", getRotation());

		return cv;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}
	public long getMediaId() {
		return mediaId;
	}

	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
