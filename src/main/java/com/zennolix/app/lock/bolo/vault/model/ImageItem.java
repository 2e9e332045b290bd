package com.zennolix.app.lock.bolo.vault.model;

/**
 * A gallery image or video. item is the album it belongs to, and parentPath the file it was
 * restored to when that is not its original path.
 */
public class ImageItem {
	private long id;
	private String name, path, type, size, parentPath;
	private AlbumItem item;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public AlbumItem getItem() {
		return item;
	}

	public void setItem(AlbumItem item) {
		this.item = item;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}
}
