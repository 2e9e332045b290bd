/*
 * Lists the installed theme packages in a grid and lets the user open one or go looking for more.
 * An AsyncTask asks the package manager for activities that answer ACTION_PICK_RESPLUGIN, builds a
 * ThemeItem per app, adds a "Default" entry for this app and hands the list to ThemesAdapter. The
 * adapter calls back into selectItem, which pushes a detail fragment onto the back stack, or into
 * addMoreTheme, which asks before opening the store listing. refresh lets callers redraw which
 * theme is marked as current after it has changed.
 */
package com.zennolix.app.lock.bolo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.adsManager.AdvManager;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import com.zennolix.app.lock.bolo.fragment.adapter.ThemesAdapter;
import com.zennolix.app.lock.bolo.lazyloader.ThemeImageLoader;
import com.zennolix.app.lock.bolo.model.ThemeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThemesFragment extends Fragment {

    private ThemeImageLoader imageLoader;
    private ThemesAdapter adapter;
    private GridView gridView;
    private View loadingView;
    private static final String ACTION_PICK_RESPLUGIN = "com.zennolix.bolo.THEMES";

    /**
     * Kept so onDestroy can cancel a query that is still running.
     */
    private LoadThemes loadThems;

    @Override
    public void onDestroy() {
        Crouton.cancelAllCroutons();
        // cancel(true) means onPostExecute is not run, so the task never touches the grid or
        // loading view of a fragment that is being destroyed.
        if (loadThems != null && loadThems.getStatus() != AsyncTask.Status.FINISHED) {
            loadThems.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_external_theme, container, false);

        imageLoader = new ThemeImageLoader(getActivity(), R.drawable.passcode_style);
        gridView = (GridView) rootView.findViewById(R.id.gridThemes);
        loadingView = rootView.findViewById(R.id.relLoading);
        loadingView.setVisibility(View.VISIBLE);

        loadThems = new LoadThemes();
        loadThems.execute();

        // A failure while sending this broadcast is ignored, so it cannot stop the view from being
        // created.
        try {
            Intent in = new Intent("com.zennolix.bolo.ACTION_DISABLE_THEME_LAUNCHER");
            getActivity().sendBroadcast(in);
        } catch (Exception e) {
        }

        return rootView;
    }

    /**
     * The detail fragment is added over the container instead of replacing it, and the back-stack
     * entry lets Back return to this grid.
     */
    public void selectItem(int position, List<ThemeItem> result) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, EThemeSelectFragment.getInstance(result, position), "externalThemesView")
                .addToBackStack("externalThemes")
                .commit();
    }

    public void addMoreTheme() {
        new AlertDialog.Builder(getActivity())
                .setTitle("More themes on Play Store")
                .setMessage("Can we redirect you to play store to install new themes?")
                .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AdvManager.showMoreOurApps();
                    }
                })
                .setNegativeButton("Nope", null)
                .create().show();
    }

    private class LoadThemes extends AsyncTask<Void, Integer, List<ThemeItem>> {

        /**
         * Taken while the fragment is attached: the query may still run after it has left.
         */
        private final Context context = getActivity().getApplicationContext();

        @Override
        protected List<ThemeItem> doInBackground(Void... params) {
            return getList();
        }

        @Override
        protected void onPostExecute(List<ThemeItem> result) {
            super.onPostExecute(result);
            // getList always appends the Default entry, so after a normal run the list is never
            // empty and the loading view is always hidden.
            if (result != null && result.size() != 0) {
                loadingView.setVisibility(View.GONE);
                adapter = new ThemesAdapter(ThemesFragment.this, result, imageLoader);
                gridView.setAdapter(adapter);
            }
        }

        private List<ThemeItem> getList() {
            List<ThemeItem> pckgAppsList = new ArrayList<>();

            PackageManager packageManager = context.getPackageManager();
            Intent baseIntent = new Intent(ACTION_PICK_RESPLUGIN);
            List<ResolveInfo> list = packageManager.queryIntentActivities(baseIntent, PackageManager.GET_RESOLVED_FILTER);

            for (ResolveInfo res : list) {
                ThemeItem item = new ThemeItem();
                ApplicationInfo pInfo = null;

                try {
                    pInfo = res.activityInfo.applicationInfo;
                    item._appPackage = pInfo.packageName;
                    item._appName = pInfo.loadLabel(packageManager).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                // This app's own package is skipped here because the Default entry added below
                // stands for it, which keeps it from appearing twice.
                if (pInfo != null && !item._appPackage.equals(context.getPackageName())) {
                    pckgAppsList.add(item);
                }
            }

            ThemeItem item = new ThemeItem();
            item._appName = "Default";
            item._appPackage = context.getPackageName();
            pckgAppsList.add(item);

            // The Default entry is added last so that reversing puts it first: query results A, B
            // give [A, B, Default], which becomes [Default, B, A].
            Collections.reverse(pckgAppsList);

            return pckgAppsList;
        }
    }

    /**
     * If the task has not finished yet, adapter is still null; the resulting exception is caught
     * and printed and nothing is redrawn.
     */
    public void refresh() {
        try {
            adapter.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
