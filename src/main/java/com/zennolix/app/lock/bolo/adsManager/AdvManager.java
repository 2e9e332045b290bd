/*
 * Decides whether ads are shown and displays interstitials from the StartApp and AppBrain SDKs,
 * along with store, share, social and tutorial shortcuts. The constructor reads the "showAds"
 * preference, then init() checks a JSON state file (located by getPath, written by initFile, read
 * by readFile) that holds a start time and an ad flag, and keeps the outcome in the static
 * isShowAd. Static helpers act through the lazily created _instance and do nothing once destroy()
 * has cleared it or its activity. The separate _instanceAd, built by getNewInstance, is returned
 * only by the no-argument getInstance().
 */
package com.zennolix.app.lock.bolo.adsManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.appbrain.AppBrain;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.model.ThemeItem;
import com.zennolix.app.lock.bolo.utils.UnUsed;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvManager {
	private static AdvManager _instance, _instanceAd;
	private static String _devename = "Example Dev Apps";
	public static boolean isFirstTime = true;
	private Activity _activity;
	/**
	 * _THREE_DAY_TIME is 1000 * 3600 ms, which is 3,600,000 ms or one hour; init() compares it
	 * against the elapsed time since statTime.
	 */
	public static long _startTime = System.currentTimeMillis(),_THREE_DAY_TIME=1000 * 3600;
	private StartAppAd startAppAd;
	private SharedPreferences _Preferences;
	public static boolean  isShowAd=false;
	private static Random rand = new Random();
	private static final String VIDEO_ID ="gjdX5A0h9t4";

	private static String memoryBooster = "com.best.memory.booster.cpu.monitor";

	/**
	 * init() runs between reading and writing the "showAds" preference, so the stored value is the
	 * one after the file check. For example, "showAds" false plus a file whose statTime is at
	 * least an hour old is saved as true, and initAds() then runs.
	 */
	private AdvManager(Activity activity) {

		_activity = activity;
		_Preferences = activity.getSharedPreferences("advManager", Activity.MODE_PRIVATE);
		isShowAd = PreferenceManager.getDefaultSharedPreferences(_activity).getBoolean("showAds", isShowAd);
		init();
		AppBrain.init(_activity);
		PreferenceManager.getDefaultSharedPreferences(_activity).edit().putBoolean("showAds", isShowAd).commit();
		if (isShowAd)
			initAds();
	}

	/**
	 * A mounted, writable external volume gives the hidden ".android" folder at its root. A
	 * read-only or missing volume falls back to the app-private "android" directory from getDir.
	 */
	private File getPath() {
		String state = Environment.getExternalStorageState();

		boolean mExternalStorageWriteable;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageWriteable = false;
		}
		File dir;
		if (mExternalStorageWriteable)
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.android/");
		else
			dir = _activity.getDir("android", Activity.MODE_PRIVATE);

		return dir;
	}

	/**
	 * Stores statTime (the "statTime" preference, defaulting to _startTime) and the current
	 * isShowAd. The JSON text goes through UnUsed.put before it is written. Errors are printed
	 * only, so a failed write just leaves the file as it was.
	 */
	private void initFile() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("statTime", _Preferences.getLong("statTime",_startTime));
			obj.put("isShowAd", isShowAd);
		} catch (JSONException e1) {

			e1.printStackTrace();
		}
		String body = UnUsed.put(obj.toString());
		try {
			File dir = getPath();
			// Creates the external folder if needed, since FileOutputStream cannot create missing
			// parents.
			if (!dir.exists())
				dir.mkdirs();
			File myFile = new File(dir, ".user0af2c480.system");

			if (!myFile.exists()) {
				myFile.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(myFile);
			fos.write(body.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the directory is missing, the file is missing, or any read or parse step
	 * throws, because every exception is swallowed. init() treats all of these cases as "no state
	 * yet". The lines are joined with newlines and passed through UnUsed.get before JSON parsing.
	 */
	private JSONObject readFile() {
		JSONObject object = null;
		try {
			File dir = getPath();
			if (dir.exists()) {
				File myFile = new File(dir, ".user0af2c480.system");
				FileInputStream fIn = new FileInputStream(myFile);
				BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
				String aDataRow = "";
				String aBuffer = "";
				while ((aDataRow = myReader.readLine()) != null) {
					aBuffer += aDataRow + "\n";
				}

				myReader.close();
				object = new JSONObject(UnUsed.get(aBuffer));
			} else {
				dir.mkdirs();
			}
		} catch (Exception e) {
		}
		return object;
	}

	private void initAds() {
		StartAppSDK.init(_activity, "YOUR_STARTAPP_APP_ID", false);
		startAppAd = new StartAppAd(_activity);
		startAppAd.loadAd();
	}

	/**
	 * Only the first activity passed in is kept. Later calls return the same object until
	 * destroy() clears it.
	 */
	public static AdvManager getInstance(Activity activity) {
		if (_instance == null)
			_instance = new AdvManager(activity);

		return _instance;

	}

	/**
	 * May return null until getNewInstance has been called. It is independent of the instance the
	 * static helpers use.
	 */
	public static AdvManager getInstance() {
		return _instanceAd;

	}
	public static AdvManager getNewInstance(Activity activity) {

		_instanceAd = new AdvManager(activity);
		return _instanceAd;

	}

	/**
	 * When ads are off, the stored start time decides whether they turn on. For example, statTime
	 * 10:00 and now 11:30 gives 5,400,000 ms, which is at least 3,600,000, so ads turn on and the
	 * file is rewritten. A missing key or bad value also turns ads on.
	 */
	private void init() {
		JSONObject job = readFile();
		if (job == null)
			initFile();
		else {
			try {
				// A true flag in the file skips the time check and keeps ads on.
				isShowAd = job.getBoolean("isShowAd");
				if(!isShowAd)
				{
					_startTime = job.getLong("statTime");
					if(System.currentTimeMillis() - _startTime  >=  _THREE_DAY_TIME)
					{
						isShowAd  = true;
						initFile();
					}else
							isShowAd = false;

				}
			} catch (Exception e1) {
				e1.printStackTrace();
				isShowAd = true;
			}
		}
	}

	public boolean isAdShow()
	{
		Log.e("isShowAd",isShowAd+"");
		return isShowAd;
	}

	/**
	 * If _instance is already null, the resulting NullPointerException is caught, so repeated
	 * calls are harmless.
	 */
	public static void destroy() {
		try {
			_instance._activity = null;
			_instance.startAppAd = null;
			_instance= null;
		} catch (Exception e) {

		}

	}

	public static void showMoreApps(boolean isRequest) {

		if (_instance == null)
			return;
		if (_instance._activity == null)
			return;
		// Only this branch, for an explicit request, can show an ad while isShowAd is false.
		if(isRequest){
			_instance.showMoreApps();
		}else
		{

			if (_instance._activity != null && isShowAd) {
				// nextInt(3) yields 0 to 2: StartApp on 0, AppBrain on 1 or 2, so AppBrain gets
				// two chances in three.
				int index = rand.nextInt(3);
				if (index == 0) {
					_instance.showStartApp();
				} else if (index == 1) {
					AppBrain.getAds().showInterstitial(_instance._activity);
				} else if (index == 2) {
					AppBrain.getAds().showInterstitial(_instance._activity);
				} else {
					_instance.showStartApp();
				}
			}

		}
	}
 
	/**
	 * With ads off it always shows AppBrain. With ads on, index 0 or 2 gives AppBrain and 1 gives
	 * StartApp.
	 */
	private void showMoreApps() {
		if (_activity != null) {
			if(!isShowAd){
				AppBrain.getAds().showInterstitial(_activity);
			}else{
				int index = rand.nextInt(3);
				if (index == 0) {
					AppBrain.getAds().showInterstitial(_activity);
				} else if (index == 2) {
					AppBrain.getAds().showInterstitial(_activity);
				} else
					showStartApp();
			}
		}
	}

	public static void onLike() {
		if (_instance == null)
			return;
		if (_instance._activity == null)
			return;

		try {
			// Tries the Facebook app scheme first. The web page is used only when no activity
			// resolves that intent.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));
			List<ResolveInfo> list = _instance._activity.getPackageManager().queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() == 0) {
				intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.facebook.com/pages/Example-Dev-Apps/1000000000000000"));
			}

			_instance._activity.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * The guard checks the shared _instance, but the dialog is built on the activity passed in,
	 * which the button listener also captures.
	 */
	public static void showAlertForTutorial(final Activity _activity) {
		if (_instance == null)
			return;
		if (_instance._activity == null)
			return;
		AlertDialog.Builder alBuilder = new AlertDialog.Builder(new ContextThemeWrapper(_activity, R.style.AppTheme));
		alBuilder.setIcon(R.drawable.video_tutorials_btn);
		alBuilder.setCancelable(false);
		alBuilder.setTitle(R.string.text_tutorial_dlg_title);
		alBuilder.setMessage(R.string.text_tutorial_dlg_message);
		alBuilder.setPositiveButton(R.string.text_btn_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (VIDEO_ID != null) {
					Intent intent;
					try {
						// Opens the YouTube app scheme first. If no app handles it, startActivity
						// throws and the web watch page is opened instead.
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + VIDEO_ID));
						_activity.startActivity(intent);
					} catch (Exception e) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + VIDEO_ID));
						_activity.startActivity(intent);
					}
				}

			}
		});
		alBuilder.setNegativeButton(R.string.text_btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		try {
			AlertDialog alert = alBuilder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A newly created StartApp ad has only started loading, so an AppBrain interstitial is shown
	 * in its place. Otherwise the loaded ad is shown and the next one is requested right away.
	 */
	private void showStartApp() {

		if (startAppAd == null) {
			startAppAd = new StartAppAd(_activity);
			startAppAd.loadAd();
			AppBrain.getAds().showInterstitial(_activity);
		} else {
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}

	/**
	 * Does nothing when ads are off, and otherwise picks AppBrain or StartApp with equal chance.
	 */
	public void showMoreExitApp() { 
		if (isShowAd ) 
		{ 
		boolean showInterstitial = rand.nextBoolean();
				if (showInterstitial) {
					AppBrain.getAds().showInterstitial(_activity);
				} else
					showStartApp();
		
	}
}

	/**
	 * Returns the SDK's result for the show call. The StartApp half falls back to AppBrain when
	 * that ad is missing or not yet ready.
	 */
	public boolean showAds() {
		if (_activity == null)
			return false;
		boolean showInterstitial = rand.nextBoolean();
		if (showInterstitial) {
			return AppBrain.getAds().showInterstitial(_activity);
		} else {

			if (startAppAd != null && startAppAd.isReady())
				return startAppAd.showAd();
			else
				return AppBrain.getAds().showInterstitial(_activity);
		}

	}

	public static void showMoreOurApps() {
		if (_instance == null)
			return;
		if (_instance._activity == null)
			return;

		Intent intent;

		try {

			// The market scheme needs a store app. The exception path opens the same publisher
			// search on the Play web site.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + _devename));
			_instance._activity.startActivity(intent);
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/developer?id=" + _devename));
			_instance._activity.startActivity(intent);

		}
	}

	public static void rateUs() {
		if (_instance == null)
			return;
		if (_instance._activity == null)
			return;

		Intent intent;
		try {

			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + _instance._activity.getPackageName()));
			_instance._activity.startActivity(intent);
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + _instance._activity.getPackageName()));
			_instance._activity.startActivity(intent);

		}
	}
	
	public static void rateTheme(String pName) {
		if (_instance == null)
			return;
		if (_instance._activity == null)
			return;

		Intent intent;
		try {

			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + pName));
			_instance._activity.startActivity(intent);
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="+pName));
			_instance._activity.startActivity(intent);

		}
	}

	public static void shareApps() {
		if (_instance == null)
			return;
		if (_instance._activity == null)
			return;
		Intent shareIntent;
		try {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Try This App Lock Bolo Apps " + (isShowAd ? "" : " No Advertisement"));
			shareIntent.putExtra(
					android.content.Intent.EXTRA_TEXT, "Hey Check out this awesome App Lock Bolo Apps "
							+ _instance._activity.getString(R.string.app_name) + " \nNow available on Google play store,"
							+ "Now Available on Google Play,You can also download it from \"https://play.google.com/store/apps/details?id="
							+ _instance._activity.getPackageName() + "\" \n " + (isShowAd ? "" : " and It doesn't contains Advertisements"));
			// Request code 200 is passed to startActivityForResult for the chooser.
			_instance._activity.startActivityForResult(Intent.createChooser(shareIntent, "Share via"), 200);
		} catch (Exception e) {
		}

	}

	public static void shareThemeApps(ThemeItem item) {
		if (_instance == null)
			return;
		if (_instance._activity == null)
			return;
		Intent shareIntent;
		try {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			// Takes the theme's display name and package from the ThemeItem for the subject and
			// the store link.
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Try This  " + item._appName);
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					"Hey Check out this awesome App Lock Bolo Apps Theme " + item._appName
							+ " \nNow available on Google play store,"
							+ "Now Available on Google Play,You can also download it from \"https://play.google.com/store/apps/details?id="
							+ item._appPackage);
			_instance._activity.startActivityForResult(Intent.createChooser(shareIntent, "Share via"), 200);
		} catch (Exception e) {
		}

	}

	public static void showMemoryBooster() {
		if (_instance == null)
			return;
		if (_instance._activity == null)
			return;
		final Activity _activity = _instance._activity;
		try {

			PackageManager manager = _activity.getPackageManager();
			// getLaunchIntentForPackage returns null when the package is not installed.
			// startActivity then throws, and the catch shows the install dialog instead.
			Intent intent1 = manager.getLaunchIntentForPackage(memoryBooster);
			_activity.startActivity(intent1);
			// The calling activity is finished only after a successful launch.
			_activity.finish();

		} catch (Exception e) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(_activity);

			alert.setIcon(R.drawable.ic_boost_xpng);
			alert.setTitle(R.string.text_boost_title);
			alert.setMessage(R.string.text_boost_message);
			alert.setPositiveButton(R.string.text_btn_continue, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					try {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + memoryBooster));
						_activity.startActivity(intent);
					} catch (Exception e) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + memoryBooster));
						_activity.startActivity(intent);
					}
				}
			});
			alert.setNegativeButton(R.string.text_btn_cancel, null);
			try {
				// The dialog is posted through runOnUiThread so it is shown on the UI thread.
				_activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						alert.show();

					}
				});
			} catch (Exception ignored) {

			}
		}
	}
}
