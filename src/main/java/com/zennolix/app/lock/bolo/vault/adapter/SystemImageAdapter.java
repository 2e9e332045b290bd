package com.zennolix.app.lock.bolo.vault.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.fragments.GalleryMediaFragment;
import com.zennolix.app.lock.bolo.vault.manager.VaultImageLoader;
import com.zennolix.app.lock.bolo.vault.model.ImageItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid adapter for the images or videos of one gallery album, with a selection of items to move
 * into the vault. sdCard marks every item as lying on the SD card.
 */
public class SystemImageAdapter extends BaseAdapter {
	private LayoutInflater _Inflater;
	private IConstants.TYPE type;
	private VaultImageLoader imageLoader;
	private List<ImageItem> items;
	private boolean sdCard;
	private Set<ImageItem> selected = new HashSet<ImageItem>();

	public SystemImageAdapter(GalleryMediaFragment fragment, IConstants.TYPE type,
			VaultImageLoader imageLoader, List<ImageItem> items, boolean sdCard) {
		_Inflater = fragment.getActivity().getLayoutInflater();
		this.type = type;
		this.imageLoader = imageLoader;
		this.items = items;
		this.sdCard = sdCard;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ImageItem getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return items.get(pos).getId();
	}

	/**
	 * Toggles the item at position and redraws its row, if shown in parent.
	 */
	public void changeSelection(AdapterView<?> parent, int position) {
		ImageItem item = items.get(position);
		if (!selected.remove(item)) {
			selected.add(item);
		}
		View row = parent.getChildAt(position - parent.getFirstVisiblePosition());
		if (row != null) {
			showSelection((ViewHolder) row.getTag(), selected.contains(item));
		}
	}

	/**
	 * The selected items in grid order.
	 */
	public List<ImageItem> getSelected() {
		List<ImageItem> list = new ArrayList<ImageItem>();
		for (ImageItem item : items) {
			if (selected.contains(item))
				list.add(item);
		}
		return list;
	}

	public boolean isAllSelected() {
		return selected.size() == items.size();
	}

	/**
	 * Selects every item when select is true, otherwise clears the selection.
	 */
	public void selectAll(boolean select) {
		selected.clear();
		if (select)
			selected.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Removes the item with this media id from the grid and returns it, or null when there is none.
	 */
	public ImageItem remove(long id) {
		for (ImageItem item : items) {
			if (item.getId() == id) {
				items.remove(item);
				selected.remove(item);
				notifyDataSetChanged();
				return item;
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			row = _Inflater.inflate(R.layout.v_row_image_item, parent, false);
			holder = new ViewHolder(row);
			// type and sdCard are fixed for the adapter's lifetime, so they are set once per row.
			holder.imgTypeVideo.setVisibility(type == IConstants.TYPE.VIDEO ? View.VISIBLE : View.GONE);
			holder.imgSdCard.setVisibility(sdCard ? View.VISIBLE : View.GONE);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		ImageItem item = items.get(position);
		showSelection(holder, selected.contains(item));
		if (type == IConstants.TYPE.IMAGE)
			imageLoader.DisplayImage(item.getPath(), holder.imgThumb);
		else
			imageLoader.DisplayImage("video:" + item.getPath(), holder.imgThumb);
		return row;
	}

	private void showSelection(ViewHolder holder, boolean isSelected) {
		holder.imgCheck.setImageResource(isSelected ? R.drawable.v_check_icon : R.drawable.v_uncheck_icon);
		holder.selectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
	}

	private class ViewHolder {
		private final ImageView imgThumb, imgTypeVideo, imgSdCard, imgCheck;
		private final View selectedView;

		ViewHolder(View v) {
			imgThumb = (ImageView) v.findViewById(R.id.itemAlbumThumb);
			imgTypeVideo = (ImageView) v.findViewById(R.id.imgTypeVideo);
			imgSdCard = (ImageView) v.findViewById(R.id.imgSdCardType);
			imgCheck = (ImageView) v.findViewById(R.id.itemCheck);
			selectedView = v.findViewById(R.id.selected_view);
		}
	}

}
