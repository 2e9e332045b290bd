package com.zennolix.app.lock.bolo.vault.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.vault.fragments.VaultMediaFragment;
import com.zennolix.app.lock.bolo.vault.manager.VaultImageLoader;
import com.zennolix.app.lock.bolo.vault.model.ValutItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for the items of one vault album. Thumbnails are read through the "ecrypted:"
 * prefix. In edit mode every row shows its check mark; the selection is kept on the items.
 */
public class VaultMediaAdapter extends BaseAdapter {
	private LayoutInflater _Inflater;
	private VaultImageLoader imageLoader;
	private List<ValutItem> items;
	private boolean editable = false;

	public VaultMediaAdapter(VaultMediaFragment fragment, VaultImageLoader imageLoader, List<ValutItem> items) {
		_Inflater = fragment.getActivity().getLayoutInflater();
		this.imageLoader = imageLoader;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ValutItem getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return items.get(pos).getMediaId();
	}

	public List<ValutItem> getAllData() {
		return items;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Switches edit mode; either way the selection starts empty.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		for (ValutItem item : items) {
			item.setSelected(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Selects the item at position for an action on it. Outside edit mode it becomes the only
	 * selected item.
	 */
	public void setSelectedItem(int position) {
		if (!editable) {
			for (ValutItem item : items) {
				item.setSelected(false);
			}
		}
		items.get(position).setSelected(true);
		notifyDataSetChanged();
	}

	/**
	 * Toggles the item at position and redraws its row, if shown in parent.
	 */
	public void changeSelection(AdapterView<?> parent, int position) {
		ValutItem item = items.get(position);
		item.setSelected(!item.isSelected());
		View row = parent.getChildAt(position - parent.getFirstVisiblePosition());
		if (row != null) {
			showSelection((ViewHolder) row.getTag(), item.isSelected());
		}
	}

	/**
	 * The selected items in grid order.
	 */
	public List<ValutItem> getSelected() {
		List<ValutItem> list = new ArrayList<ValutItem>();
		for (ValutItem item : items) {
			if (item.isSelected())
				list.add(item);
		}
		return list;
	}

	public boolean isAllSelected() {
		return getSelected().size() == items.size();
	}

	/**
	 * Selects every item when select is true, otherwise clears the selection.
	 */
	public void selectAll(boolean select) {
		for (ValutItem item : items) {
			item.setSelected(select);
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes the item with this media id from the grid.
	 */
	public void remove(long mediaId) {
		for (ValutItem item : items) {
			if (item.getMediaId() == mediaId) {
				items.remove(item);
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			row = _Inflater.inflate(R.layout.v_row_v_image_item, parent, false);
			holder = new ViewHolder(row);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		ValutItem item = items.get(position);
		holder.imgTypeVideo.setVisibility(item.getFileType().contains("video") ? View.VISIBLE : View.GONE);
		showSelection(holder, item.isSelected());
		imageLoader.DisplayImage("ecrypted:" + item.getThumbPath(), holder.imgThumb);
		return row;
	}

	private void showSelection(ViewHolder holder, boolean isSelected) {
		holder.imgCheck.setVisibility(editable ? View.VISIBLE : View.GONE);
		holder.imgCheck.setImageResource(isSelected ? R.drawable.v_check_icon : R.drawable.v_uncheck_icon);
		holder.selectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
	}

	private class ViewHolder {
		private final ImageView imgThumb, imgTypeVideo, imgCheck;
		private final View selectedView;

		ViewHolder(View v) {
			imgThumb = (ImageView) v.findViewById(R.id.itemAlbumThumb);
			imgTypeVideo = (ImageView) v.findViewById(R.id.imgTypeVideo);
			imgCheck = (ImageView) v.findViewById(R.id.itemCheck);
			selectedView = v.findViewById(R.id.selected_view);
		}
	}

}
