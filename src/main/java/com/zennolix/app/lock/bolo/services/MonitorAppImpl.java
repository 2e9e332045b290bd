/*
 * Watches which app is in front and starts LockService, with the package and activity name, when a
 * package from the saved locked list comes forward. It stops LockService when any other package
 * comes forward. Polling runs on a repeating elapsed-realtime alarm that starts AppLockService,
 * and on API 22+ also on delayed MonitorHandler messages. A receiver registered in onCreate feeds
 * unlock results, screen on/off, list changes and relock-timeout changes into fields that check
 * and onActivityStarting read. When an app that passed the lock is closed 30 minutes or more after
 * the last ad, with a network up, LockSubService is started. onCreate must run before any other
 * instance method, because it sets the context, preferences and managers.
 */
package com.zennolix.app.lock.bolo.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressLint("NewApi")
public class MonitorAppImpl implements IMonitorApp {
    private static final boolean _DEBUG = false;

    private Context mContext;
    private ActivityManager mActivityManager;
    private static MonitorAppImpl _instance;
    private PendingIntent mPendingIntent;
    private AlarmManager mAlarmManager;
    /**
     * Held by setAlarm and removeAlarm so that last_time and the alarm registration change
     * together; being static, it is a single lock shared by all callers.
     */
    public static final Object mAlarmLock = new Object();
    private PackageManager mPackageManager;
    private Handler handler;
    /**
     * Relock timeout in minutes, or -1 when unset. Values 1 to 30 remove an unlocked package after
     * that many minutes. Values above 300 keep it until screen off. Values 31 to 300 add no entry.
     */
    private int mRelockTimeout;
    private SharedPreferences mPreferences;
    /**
     * Packages that passed the lock and may reopen without being locked, each mapped to the
     * runnable that removes it; a positive mRelockTimeout is required for the skip to apply.
     */
    private Hashtable<String, Runnable> tempAllowedPackages = new Hashtable<String, Runnable>();
    /**
     * The last package that passed the lock. check only looks for a closing app while this is set,
     * and onAppClosing clears it for non-system apps.
     */
    private String lastClosedPName = null;
    /**
     * Wall-clock time of the last ACTION_UPDATE_TIME, persisted as ssTime so the 30-minute gap
     * survives a restart; 0 when none was recorded.
     */
    private long lastTime = 0;
    private List<String> apps = new ArrayList<String>();
    /**
     * Interval of the alarm currently set, in ms, or 0 when cancelled; setAlarm compares against
     * it to avoid re-arming the same schedule.
     */
    private long last_time = 0;
    private boolean isEnabled = true;
    /**
     * Calls to check since the last System.gc request.
     */
    private int count = 0;
    private String[] startName;
    /**
     * API 21+ switches to the usage-stats and app-ops lookups; API 22+ additionally drives the
     * handler loop.
     */
    private static boolean isLollipop = Build.VERSION.SDK_INT >= 21;
    private static boolean isLollipop_LR = Build.VERSION.SDK_INT >= 22;
    private AppOpsManager appOpsManager;
    /**
     * Package treated as already allowed in front: seeing it again stops LockService rather than
     * locking. It is cleared on screen off and when no foreground package is found.
     */
    private String lastRunningPackage;
    private MonitorHandler monitorHandler;
    private BroadcastReceiver bReceiver;
    private AppOpsManager.OnOpChangedListener opChangedListener;
    private long difference;
    /**
     * 30 minutes in ms (1,800,000), the least time since the last ad before a closed app is passed
     * to onAppClosing.
     */
    static final long DIFFERENCE = 30 * 60 * 1000;

    private MonitorAppImpl() {
    }

    /**
     * Lazily creates and returns the single shared instance; onCreate must still be called on it
     * before the monitor works.
     */
    public static MonitorAppImpl getInst() {
        if (_instance == null) {
            _instance = new MonitorAppImpl();
        }
        return _instance;
    }

