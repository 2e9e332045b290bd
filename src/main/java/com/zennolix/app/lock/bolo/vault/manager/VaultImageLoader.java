package com.zennolix.app.lock.bolo.vault.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.zennolix.app.lock.bolo.lazyloader.ImageLoaderBase;

import java.io.IOException;

/**
 * Lazy loader of the vault's and the gallery's thumbnails. The uri is a plain image path,
 * "ecrypted:" + path of a vault file (decrypted through Security), or "video:" + path of a video
 * (its thumbnail is made from the video).
 */
public class VaultImageLoader extends ImageLoaderBase {

	private static final String ENCRYPTED = "ecrypted:";
	private static final String VIDEO = "video:";
	/** Images are decoded at the smallest power-of-two scale that keeps both sides at least this big. */
	private static final int THUMB_SIZE = 200;

	public VaultImageLoader(Context context, int placeholder) {
		super(context, placeholder);
	}

	@Override
	protected Bitmap loadBitmap(String uri) {
		if (uri.startsWith(ENCRYPTED)) {
			try {
				return decode(null, Security.getDecryptBytes(uri.substring(ENCRYPTED.length())));
			} catch (IOException e) {
				return null;
			}
		}
		if (uri.startsWith(VIDEO)) {
			return ThumbnailUtils.createVideoThumbnail(uri.substring(VIDEO.length()),
					MediaStore.Images.Thumbnails.MINI_KIND);
		}
		return decode(uri, null);
	}

	/**
	 * Decodes the file at path, or data when path is null, scaled down for a grid cell.
	 */
	private static Bitmap decode(String path, byte[] data) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		decode(path, data, o);
		o.inSampleSize = 1;
		while (o.outWidth / (o.inSampleSize * 2) >= THUMB_SIZE
				&& o.outHeight / (o.inSampleSize * 2) >= THUMB_SIZE) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		return decode(path, data, o);
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options o) {
		if (path == null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, o);
		}
		return BitmapFactory.decodeFile(path, o);
	}
}
