/*
 * Fills the themes grid from the list of installed theme packages, plus one extra cell at the end
 * for fetching more themes. Each theme cell loads its preview image by package name and shows a
 * tick when that package equals the "pluginPackage" preference, which defaults to this app's own
 * package. Clicking a cell calls back into ThemesFragment, to open the chosen theme or to offer
 * more themes.
 */
package com.zennolix.app.lock.bolo.fragment.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.ThemesFragment;
import com.zennolix.app.lock.bolo.lazyloader.ThemeImageLoader;
import com.zennolix.app.lock.bolo.model.ThemeItem;

import java.util.List;

public class ThemesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String cPackage;
    private ThemeImageLoader imageLoader;
    private List<ThemeItem> pNames;
    private ThemesFragment fragment;
    private SharedPreferences mPreferences;

    public ThemesAdapter(ThemesFragment fragment, List<ThemeItem> pNames, ThemeImageLoader imageLoader) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        cPackage = mPreferences.getString("pluginPackage", fragment.getActivity().getPackageName());
        this.pNames = pNames;
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
        this.fragment = fragment;
    }

    /**
     * Re-reads the current package and redraws the rows, so the tick moves after the preference
     * changes.
     */
    public void refresh() {
        cPackage = mPreferences.getString("pluginPackage", fragment.getActivity().getPackageName());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra position, equal to pNames.size(), is the "add more" cell; for three themes,
        // positions 0 to 2 are themes and 3 is that cell.
        return pNames.size() + 1;
    }

    @Override
    public ThemeItem getItem(int position) {
        return pNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position reports itself disabled, so the grid does not handle item clicks; the
        // click listeners set on each row in getCustomView do that.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        View row = view;

        // Rows are recycled: a new row gets a ViewHolder stored in its tag, and a reused row gets
        // its holder back from the tag.
        if (row == null) {
            row = inflater.inflate(R.layout.row_theme_items, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // All three views have their visibility set in both branches, because a recycled row may
        // last have shown the other kind of cell.
        if (position < pNames.size()) {
            holder.imgTheme.setVisibility(View.VISIBLE);
            holder.btnAdd.setVisibility(View.INVISIBLE);
            String pName = pNames.get(position)._appPackage;
            if (pName.equals(cPackage)) {
                holder.imgBtnSelect.setVisibility(View.VISIBLE);
            } else {
                holder.imgBtnSelect.setVisibility(View.INVISIBLE);
            }

            // The loader is given the key "large_theme:" plus the package name and the target
            // view.
            imageLoader.DisplayImage("large_theme:" + pName, holder.imgTheme);
        } else {
            holder.imgTheme.setVisibility(View.INVISIBLE);
            holder.btnAdd.setVisibility(View.VISIBLE);
            holder.imgBtnSelect.setVisibility(View.INVISIBLE);
        }

        // Listeners are set again on every bind so that a recycled row uses its current position,
        // not the one it was created for.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < pNames.size()) {
                    fragment.selectItem(position, pNames);
                } else {
                    fragment.addMoreTheme();
                }
            }
        });

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click anywhere on the row runs the same logic as the add button.
                holder.btnAdd.performClick();
            }
        });

        return row;
    }

    private class ViewHolder {
        ImageView imgTheme;
        ImageButton imgBtnSelect;
        View btnAdd;

        public ViewHolder(View v) {
            imgTheme = (ImageView) v.findViewById(R.id.themeIcon);
            imgBtnSelect = (ImageButton) v.findViewById(R.id.themeSelector);
            btnAdd = v.findViewById(R.id.btnAddTheme);
        }


    }

}
