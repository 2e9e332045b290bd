/*
 * Restores vault files to their original gallery paths, or only deletes them, on a background
 * AsyncTask and reports each item to one IFileRemoveListener. removeMedia stores the listener and
 * the delete-only flag in fields of the singleton, then starts MoveAsync, which walks the list in
 * order. For each ValutItem it rebuilds an ImageItem, checks the vault file with pathCheck, and
 * either deletes the file or lets moveInBackGround decrypt or copy it back. Per-item results
 * travel through mHandler as Message codes, and onRemoveComplete fires from onPostExecute after
 * the whole list. Because the listener and flag are shared fields, a second removeMedia call
 * before a task finishes changes them for that task too.
 */
package com.zennolix.app.lock.bolo.vault.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.common.StorageUtils;
import com.zennolix.app.lock.bolo.vault.model.AlbumItem;
import com.zennolix.app.lock.bolo.vault.model.ImageItem;
import com.zennolix.app.lock.bolo.vault.model.ValutItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DeleteValutUtils {

	private static DeleteValutUtils _instance;
	private IFileRemoveListener removeListener;
	private boolean isDeleteOnly = false;
	/**
	 * Runs on the thread that created the singleton. A what of 2 means the vault file was missing.
	 * Every other what is passed to onFileRemove as the result code, with arg1 as the item's
	 * position: 100 done, 400 failed, 300 restored into the app folder, 200 or 500 original path
	 * occupied with the vault copy deleted or kept, and 900 deleted while a file at the original
	 * path is on removable storage.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				removeListener.onError("NOTFOUND", (ImageItem) msg.obj);
			} else {
				removeListener.onFileRemove((ImageItem) msg.obj, msg.arg1,
						msg.what);
			}
		};
	};
	/**
	 * AppLockVault folder under external storage, created in the constructor; on KitKat and later
	 * it is the fallback restore root.
	 */
	private File extenal;

	public static DeleteValutUtils getInstance(Context context) {
		if (_instance == null) {
			_instance = new DeleteValutUtils(context);
		}
		return _instance;
	}

	private DeleteValutUtils(Context context) {
		extenal = new File(StorageUtils.getExternalStorageDir(context)
				+ "/AppLockVault/");
		if (!extenal.exists())
			extenal.mkdirs();

	}

	public void removeMedia(List<ValutItem> items,
			IFileRemoveListener listener, boolean isDelete) {
		this.removeListener = listener;
		this.isDeleteOnly = isDelete;
		new MoveAsync(items).execute();
	}

	private class MoveAsync extends AsyncTask<Void, Integer, Integer> {
		List<ValutItem> items;

		MoveAsync(List<ValutItem> items) {
			this.items = items;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			removeMedias(items);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (removeListener != null)
				removeListener.onRemoveComplete();
		}

		private void removeMedias(List<ValutItem> items) {
			int count = 0;
			for (ValutItem item : items) {
				ImageItem image = getImgFromVault(item);
				File in = new File(item.getDestPath(), item.getFileName());
				// A missing vault file is reported with what 2 and skipped; the count++ here
				// stands in for the one at the end of the loop.
				if (!in.exists()) {
					count++;
					Message msg = new Message();
					msg.obj = image;
					msg.what = 2;
					mHandler.sendMessage(msg);
					continue;
				}
				// The target is the original location taken from realPath, so its parent folder is
				// recreated if it no longer exists.
				String parent = new File(image.getPath()).getParentFile()
						.getAbsolutePath();
				String fName = new File(image.getPath()).getName();
				if (!new File(parent).exists())
					new File(parent).mkdirs();
				File out = new File(parent, fName);

				if (isDeleteOnly && in.exists()) {
					int res = pathCheck(in);
					if (res == 0) {
						boolean isdeleted = doDelete(in);
						Message msg = new Message();
						msg.arg1 = count;
						msg.obj = image;
						if(isdeleted)
							msg.what = 100;
						else
							msg.what = 400;

						// On KitKat and later, 900 overrides both 100 and 400 when a file at the
						// original path exists on removable storage.
						if(IConstants.API >= Build.VERSION_CODES.KITKAT) {
							if(out.exists()) {
								boolean ifOnSd = StorageUtils.isFileOnRemovableStorage(out);
								if(ifOnSd) {
									msg.what = 900;
								}
							}
						}
						mHandler.sendMessage(msg);
					} else {
						// These onError calls run on the worker thread, not through mHandler.
						if (removeListener != null)
							removeListener.onError("Error During deleting",
									image);
					}
					count++;
					continue;
				}

				// The original path is already taken, so nothing is written there; the listener
				// receives both onFileRemove and this onError for the same item.
				if (out.exists()) {
					Message msg = new Message();
					msg.arg1 = count;
					msg.obj = image;
					msg.what = 200;
					if (in.exists() && in.delete()) {
						msg.what = 200;
					} else {
						msg.what = 500;
					}
					mHandler.sendMessage(msg);
					if (removeListener != null)
						removeListener.onError("Image Already Exists", image);
				} else {
					int res = pathCheck(in);
					switch (res) {
					case 0:
						int code = 100;
						boolean isWritable = false;
						try {
							// createNewFile returns false when the file already exists or cannot
							// be made; an exception also leaves isWritable false.
							isWritable = out.createNewFile();
						} catch (Exception e) {

						}
						try {

							if (IConstants.API >= Build.VERSION_CODES.KITKAT) {

								if (!isWritable) {
									// original location not writable: restore into the app folder instead
									String type = "image";
									// The folder is chosen by substring match, so a type such as
									// video/mp4 restores to AppLockVault/video/<name> and any
									// other type to AppLockVault/image/<name>.
									if (item.getFileType().contains("video"))
										type = "video";
									parent = extenal.getAbsolutePath()
											+ "/"
											+ type;

									if (!new File(parent).exists()) {
										new File(parent).mkdirs();
									}
									out = new File(parent, fName);
									code = 300;
									out.createNewFile();
									image.setParentPath(out.getAbsolutePath());
								}
							}
							// The thumbnail path goes along as the third file so that a video's
							// thumbnail is removed in the same step.
							int response = moveInBackGround(item.getFileType(),
									new File[] { in, out,
											new File(item.getThumbPath()) });
							Message msg = new Message();
							msg.arg1 = count;
							msg.obj = image;
							// Only 0 counts as success and yields 100, or 300 after the fallback;
							// -1, 1 and 2 all map to 400.
							if (response == 0)
								msg.what = code;
							else {
								// the empty or partial file made at the original place goes
								out.delete();
								msg.what = 400;
							}

							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							if (removeListener != null)
								removeListener.onError("Error During moving:"
										+ e.getMessage(), image);
						}
						break;
					case 1:
						if (removeListener != null)
							removeListener.onError("Path Not Writable", image);
						break;
					case 2:
						if (removeListener != null)
							removeListener.onError("Path Not Mounted", image);
						break;
					default:
						break;
					}
				}
				count++;
			}

		}

	}

	/**
	 * Rebuilds an ImageItem from the vault record: its path is the original location, and its
	 * album carries the vault's album id, name and thumbnail path.
	 */
	private ImageItem getImgFromVault(ValutItem item) {
		ImageItem image = new ImageItem();
		image.setId(item.getMediaId());
		image.setPath(item.getRealPath());
		image.setType(item.getFileType());
		AlbumItem album = new AlbumItem();
		album.setId(item.getAlbumId());
		album.setDisplayName(item.getAlbmName());
		album.setAlbumThumb(item.getThumbPath());
		image.setItem(album);
		return image;
	}

	/**
	 * Returns true only when the file existed and File.delete succeeded; a missing file or an
	 * exception gives false.
	 */
	private boolean doDelete(File in) {
		boolean delResOk = false;
		try {
			if (in.exists()) {
				if (in.delete()) {
					delResOk = true;
				} else {
					delResOk = false;
				}
			}

		} catch (Exception e) {
		}
		return delResOk;
	}

	/**
	 * Returns 0 when decryption or the copy reports success, -1 when it reports failure, 1 for
	 * IOException, 2 for anything else. The vault file is deleted only on success. A video's
	 * thumbnail is deleted whatever the outcome.
	 */
	private int moveInBackGround(String type, File[] file) {
		try {
			boolean delResOk = false;
			if (type.contains("video")) {
				// Videos try EncrypterNew first and fall back to a plain stream copy when it
				// returns false.
				delResOk = EncrypterNew.getInstance().decrypt(file[0], file[1]);
				if (!delResOk) {
					delResOk = LazyUtils.CopyStream(new FileInputStream(
							file[0]), new FileOutputStream(file[1]));
				}
				try {
					if (file.length == 3) {
						if (file[2].exists())
							file[2].delete();
					}

				} catch (Exception e) {
				}

			} else {
				delResOk = Security.saveDecrypt(file[1].getAbsolutePath(),
						file[0].getAbsolutePath());
			}
			if (delResOk) {
				if (file[0].exists())
					file[0].delete();
			} else {
				return -1;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		} catch (Exception e) {
			return 2;
		}
		return 0;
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

	public interface IFileRemoveListener {

		public void onFileRemove(ImageItem item, int index, int result);

		public void onError(String msg, ImageItem item);

		public void onRemoveComplete();

	}

}
