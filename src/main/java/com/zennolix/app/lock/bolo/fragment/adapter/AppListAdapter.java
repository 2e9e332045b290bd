/*
 * Binds a list of AppItem entries to ro_app_item rows for a list view, reusing recycled rows
 * through a ViewHolder kept in the row's tag. Each bind reads the item's observable fields for
 * label, kind and lock state. The icon is requested from the fragment's image loader by package
 * name, so it appears asynchronously. The adapter keeps the list it was given rather than a copy,
 * so later changes to that list show at the next getCount and getView.
 */
package com.zennolix.app.lock.bolo.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.AppListFagment;
import com.zennolix.app.lock.bolo.model.AppItem;

import java.util.List;

/**
 * One row per app: its icon, label, kind (system or other app) and whether it is locked, shown by
 * the lock icon and the row colour.
 */
public class AppListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AppItem> applications;
    private AppListFagment fragment;

    public AppListAdapter(AppListFagment fragment, List<AppItem> applications) {
        this.fragment = fragment;
        this.applications = applications;
        // Taken from the fragment's activity, so the fragment must be attached when the adapter is
        // built.
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return applications.size();
    }

    @Override
    public AppItem getItem(int position) {
        return applications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an app when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        View row = view;

        // Only a new row is inflated and looked up. A recycled row brings its holder back from the
        // tag.
        if (row == null) {
            row = inflater.inflate(R.layout.ro_app_item, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        AppItem item = getItem(position);
        holder.textName.setText(item._Label.get());
        holder.textCategory.setText(item._IsSystem.get() ? R.string.text_system_app
                : R.string.text_other_app);

        boolean locked = item._Included.get();
        // Both the icon and the background are set on every bind, because a recycled row still
        // shows the previous item's lock state.
        holder.imgLock.setImageResource(locked ? R.drawable.app_lock_icon : R.drawable.unlock_icon);
        row.setBackgroundResource(locked ? R.color.app_list_item_select : R.color.app_list_item_unselect);

        // Shows the cached icon or the placeholder at once. A row recycled before its load ends
        // gets only the image it last asked for.
        fragment.getImageLoader().DisplayImage(item._PackageName.get(), holder.imgIcon);

        return row;
    }

    private class ViewHolder {
        ImageView imgIcon;
        TextView textName;
        TextView textCategory;
        ImageView imgLock;

        public ViewHolder(View v) {
            imgIcon = (ImageView) v.findViewById(R.id.image);
            textName = (TextView) v.findViewById(R.id.row_item_name);
            textCategory = (TextView) v.findViewById(R.id.row_app_cat);
            imgLock = (ImageView) v.findViewById(R.id.check_box);
        }
    }

}
