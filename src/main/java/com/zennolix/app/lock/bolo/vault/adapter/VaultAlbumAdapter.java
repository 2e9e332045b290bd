/*
 * List adapter for the vault's own albums, read from DBHelper. Each row shows a thumbnail, the
 * name with its count, and a video marker. The row view is reused through a ViewHolder kept in the
 * view tag. update() replaces the list with a fresh database read and refreshes the list view.
 * Thumbnails whose file exists are loaded with an "ecrypted:" prefix, and missing ones fall back
 * to the app icon.
 */
package com.zennolix.app.lock.bolo.vault.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.vault.dbUtil.DBHelper;
import com.zennolix.app.lock.bolo.vault.fragments.VaultAlbumFragment;
import com.zennolix.app.lock.bolo.vault.manager.VaultImageLoader;
import com.zennolix.app.lock.bolo.vault.model.AlbumItem;

import java.io.File;
import java.util.List;

public class VaultAlbumAdapter extends BaseAdapter {
	private LayoutInflater _Inflater;
	private List<AlbumItem> albumList;
    private VaultImageLoader imageLoader; 

	 public VaultAlbumAdapter(VaultAlbumFragment fragment, VaultImageLoader imageLoader, List<AlbumItem> albumList) {
		 this.imageLoader = imageLoader;
		_Inflater = fragment.getActivity().getLayoutInflater();
		this.albumList = albumList;
	}
	 /**
	  * Runs the database query on the calling thread, then swaps the list and notifies observers.
	  */
	 public void update(final Context c ){
		 this.albumList = new DBHelper(c).getVaultImageAlbum();
		 notifyDataSetChanged();
		 
	 }
	@Override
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
	public boolean isEnabled(int position) { 
		return true;
	}

	@Override
	public View getView(int pos, View row, ViewGroup parent) {
		return getCustomView(pos,row, parent);
	}

	private View getCustomView(final int position, View convertView,
			ViewGroup parent) {

		View row = convertView;
		ViewHolder holder = null;
		// Inflates and caches a holder only for new rows. Recycled rows take theirs from the tag.
		if (row == null) {
			row = _Inflater.inflate(R.layout.v_row_album_item, parent, false);
			holder = new ViewHolder(row);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		AlbumItem item = albumList.get(position);
		String path = albumList.get(position).getAlbumThumb();

		holder.albumName.setText(item.getDisplayName()+"("+albumList.get(position).getCount()+")");
		String prefix="ecrypted:";
		// The marker shows when the album type string contains "video" anywhere. Both branches set
		// visibility on each bind, so recycled rows are corrected.
		if(item.getType().contains("video")) {
			holder.imgTypeVideo.setVisibility(View.VISIBLE);
		}
		else if(!item.getType().contains("video")){
			holder.imgTypeVideo.setVisibility(View.GONE);
		}

		// Checks the thumb path on disk. A deleted or missing file shows the app icon instead of
		// trying to load it.
		File f=new File(path);
		if(f.exists()){
			// Uses the same "ecrypted:" prefix that EncryptedImageDownloader checks for.
			imageLoader.DisplayImage(prefix+path,holder.imgThumb);
		}
		else {
			holder.imgThumb.setImageResource(R.drawable.app_lock_icon);
		}

		return row;
	}

	private class ViewHolder {
		private final ImageView imgThumb, imgTypeVideo;
		private final TextView albumName;

		ViewHolder(View v) {
			imgTypeVideo = (ImageView) v.findViewById(R.id.imgTypeVideo);
			albumName = (TextView) v.findViewById(R.id.itemAlbumName);
			imgThumb = (ImageView) v.findViewById(R.id.itemAlbumThumb);
		}
	}

}
