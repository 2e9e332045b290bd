/*
 * Reads video albums and their videos from the MediaStore video provider through a singleton
 * holding a Context. getAlbum turns the rows into one AlbumItem per bucket, with a video count and
 * the first row's path as thumbnail. getGalleryVideosByAlbubId returns one bucket's videos as
 * ImageItem objects and keeps only files that still exist. An empty result or any exception yields
 * an empty list, and the cursor is closed in every case.
 */
package com.zennolix.app.lock.bolo.vault.manager;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Video;

import com.zennolix.app.lock.bolo.vault.model.AlbumItem;
import com.zennolix.app.lock.bolo.vault.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryVideoLoader {
	
	private Context mContext;
	private static GalleryVideoLoader _instance;
	
	public static GalleryVideoLoader init(Context context) {
		// The instance is reused unless it is missing or has lost its Context, so the first
		// Context passed in stays in use.
		if (_instance == null || _instance.mContext == null) {
			_instance = new GalleryVideoLoader(context);
		}
		return _instance;
	}

	private GalleryVideoLoader(Context context) {
		this.mContext = context;
	}

	public ArrayList<AlbumItem> getAlbum() {
		final ArrayList<AlbumItem> albumList = new ArrayList<AlbumItem>();
		AlbumItem item;
		Cursor imagecursor = null;
		try {
			final String[] columns = { Video.Media.BUCKET_DISPLAY_NAME,
					Video.Media.BUCKET_ID, Video.Media._ID, Video.Media.DATA };
			final String orderBy = Video.Media.BUCKET_DISPLAY_NAME;

			imagecursor = mContext.getContentResolver().query(
					Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					orderBy);

			if (imagecursor != null && imagecursor.getCount() > 0) {
				long id = -1;
				int count = 0;
				// Counting relies on the rows of one bucket arriving together under the name
				// ordering; e.g. ids 5, 5, 5, 8 give album 5 with 3 and album 8 with 1.
				while (imagecursor.moveToNext()) {
					final long LocatlId = imagecursor.getLong(imagecursor
							.getColumnIndex(Video.Media.BUCKET_ID));
					if (id == LocatlId) {
						count = count + 1;
						continue;
					} else {
						item = new AlbumItem();
						item.setId(LocatlId);
						item.setDisplayName(imagecursor.getString(imagecursor
								.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME)));

						item.setAlbumThumb(imagecursor.getString(imagecursor
								.getColumnIndex(Video.Media.DATA)));
						id = LocatlId;
						if (albumList.size() > 0) {
							albumList.get(albumList.size() - 1).setCount(count);
						}
						count = 1;
						albumList.add(item);

					}

				}
				// Closes the final album, whose count no later row would set.
				if (albumList.size() > 0) {
					albumList.get(albumList.size() - 1).setCount(count);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (imagecursor != null)
				imagecursor.close();
		}
		return albumList;
	}

	public ArrayList<ImageItem> getGalleryVideosByAlbubId(long id) {
		final ArrayList<ImageItem> galleryList = new ArrayList<ImageItem>();
		ImageItem item;
		Cursor imagecursor = null;
		try {
			final String[] columns = { Video.Media.DATA, Video.Media.MIME_TYPE,
					Video.Media.TITLE, Video.Media.BUCKET_DISPLAY_NAME,
					Video.Media.SIZE, Video.Media._ID };
			final String orderBy = Video.Media._ID;
			// The id is compared as quoted text, e.g. BUCKET_ID='8'.
			final String selection = Video.Media.BUCKET_ID + "='" + id + "'";

			imagecursor = mContext.getContentResolver().query(
					Video.Media.EXTERNAL_CONTENT_URI, columns, selection, null,
					orderBy + " DESC ");

			if(imagecursor != null && imagecursor.getCount() > 0) {
				while (imagecursor.moveToNext()) {
					item = new ImageItem();

					item.setId(imagecursor.getLong(imagecursor
							.getColumnIndex(Video.Media._ID)));
					item.setName(imagecursor.getString(imagecursor
							.getColumnIndex(Video.Media.TITLE)));
					item.setPath(imagecursor.getString(imagecursor
							.getColumnIndex(Video.Media.DATA)));
					item.setType(imagecursor.getString(imagecursor
							.getColumnIndex(Video.Media.MIME_TYPE)));
					item.setSize(imagecursor.getString(imagecursor
							.getColumnIndex(Video.Media.SIZE)));

					AlbumItem mitem = new AlbumItem();
					mitem.setDisplayName(imagecursor.getString(imagecursor
							.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME)));
					mitem.setId(id);
					item.setItem(mitem);
					try{
						// Only videos whose file is still on disk are kept; any exception from the
						// check drops the row.
						if(new File(item.getPath()).exists())
					galleryList.add(item);
					}catch(Exception e){}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (imagecursor != null)
				imagecursor.close();
		}
		// Undoes the descending _ID order of the query, so the list runs from lowest to highest
		// _ID.
		Collections.reverse(galleryList);
		return galleryList;
	}

	
}
