/*
 * List adapter for device gallery albums. Each row shows the album thumbnail, the name with its
 * item count, and an SD-card badge. Rows are inflated once and then reused through a ViewHolder
 * kept in the view tag. The TYPE given at construction applies to the whole list: for IMAGE the
 * video marker is hidden and the thumb path is passed as is, and for VIDEO the path gets a
 * "video:" prefix before going to VaultImageLoader.
 */
package com.zennolix.app.lock.bolo.vault.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.fragments.GalleryAlbumFragment;
import com.zennolix.app.lock.bolo.vault.manager.VaultImageLoader;
import com.zennolix.app.lock.bolo.vault.model.AlbumItem;

import java.util.List;

public class SystemAlbumAdapter extends BaseAdapter {

	/**
	 * The fragment must already be attached, because its activity supplies the inflater.
	 */
	public SystemAlbumAdapter(GalleryAlbumFragment fragment, IConstants.TYPE type,
			VaultImageLoader imageLoader, List<AlbumItem> albumList) {
		
		_Inflater = fragment.getActivity().getLayoutInflater();
		this.imageLoader = imageLoader;
		this.type = type;
		this.albumList = albumList;
	}
	private LayoutInflater _Inflater;
	private IConstants.TYPE type;
	private List<AlbumItem> albumList;
    private VaultImageLoader imageLoader; 
    
	public int getCount() {
		return albumList.size();
	}

	@Override
	public AlbumItem getItem(int pos) {
		return albumList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return albumList.get(pos).getId();
	}

	@Override
	public View getView(int pos, View row, ViewGroup parent) {
		return getCustomView(pos,row, parent);
	}

	private View getCustomView(final int position, View convertView,
			ViewGroup parent) {

		View row = convertView;
		ViewHolder holder = null;
		// Inflates and caches a holder only for new rows. Recycled rows reuse the holder stored in
		// the tag.
		if (row == null) {
			row = _Inflater.inflate(R.layout.v_row_album_item, parent, false);
			holder = new ViewHolder(row);
			// This is set only on inflation. Type is fixed for the adapter, so recycled rows keep
			// the right visibility.
			if (type == IConstants.TYPE.IMAGE)
				holder.imgTypeVideo.setVisibility(View.GONE);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		AlbumItem item = albumList.get(position);
		// Set on every bind because recycled rows may still show the previous album's badge state.
		if (item.isSdCard()) {
			holder.imgSdAlbum.setVisibility(View.VISIBLE);
		} else {
			holder.imgSdAlbum.setVisibility(View.GONE);
		}
		// For example, an album named "Camera" with 12 items shows "Camera(12)".
		holder.albumName.setText(item.getDisplayName()+"("+item.getCount()+")");
		// The thumb path goes to VaultImageLoader as is for images. For videos it gets a "video:"
		// prefix.
		if (type == IConstants.TYPE.IMAGE)
			imageLoader.DisplayImage(item.getAlbumThumb(),holder.imgThumb);
		else
			imageLoader.DisplayImage("video:"+item.getAlbumThumb(),holder.imgThumb);

		return row;
	}

	private class ViewHolder {
		private final ImageView imgThumb, imgTypeVideo,imgSdAlbum;
		private final TextView albumName;

		ViewHolder(View v) {
			imgTypeVideo = (ImageView) v.findViewById(R.id.imgTypeVideo);
			albumName = (TextView) v.findViewById(R.id.itemAlbumName);
			imgThumb = (ImageView) v.findViewById(R.id.itemAlbumThumb);
			imgSdAlbum = (ImageView) v.findViewById(R.id.imgSdCardType);
		}
	}
	
}