    @Override
    public void onStart() {
        if (isEnabled) {
            check();
            startHanlder();
        } else {
            removeAlarm();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate's registrations; the app-ops listener exists only on API 21+, hence the
        // null check.
        removeAlarm();
        mContext.unregisterReceiver(bReceiver);
        if (opChangedListener != null)
            appOpsManager.stopWatchingMode(opChangedListener);
    }

    @Override
    public void onCreate(Context context) {
        // Order matters: preferences are read before initApps and the relock value,
        // mPackageManager is set before initL checks permission, and mActivityManager before
        // getActivePackage uses it.
        mContext = context;
        handler = new Handler();
        mPreferences = mContext.getSharedPreferences("AppLockService", Context.MODE_PRIVATE);
        isEnabled = mPreferences.getBoolean("enable", true);
        lastTime = mPreferences.getLong("ssTime", 0);
        initApps();
        mRelockTimeout = mPreferences.getInt("relock", -1);
        Intent intent = new Intent(mContext, AppLockService.class);
        // PendingIntent that starts AppLockService each time the repeating alarm fires.
        mPendingIntent = PendingIntent.getService(mContext, 0, intent, 0);
        mAlarmManager = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        mPackageManager = mContext.getPackageManager();
        initL();
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Seeding the running package keeps the app already in front from being locked on the
        // first tick.
        lastRunningPackage = getActivePackage();
        bReceiver = new BroadcastReceiver() {
            @Override
            public synchronized void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) return;

                // Unlock result: the package becomes both the running package and the last closed
                // one, so it is not locked again at once and check can later detect it closing.
                if (intent != null && "com.zennolix.app.lock.bolo.applicationpassedtest".equals(intent.getAction())) {
                    if (!intent.hasExtra("com.zennolix.app.lock.bolo.extra.package.name"))
                        return;
                    String packagename = intent.getStringExtra("com.zennolix.app.lock.bolo.extra.package.name");
                    // Example: relock 5 posts a 300,000 ms timer that removes the package; an
                    // earlier timer for the same package is cancelled first, so only the latest
                    // unlock counts.
                    if (mRelockTimeout > 0 && mRelockTimeout <= 30) {
                        if (tempAllowedPackages.containsKey(packagename)) {
                            Runnable runnable = tempAllowedPackages
                                    .get(packagename);
                            handler.removeCallbacks(runnable);
                        }
                        Runnable runnable = new RemoveFromTempRunnable(packagename);
                        tempAllowedPackages.put(packagename, runnable);
                        handler.postDelayed(runnable, (mRelockTimeout * 1000 * 60));
                    }
                    // Timeouts above 300 add the package with no timer, so it stays allowed until
                    // screen off clears the table.
                    if (mRelockTimeout > 300) {
                        Runnable runnable = new RemoveFromTempRunnable(packagename);
                        tempAllowedPackages.put(packagename, runnable);
                    }
                    lastRunningPackage = packagename;
                    lastClosedPName = packagename;

                }
                try {
                    // Screen off forgets the running package, so the first app seen afterwards is
                    // checked again, and stops polling until the screen comes back.
                    if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        lastRunningPackage = null;
                        if (mRelockTimeout > 30) tempAllowedPackages.clear();
                        removeAlarm();
                        return;

                    } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                        // Resumes polling every 300 ms; setAlarm ignores the call when that
                        // interval is already set.
                        setAlarm(300L);
                        return;

                    } else if ("KILL_BACKGOURND".equalsIgnoreCase(intent.getAction())) {
                        // -1 marks a missing pid, in which case no process is killed.
                        int id = intent.getIntExtra("pid", -1);
                        if (id != -1)
                            android.os.Process.killProcess(id);
                        return;

                    } else if ("APPS_UPDATED".equalsIgnoreCase(intent.getAction())) {
                        // The extra holds the locked packages joined by semicolons.
                        if (intent.hasExtra("packages"))
                            updateList(intent.getStringExtra("packages"));
                        else Log.e("Error", "MListener is null");
                        return;

                    } else if ("RELOCK_UPDATED".equalsIgnoreCase(intent.getAction())) {
                        if (intent.hasExtra("relock_timeout"))
                            updateRelock(intent.getIntExtra("relock_timeout", -1));
                        return;
                    }
                } catch (Exception e) {
                }
                // Every handled action above returns early, so only the unlock action falls
                // through to this check, which matches just ACTION_UPDATE_TIME and records when an
                // ad was last shown.
                if (intent.getAction().equals("ACTION_UPDATE_TIME")) {
                    long cTime = System.currentTimeMillis();
                    lastTime = cTime;
                    mPreferences.edit().putLong("ssTime", cTime).commit();
                }

            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.zennolix.app.lock.bolo.applicationpassedtest");
        mFilter.addAction("ACTION_UPDATE_TIME");
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mFilter.addAction(Intent.ACTION_SCREEN_ON);
        mFilter.addAction("KILL_BACKGOURND");
        mFilter.addAction("APPS_UPDATED");
        mFilter.addAction("RELOCK_UPDATED");

