package com.zennolix.app.lock.bolo.vault.model;

import com.zennolix.app.lock.bolo.vault.common.StorageUtils;

import java.io.File;

/**
 * An album: a gallery bucket or a group of vault items. type is the MIME type of its media
 * (set for vault albums).
 */
public class AlbumItem {
	private long id;
	private String displayName, albumThumb, type;
	private int count;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getAlbumThumb() {
		return albumThumb;
	}

	public void setAlbumThumb(String albumThumb) {
		this.albumThumb = albumThumb;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * True when the album's thumbnail file, its first item, lies on removable storage.
	 */
	public boolean isSdCard() {
		return albumThumb != null
				&& StorageUtils.isFileOnRemovableStorage(new File(albumThumb));
	}
}
