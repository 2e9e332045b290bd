/*
 * Builds the list of launchable apps on a background thread and hands it to a listener, together
 * with the subset flagged as system apps. Only one load runs at a time: initLoading cancels any
 * unfinished earlier task before starting a new one, and destroy cancels without restarting. The
 * background pass marks each entry that appears in the saved application list from
 * AppLockerPreference, skips this app's own package and appends an entry for the system UI
 * package. Progress arrives as a percentage while entries are read, and the result comes back
 * sorted by AppItem's natural order.
 */
package com.zennolix.app.lock.bolo.async;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.zennolix.app.lock.bolo.model.AppItem;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadAppList {

    public static int APP_ALL;
    public static int APP_SYSTEM;
    /**
     * True from API 23 upward (SDK_INT above 22); on those versions the system UI entry is never
     * pre-marked from the saved list.
     */
    private static boolean isMarshmallow = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    /**
     * Holds the single current task; replaced on every initLoading call.
     */
    private static LoadApps _LoadApps;


    /**
     * Both callbacks are called from onProgressUpdate and onPostExecute, so they run on the main
     * thread.
     */
    public static interface IOnAppLoadListener {
        void onLoadComplete(List<AppItem> apps, List<AppItem> systemApps);

        void onProgress(int percentage);
    }

    public static void initLoading(Context context, IOnAppLoadListener appLoadListener) {

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the previous
        // listener is not given a completed list.
        if (_LoadApps != null && _LoadApps.getStatus() != AsyncTask.Status.FINISHED) {
            _LoadApps.cancel(true);
            _LoadApps.apps = null;
            _LoadApps = null;
        }

        _LoadApps = new LoadApps(context, appLoadListener);
        _LoadApps.execute();
    }

    public static void destroy() {
        try {
            // A task that has already finished stays referenced; any exception while cancelling is
            // ignored.
            if (_LoadApps != null && _LoadApps.getStatus() != AsyncTask.Status.FINISHED) {
                _LoadApps.cancel(true);
                _LoadApps.apps = null;
                _LoadApps = null;
            }
        } catch (Exception ex) {
        }
    }

    private static class LoadApps extends AsyncTask<Void, Integer, Void> {
        /**
         * Number of launcher activities, set on the background thread; while it is 0 no progress
         * is reported.
         */
        int length = 0;
        List<AppItem> apps = new ArrayList<AppItem>();
        private final Context context;
        private final IOnAppLoadListener appLoadListener;

        LoadApps(Context context, IOnAppLoadListener appLoadListener) {
            this.context = context;
            this.appLoadListener = appLoadListener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            apps = inbackground();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (length > 0) {
                int done = values[0];
                // Example with 50 activities: index 24 gives 2400/50+1 = 49, index 49 gives 99,
                // and the final call with index 50 gives 101.
                int percent = (done * 100) / length + 1;
                appLoadListener.onProgress(percent);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Collections.sort(apps);

            // Filled after sorting, so system apps keep the sorted order; both lists share the
            // same AppItem objects.
            List<AppItem> systemApps = new ArrayList<>();
            for (AppItem app : apps) {
                if (app._IsSystem.get()) {
                    systemApps.add(app);
                }
            }
            appLoadListener.onLoadComplete(apps, systemApps);
        }

        private List<AppItem> inbackground() {
            List<AppItem> apps = new ArrayList<AppItem>();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // One ResolveInfo per launcher activity, so a package with several launcher activities
            // produces several entries.
            List<ResolveInfo> mApps = context.getPackageManager()
                    .queryIntentActivities(mainIntent, 0);
            boolean includedapps = false;
            String[] list = AppLockerPreference.getInstance(context)
                    .getApplicationList();
            int len = list.length;
            length = mApps.size();
            int i = 0;
            for (i = 0; i < length; i++) {
                ResolveInfo info = mApps.get(i);
                includedapps = false;
                // Linear scan of the saved package names for each activity.
                for (int j = 0; j < len; j++) {
                    if (info.activityInfo.packageName.equals(list[j])) {
                        includedapps = true;
                        break;
                    }
                }
                boolean isSystem = false;
                try {
                    // If the package cannot be found, isSystem stays false and the entry is still
                    // added.
                    ApplicationInfo app = context.getPackageManager().getApplicationInfo(info.activityInfo.packageName, PackageManager.GET_META_DATA);
                    isSystem = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    // Skip this app itself
                    if (app.packageName.equals(context.getPackageName())) {
                        // The continue also skips publishProgress for this index.
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Arguments are label, activity class name, package name, whether the package is
                // in the saved list, checkImportance result and system flag.
                apps.add(new AppItem(info.activityInfo.loadLabel(context.getPackageManager()).toString(),
                        info.activityInfo.name, info.activityInfo.packageName,
                        includedapps, checkImportance(info.activityInfo.packageName), isSystem
                ));
                publishProgress(i);
            }
            // Reset so the system UI flag ignores the last activity's value; on API 23 and above
            // it stays false.
            includedapps = false;
            // The system UI is also offered as an entry; before Marshmallow it may already be locked
            if (!isMarshmallow) {
                for (int j = 0; j < len; j++) {
                    if ("com.android.systemui".equals(list[j])) {
                        includedapps = true;
                        break;
                    }
                }
            }

            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.android.systemui", 0);
                // The system UI entry is always passed true for the importance argument.
                if (Build.VERSION.SDK_INT >= 11)
                    apps.add(new AppItem(info.loadLabel(context.getPackageManager()).toString(),
                            info.name, info.packageName,
                            includedapps, true, (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    ));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Here i equals length, so this is the final progress report.
            publishProgress(i);
            return apps;
        }

        /**
         * True only for these three package names.
         */
        private boolean checkImportance(String packagename) {
            return "com.android.vending".equals(packagename) || "com.android.settings".equals(packagename) || "com.whatsapp".equals(packagename);
        }
    }


}
