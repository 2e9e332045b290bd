/*
 * Loads album or media lists off the UI thread and hands the result to an ILoadItemListener on the
 * UI thread. The MediaType picks the source. Vault albums and vault media come from DBHelper.
 * Gallery albums and media come from GalleryImageLoader or GalleryVideoLoader, chosen by TYPE. The
 * media cases take the album id from the first argument passed to execute().
 */
package com.zennolix.app.lock.bolo.vault;

import android.content.Context;
import android.os.AsyncTask;

import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.dbUtil.DBHelper;
import com.zennolix.app.lock.bolo.vault.manager.GalleryImageLoader;
import com.zennolix.app.lock.bolo.vault.manager.GalleryVideoLoader;

import java.util.List;

public class LoadAlbumAsync extends AsyncTask<Long, Integer, List<?>> {
    private final Context context;
    private final ILoadItemListener listener;
    private final IConstants.MediaType mediaType;
    /**
     * Only the four-argument constructor sets this. With the three-argument constructor it stays
     * null, so the gallery branches match neither TYPE and produce null.
     */
    private IConstants.TYPE type;

    public LoadAlbumAsync(final Context context, final ILoadItemListener listener, final IConstants.MediaType mediaType) {
        this.context = context;
        this.listener = listener;
        this.mediaType = mediaType;
    }

    public LoadAlbumAsync(Context context, ILoadItemListener listener, IConstants.MediaType mediaType, IConstants.TYPE type) {
        this.context = context;
        this.listener = listener;
        this.mediaType = mediaType;
        this.type = type;
    }

    @Override
    protected List<?> doInBackground(Long... params) {
        List<?> items = null;
        if (mediaType == IConstants.MediaType.VAULT_ALBUM) {
            items = new DBHelper(context).getVaultImageAlbum();
        } else if (mediaType == IConstants.MediaType.VAULT_MEDIA) {
            // Media cases need execute(albumId). Calling execute() with no arguments makes
            // params[0] throw ArrayIndexOutOfBoundsException.
            items = new DBHelper(context).getVaultImageByAlbumId(params[0]);
        } else if (mediaType == IConstants.MediaType.GALLERY_ALBUM) {
            if (type == IConstants.TYPE.IMAGE) {
                GalleryImageLoader loader = GalleryImageLoader.init(context);
                items = loader.getAlbum();
            }else if (type == IConstants.TYPE.VIDEO) {
                GalleryVideoLoader loader = GalleryVideoLoader.init(context);
                items = loader.getAlbum();
            }


        } else if (mediaType == IConstants.MediaType.GALLERY_MEDIA) {

            if (type == IConstants.TYPE.IMAGE) {
                GalleryImageLoader loader = GalleryImageLoader.init(context);
                items = loader.getGalleryPhotosByAlbubId(params[0]);
            } else if (type == IConstants.TYPE.VIDEO) {
                GalleryVideoLoader loader = GalleryVideoLoader.init(context);
                items = loader.getGalleryVideosByAlbubId(params[0]);
            }
        }

        // This is null when no branch matches, and the listener still receives that null.
        return items;

    }

    @Override
    protected void onPostExecute(final List<?> result) {
        super.onPostExecute(result);

        // Any exception thrown by onLoad is printed and swallowed here, on the UI thread.
        try {
            listener.onLoad(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