        // API 33+ registers the receiver as not exported; earlier versions limit senders to
        // holders of ScreenRecieverService.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(bReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(bReceiver, mFilter, ScreenRecieverService.BROADCAST_PERMISSION, null);
        }
        setAlarm(300L);
    }

    /**
     * Re-arms only on a changed interval: with last_time already 300, another call with 300 does
     * nothing, so SCREEN_ON does not restart the schedule. The alarm fires immediately, then every
     * last ms of elapsed time, and does not wake the device.
     */
    private void setAlarm(long last) {
        synchronized (mAlarmLock) {
            if (last != last_time && mAlarmManager != null && mPendingIntent != null) {
                removeAlarm();
                last_time = last;
                mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), last, mPendingIntent);
                startHanlder();
            }

        }

    }

    /**
     * On API 22+ posts message 1 to a MonitorHandler after 200 ms, creating the handler once and
     * reusing it.
     */
    private void startHanlder() {
        if (isLollipop_LR) {
            if (monitorHandler == null)
                monitorHandler = new MonitorHandler(this);
            monitorHandler.sendEmptyMessageDelayed(1, 200);
        }
    }

    private void removeHanlder() {
        if (isLollipop_LR) {
            if (monitorHandler != null) {
                monitorHandler.removeMessages(1);
            }
        }
    }

    /**
     * Resetting last_time to 0 lets the next setAlarm call re-arm with any interval, including
     * 300.
     */
    private void removeAlarm() {

        synchronized (mAlarmLock) {

            if (mAlarmManager != null && mPendingIntent != null) {
                last_time = 0;
                mAlarmManager.cancel(mPendingIntent);
                removeHanlder();

            }
        }

    }


    /**
     * Pre-Lollipop lookup: takes the top task's package and short activity class name, or null
     * when that package cannot be found.
     */
    private String[] getPName() {

        try {
            String foregroundTaskPackageName;
            String foregroundTaskActivityName;
            ActivityManager.RunningTaskInfo foregroundTaskInfo = mActivityManager
                    .getRunningTasks(1).get(0);
            foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();
            foregroundTaskActivityName = foregroundTaskInfo.topActivity.getShortClassName().toString();

            PackageInfo foregroundAppPackageInfo;

            foregroundAppPackageInfo = mPackageManager.getPackageInfo(
                    foregroundTaskPackageName, 0);
            if (foregroundAppPackageInfo != null) {

                return new String[]{foregroundAppPackageInfo.packageName, foregroundTaskActivityName};

            } else {

                return null;
            }

        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

    }

    /**
     * Returns the package of the second entry from getRecentTasks, the task behind the one in
     * front, or null when fewer than two are returned or the call throws.
     */
    private String getRecentIntent() {
        try {
            List<ActivityManager.RecentTaskInfo> recents = mActivityManager.getRecentTasks(2, 1);
            if (recents != null && recents.size() > 1) {
                ActivityManager.RecentTaskInfo task = recents.get(1);
                String packageName = task.baseIntent.getComponent().getPackageName();
                recents.clear();
                return packageName;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fallback when usage stats give nothing: takes the first process AndroidProcesses lists as
     * foreground and pairs it with the app label; null if the list is empty or throws.
     */
    private String[] getHackedPNames() {
        String pName = null;
        try {
            final List<AndroidAppProcess> processes = AndroidProcesses.getRunningForegroundApps(mContext);
            Iterator<AndroidAppProcess> iterator = processes.iterator();
            while (iterator.hasNext()) {
                AndroidAppProcess process = iterator.next();
                pName = process.getPackageName();
                break;
            }
        } catch (Exception e) {
        }
        if (pName != null) return new String[]{pName, getActivityName(pName)};
        else return null;
    }

    /**
     * Reads the foreground app, lets onActivityStarting decide on locking, then looks for an app
     * just left. Example: lastTime 0 gives a huge difference, so the lookup runs; an ad recorded
     * 10 minutes ago gives 600,000, below 1,800,000, so it is skipped. A negative difference means
     * the clock moved back and also allows it.
     */
    private void check() {

        if (isLollipop) startName = getPNameL();
        else {
            startName = getPName();
        }
        // Usage stats return null without usage access, so the process list is tried next.
        if (isLollipop && startName == null) startName = getHackedPNames();

        if (startName != null && startName.length == 2) {
            onActivityStarting(startName[0], startName[1]);
            difference = System.currentTimeMillis() - lastTime;
            if (lastClosedPName != null && (difference >= DIFFERENCE || difference < 0)) {
                String pName;
                if (isLollipop) pName = getRecentPackage();
                else pName = getRecentIntent();

                if (pName != null) onAppClosing(pName, startName[0]);
            }

        } else
            lastRunningPackage = null;

        // count reaches 11 on every eleventh call, which resets it and requests garbage
        // collection.
        count++;
        startName = null;
        if (count > 10) {
            count = 0;
            System.gc();
        }
    }

    /**
     * Writes and reloads the list only when the new string differs from the stored one.
     */
    public void updateList(String packages) {
        if (!mPreferences.getString("applist", "").equals(packages)) {
            mPreferences.edit().putString("applist", packages).commit();
            initApps();
        }
    }


    /**
     * Rebuilds the locked list from the stored string; an empty string yields one empty entry,
     * which matches no package.
     */
    public void initApps() {
        apps.clear();
        String[] mApplicationList = mPreferences.getString("applist", "").split(";");
        apps.addAll(Arrays.asList(mApplicationList));
    }

    /**
     * Applies to unlocks received afterwards; timers already posted keep their old delay.
     */
    public void updateRelock(int relock) {
        mRelockTimeout = relock;
        mPreferences.edit().putInt("relock", relock).commit();
    }

    /**
     * Null and this app's own package are ignored, so the lock screen never locks itself. The
     * package already running stops LockService. A temporarily allowed package returns without
     * becoming the running package. A locked package starts LockService. Any other package stops
     * LockService and becomes the running package.
     */
    public void onActivityStarting(String packageName, String activityName) {
        synchronized (this) {

            if (packageName == null ||
                    packageName.equals(mContext.getPackageName())) {
                return;
            }

            if (lastRunningPackage != null && packageName.equals(lastRunningPackage)) {
                Intent lockIntent = new Intent(mContext, LockService.class);
                lockIntent.setPackage(mContext.getPackageName());
                mContext.stopService(lockIntent);
            } else {
                try {
                    if (mRelockTimeout > 0 && tempAllowedPackages.containsKey(packageName)) {
                        return;
                    }
                    if (apps.contains(packageName)) {
                        // a locked app becomes the running package only after it passes the lock
                        blockActivity(packageName, activityName);
                        return;
                    }
                    Intent lockIntent = new Intent(mContext, LockService.class);
                    lockIntent.setPackage(mContext.getPackageName());
                    mContext.stopService(lockIntent);
                } catch (Exception e) {
                }

                lastRunningPackage = packageName;
            }
        }
    }

    /**
     * Starts LockService with the locked package and activity name as extras; a failure to start
     * is swallowed.
     */
    private void blockActivity(String packageName, String activityName) {
        try {
            Intent lockIntent = new Intent(mContext, LockService.class);

            lockIntent.putExtra("locked activity name", activityName)
                    .putExtra("locked package name", packageName);

            lockIntent.setPackage(mContext.getPackageName());

            mContext.startService(lockIntent);

        } catch (Exception e) {

        }

    }

    /**
     * Acts only when packageName is the one that last passed the lock, is not this app, and is not
     * cPackage, the app now in front. For a non-system app the stored name is cleared. If the app
     * is locked and a network is up, LockSubService is started; with no network the method returns
     * with the name already cleared.
     */
    public void onAppClosing(String packageName, String cPackage) {
        synchronized (this) {
            if (packageName.equals(lastClosedPName)) {
                if (!packageName.equals(mContext.getPackageName()) && (cPackage == null || !cPackage.equals(mContext.getPackageName())) && (cPackage == null || !cPackage.equals(packageName))) {
                    try {
                        ApplicationInfo p = mContext.getPackageManager()
                                .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        if ((p.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            lastClosedPName = null;

                            if (apps != null && apps.contains(packageName)) {
                                try {
                                    if (mContext != null) {
                                        if (isNetworkAvailable(mContext)) {
                                            mContext.startService(new Intent(mContext,
                                                    LockSubService.class).setPackage(mContext.getPackageName()));
                                        } else return;

                                    } else {
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                lastClosedPName = null;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }

    }


    /**
     * On API 21+ only the active network is checked; below that, any network reported as connected
     * is enough.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (isLollipop) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                return (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED));

            }
            if (manager != null) {
                NetworkInfo[] info = manager.getAllNetworkInfo();

                if (info != null)
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
            }
            return false;
        }
        // without a context the network is taken as available
        return true;
    }

    /**
     * Caches whether usage access is granted and keeps protectedL current by watching that app-op
     * for this package; the listener is kept so onDestroy can stop it.
     */
    @TargetApi(21)
    private void initL() {
        if (isLollipop) {
            appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            protectedL = isPermisstionAlowed();
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, mContext.getPackageName(), opChangedListener = new AppOpsManager.OnOpChangedListener() {
                @Override
                public void onOpChanged(String op, String packageName) {
                    if (packageName != null && op != null && op.equals(AppOpsManager.OPSTR_GET_USAGE_STATS)
                            && packageName.equals(mContext.getPackageName()))
                        protectedL = isPermisstionAlowed();

                }
            });
        }
    }

    /**
     * True while usage access is granted; getActivePackage consults usage stats only then.
     */
    private boolean protectedL = false;

    /**
     * Reads the GET_USAGE_STATS app-op for this app's uid; only MODE_ALLOWED counts, so default or
     * ignored modes give false.
     */
    @TargetApi(21)
    public boolean isPermisstionAlowed() {
        try {
            if (!isLollipop) return false;
            else {

                if (appOpsManager == null)
                    appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                PackageManager packageManager = mPackageManager;
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);

                return (mode == AppOpsManager.MODE_ALLOWED);
            }

        } catch (PackageManager.NameNotFoundException e) {

            return false;
        }
    }

    /**
     * Returns the app's label as loaded by the package manager, or null if loading fails; on API
     * 21+ this label fills the activity-name slot.
     */
    private String getActivityName(String pName) {
        String foregroundTaskActivityName = null;
        try {
            foregroundTaskActivityName = mPackageManager.getPackageInfo(pName, 0).applicationInfo.loadLabel(mPackageManager).toString();
        } catch (Exception e) {
        }
        return foregroundTaskActivityName;
    }

    /**
     * With usage access on API 21+, asks usage stats. Otherwise it takes the first foreground
     * process that hosts exactly one package. The result is null when nothing matches or the call
     * throws.
     */
    private String getActivePackage() {
        String processNew = null;
        if (isLollipop && protectedL) processNew = getProcessNew();
        else {
            try {
                List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                    if (processInfo.pkgList.length == 1 && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        processNew = processInfo.pkgList[0];
                        break;
                    }
                }
                processInfos.clear();
            } catch (Exception e) {
            }

        }
        return processNew;
    }

    private String[] getPNameL() {
        String[] names = null;
        String pName = null;
        try {
            pName = getActivePackage();
            if (pName != null) {
                names = new String[]{pName, getActivityName(pName)};
            }
        } catch (Exception e) {
        }

        return names;
    }

    /**
     * Queries daily usage stats over the last 10 minutes and returns the package with the latest
     * last-used time; equal times overwrite one another in the map, so the later entry wins.
     */
    private String getProcessNew() {
        UsageStatsManager usage;
        String topPackageName = null;
        try {
            usage = (UsageStatsManager) mContext.getSystemService("usagestats");
            long currentTime = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            long time1 = c.getTimeInMillis();
            List<UsageStats> stats = usage.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time1 - 10 * 60 * 1000, time1);
            if (stats != null) {
                SortedMap<Long, UsageStats> runningTask = new TreeMap<>();
                for (


                        UsageStats usageStats : stats) {
                    runningTask.put(usageStats.getLastTimeUsed(),
                            usageStats);
                }

                if (runningTask.isEmpty()) {
                    return null;
                }
                topPackageName = runningTask.get(runningTask.lastKey()).getPackageName();
            }
        } catch (Exception e) {
        }
        return topPackageName;

    }

    /**
     * Keeps packages used within 3 seconds of now, drops the most recent, which is the app in
     * front, and returns the next. Example: last-used times now-200 and now-1500 give the package
     * at now-1500. Null if fewer than two qualify; null stats fall back to the process list.
     */
    private String getRecentPackage() {
        UsageStatsManager usage;
        String topPackageName = null;
        try {
            usage = (UsageStatsManager) mContext.getSystemService("usagestats");
            long currentTime = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            long time1 = c.getTimeInMillis();
            List<UsageStats> stats = usage.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time1 - 1000, time1);
            if (stats != null) {
                SortedMap<Long, UsageStats> runningTask = new TreeMap<>();
                for (


                        UsageStats usageStats : stats) {
                    if (time1 - usageStats.getLastTimeUsed() < 3000) {
                        runningTask.put(usageStats.getLastTimeUsed(),
                                usageStats);
                    }
                }

                if (runningTask.isEmpty()) {
                    return null;
                }
                runningTask.remove(runningTask.lastKey());
                if (runningTask.isEmpty()) {
                    return null;
                }
                topPackageName = runningTask.get(runningTask.lastKey()).getPackageName();
            } else {
                topPackageName = getRecentPackageApi21();

            }
        } catch (Exception e) {
        }
        return topPackageName;


    }


    /**
     * Returns the second foreground process that hosts exactly one package, or null when fewer
     * than two exist.
     */
    private String getRecentPackageApi21() {
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        String pName = null;
        int count = 0;
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.pkgList.length == 1 && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (count == 1) {
                    pName = processInfo.pkgList[0];
                    break;
                }
                count++;
            }
        }
        processInfos.clear();
        processInfos = null;
        return pName;
    }

    /**
     * Posted with the relock delay; once it runs, the package must pass the lock again before it
     * is skipped.
     */
    private class RemoveFromTempRunnable implements Runnable {

        private String mPackageName;

        public RemoveFromTempRunnable(String pname) {
            this.mPackageName = pname;
        }

        @Override
        public void run() {
            tempAllowedPackages.remove(mPackageName);
        }
    }
}
