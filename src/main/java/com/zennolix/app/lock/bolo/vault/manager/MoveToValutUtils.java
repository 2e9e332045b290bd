/*
 * Moves gallery photos and videos into the vault on a background AsyncTask and reports each item
 * to an IFileMoveListener. insertMedias stores the listener in a field and starts MoveAsync. For
 * every ImageItem, getVFromImage builds a ValutItem with a timestamp file name and paths under
 * vaultBasePath. moveInBackGround then encrypts the source into the new vault file and deletes the
 * original. Results go through mHandler, and onRemoveComplete fires once from onPostExecute after
 * the list.
 */
package com.zennolix.app.lock.bolo.vault.manager;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.model.ImageItem;
import com.zennolix.app.lock.bolo.vault.model.ValutItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class MoveToValutUtils {

	private static MoveToValutUtils _instance;
	private IFileMoveListener listener;

	/**
	 * what 100 calls onFileMove with arg2 taken from moveInBackGround (0 or 1). what 200
	 * covers codes -1, 2 and 3 and calls onError.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 100) {
				listener.onFileMove((ValutItem) msg.obj, msg.arg1, msg.arg2);
			} else if (msg.what == 200) {
				listener.onError("Error Occurred", (ValutItem) msg.obj);
			}
		};
	};
	/**
	 * Public and static, so any change to it moves where later getVFromImage calls place files.
	 */
	public static String vaultBasePath = IConstants._I_BASE_PATH;

	public static MoveToValutUtils getInstance() {
		if (_instance == null) {
			_instance = new MoveToValutUtils();
		}
		return _instance;
	}

	private MoveToValutUtils(boolean isExternal) {

		if (isExternal == false) {
			vaultBasePath = IConstants._I_BASE_PATH;
		}

	}

	private MoveToValutUtils() {
	}

	public void setIFileMoveListener(IFileMoveListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the last dot-separated part without its dot, e.g. "a.b.png" gives "png"; a name with
	 * no dot gets the default ".jpg", dot included.
	 */
	private static String getExt(String path) {
		String ext = ".jpg";
		String temp[] = path.split("\\.");
		if (temp != null && temp.length > 1) {
			ext = temp[temp.length - 1];
		}
		return ext;
	}

	/**
	 * Uses the same split rule, with ".mp4" as the default when the name has no dot.
	 */
	private static String getVExt(String path) {
		String ext = ".mp4";
		String temp[] = path.split("\\.");
		if (temp != null && temp.length > 1) {
			ext = temp[temp.length - 1];
		}
		return ext;
	}

	/**
	 * The file name is the current time in milliseconds as text. Videos go to <base>.video/<name>,
	 * with the thumbnail at <dest>/thumb/<millis>_thumb. Images go to <base>.images/<name>, and
	 * their thumbnail path is the same as the vault file's own path.
	 */
	public ValutItem getVFromImage(ValutItem item, ImageItem image) {
		String name = String.valueOf(System.currentTimeMillis());
		item.setAlbmName(image.getItem().getDisplayName());
		item.setMediaId(image.getId());
		item.setAlbumId(image.getItem().getId());

		item.setFileName(name);
		if (image.getType().contains("video")) {
			item.setFileExt(getVExt(image.getName()));
			String thumbPath = vaultBasePath + ".video/"+ image.getName() + "/thumb";
			if (!new File(thumbPath).exists())
				new File(thumbPath).mkdirs();
			item.setDestPath(vaultBasePath + ".video/" + image.getName());
			item.setThumbPath(thumbPath + File.separator + name + "_thumb");
		} else {
			item.setFileExt(getExt(image.getName()));
			String thumbPath = vaultBasePath + ".images/" + image.getName();
			if (!new File(thumbPath).exists())
				new File(thumbPath).mkdirs();
			item.setThumbPath(vaultBasePath + ".images/"
					+ image.getName() + File.separator + name);
			item.setDestPath(vaultBasePath + ".images/" + image.getName());
		}
		item.setFileType(image.getType());
		item.setRealPath(image.getPath());
		item.setRotation(0);

		item.setTime(System.currentTimeMillis());
		return item;
	}

	public void insertMedias(List<ImageItem> items, IFileMoveListener listener) {
		this.listener = listener;
		new MoveAsync(items).execute();
	}

	private class MoveAsync extends AsyncTask<Void, Integer, Integer> {
		List<ImageItem> items;

		MoveAsync(List<ImageItem> items) {
			this.items = items;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			insertMedias(items);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (listener != null)
				listener.onRemoveComplete();
		}

		private void insertMedias(List<ImageItem> items) {
			int count = 0;
			for (ImageItem image : items) {
				// The ValutItem id is the item's 1-based position as text.
				ValutItem item = new ValutItem(String.valueOf(count + 1));
				item = getVFromImage(item, image);
				if (!new File(item.getDestPath()).exists())
					new File(item.getDestPath()).mkdirs();
				File out = new File(item.getDestPath(), item.getFileName());
				File in = new File(item.getRealPath());
				// An existing vault file is never overwritten; the item is reported through
				// onError directly on the worker thread.
				if (!out.exists()) {
					// pathCheck tests the source file, which is deleted once encryption succeeds.
					int res = pathCheck(in);
					switch (res) {
					case 0:
						try {
							// The empty vault file exists before moveInBackGround runs.
							out.createNewFile();
							int response = moveInBackGround(item, new File[] {
									in, out });
							Message msg = new Message();
							msg.arg1 = count;
							msg.obj = item;
							if (response == 0 || response == 1) {
								msg.what = 100;
								msg.arg2 = response;
							} else {
								msg.what = 200;
							}

							mHandler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
							if (listener != null)
								listener.onError("Error During moving:"	+ e.getMessage(), item);
						}
						break;
					case 1:
						if (listener != null)
							listener.onError("Path Not Writable", item);
						break;
					case 2:
						if (listener != null)
							listener.onError("Path Not Mounted", item);
						break;
					default:
						break;
					}
				} else {
					listener.onError("Image Not Exists", item);
				}
				count++;
			}

		}

	}

	/**
	 * Return codes: 0 means stored and original deleted. 1 means stored but the original is still
	 * present. -1 means encryption reported failure. 2 means IOException, 3 any other
	 * exception.
	 */
	private int moveInBackGround(ValutItem item, File[] file) {
		try {
			boolean delResOk = false;
			// The micro-kind thumbnail is stored as PNG at quality 100 and encrypted into
			// thumbPath; when no thumbnail can be made, the video is still encrypted.
			if (item.getFileType().contains("video")) {
				// generate thumbnail
				Bitmap thumb = ThumbnailUtils.createVideoThumbnail(
						file[0].getAbsolutePath(),
						MediaStore.Images.Thumbnails.MICRO_KIND);
				if (thumb != null) {
					File f = new File(item.getThumbPath());
					if (!f.exists())
						f.createNewFile();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					Security.saveEncryptBytes(f.getAbsolutePath(), byteArray);
				}

				delResOk = EncrypterNew.getInstance().encryptCompat(file[0], file[1]);

			} else {
				// Images go to Security with the vault path first and the source path second.
				delResOk = Security.saveEncrypt(file[1].getAbsolutePath(),
						file[0].getAbsolutePath());
			}
			if (delResOk) {
				boolean isdeleted = false;
				// A source that is already gone counts as not deleted and yields 1.
				if (file[0].exists()) {
					if (file[0].delete()) {
						isdeleted = true;
					} else {
						isdeleted = false;
					}
				}
				if (!isdeleted)
					return 1;
				else
					return 0;
			}else {
				return -1;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			return 3;
		}
	}

	public static int pathCheck(File path) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// mounted: usable only if the path can be written
			if (!path.canWrite()) {
				return 1;
			}
			return 0;
		}
		// storage not mounted
		return 2;
	}

	/**
	 * onFileMove and the what 200 onError arrive through mHandler; onRemoveComplete arrives once
	 * from onPostExecute, after every item.
	 */
	public interface IFileMoveListener {

		public void onFileMove(ValutItem item, int index, int res);

		public void onError(String msg, ValutItem item);

		public void onRemoveComplete();

	}

}
