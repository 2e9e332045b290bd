/*
 * Shows one list of apps and lets a tap add an app to the locked set or remove it. getInstance
 * hands in the list, which is the parent AppLockFragment's own list object, and a page index. A
 * tap flips the item's _Included flag and redraws the list. saveToPreference then writes the
 * included packages of the parent's full list to AppLockerPreference, and a confirmation message
 * is shown. The parent calls onPageShow when a pager page is selected, so the page that comes into
 * view redraws.
 */
package com.zennolix.app.lock.bolo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.zennolix.app.lock.bolo.fragment.adapter.AppListAdapter;
import com.zennolix.app.lock.bolo.lazyloader.AppImageLoader;
import com.zennolix.app.lock.bolo.model.AppItem;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.zennolix.app.lock.bolo.widget.IndexableListView;

import java.util.ArrayList;
import java.util.List;

public class AppListFagment extends Fragment implements AppLockFragment.IPageOnHideShow {

    private IndexableListView mlisListView;
    private AppListAdapter mAdapter;
    private List<AppItem> applications;
    private AppImageLoader imageLoader;
    /**
     * Pager position of this page, compared with the index passed to onPageShow.
     */
    private int myIndex = 0;


    public AppImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public void onLowMemory() {

        // The loader exists only after onCreateView, so a low-memory call before that skips the
        // cache clear.
        if (imageLoader != null) {
            imageLoader.clearCache();

        }

        super.onLowMemory();
    }


    ;

    /**
     * The list is kept by reference, not copied, so the parent's later clear and addAll on it show
     * here.
     */
    public static AppListFagment getInstance(List<AppItem> appItems, int index) {
        AppListFagment fagment = new AppListFagment();
        fagment.applications = appItems;
        fagment.myIndex = index;
        return fagment;
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View roView = inflater
                .inflate(R.layout.fragment_list, container, false);

        imageLoader = new AppImageLoader(getActivity(), R.drawable.bolo_lock);

        mlisListView = (IndexableListView) roView.findViewById(R.id.listview);
        mAdapter = new AppListAdapter(this, applications);
        mlisListView.setAdapter(mAdapter);
        mlisListView.setFastScrollEnabled(true);
        mlisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {

                AppItem item = mAdapter.getItem(position);
                // Read before the toggle below, so it gives the state after the tap: an app not
                // yet included gives isAdded true and the added message.
                boolean isAdded = !item._Included.get();

                // Every entry with the tapped package name is toggled, not just the tapped item,
                // so duplicates of one package stay in step.
                for (AppItem app : applications) {
                    if (app._PackageName.get().equals(item._PackageName.get()))
                        app._Included.toggle();
                }

                int msg = isAdded ? R.string.msg_info_app_added
                        : R.string.msg_info_app_removed;

                mAdapter.notifyDataSetChanged();
                saveToPreference();

                String appLabel = item._Label.get();
                // These two system packages get a fixed readable label in the message in place of
                // their own label.
                if (item._PackageName.get().equals("com.android.packageinstaller"))
                    appLabel = "Install/Uninstall";
                else if (item._PackageName.get().equals("com.android.systemui"))
                    appLabel = "Recent Apps(beta)";

                MainActivity.showMessage(
                        getString(msg, appLabel), Style.CONFIRM);
            }
        });
        return roView;
    }

    public void saveToPreference() {
        ArrayList<String> list = new ArrayList<String>();
        // The whole list, not this page's: the system page holds only part of it.
        for (AppItem app : ((AppLockFragment) getParentFragment()).applications) {
            if (app._Included.get())
                list.add(app._PackageName.get());
        }
        AppLockerPreference.getInstance(getActivity()).saveApplicationList(list.toArray(new String[0]));
    }

    // IPageOnHideShow
    @Override
    public void onPageShow(int index) {
        // Each page gets every selection call; only the page whose index matches redraws, and only
        // once onCreateView has made its adapter.
        if (myIndex == index && mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

}
