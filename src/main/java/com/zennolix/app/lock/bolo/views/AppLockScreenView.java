/*
 * Shows a full-screen lock overlay through WindowManager over an app the LockService has blocked,
 * then unlocks or dismisses it based on the lock view's result. The service calls onCreate, which
 * either falls back to LockScreenActivity or adds the overlay and runs init. init fills in the
 * blocked app's label and icon, puts a pin, passcode or pattern view in the container, and applies
 * optional theme resources from another package. Lock views read the expected secret through
 * getVerificationPin and report back through onSuccess, onFailed, onHome or the finish methods;
 * each of these paths ends in remove, and a null mRootView means no overlay is showing.
 */
package com.zennolix.app.lock.bolo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.lock.PatternLockFragment;
import com.zennolix.app.lock.bolo.services.LockService;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.haibison.android.lockpattern.util.Settings;

@SuppressLint("NewApi")
public class AppLockScreenView implements ILockScreen {

	/**
	 * The service that started this screen; its intent supplies the blocked package and mode
	 * extras, and its onUnlock is called whenever this screen ends.
	 */
	private final LockService mILockListener;
	private final Context mContext;

	/***
	 * String stored pass-lock or pin-lock to check later
	 */
	private String pinStored = null;
	/**
	 * One of the ILockScreen MODE_ codes; the constructor and initScreen reload it from
	 * preferences, and in initScreen an intent "mode" extra overrides it.
	 */
	private int passMode = ILockScreen.MODE_PASSCODE;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * initThemePluginUI clears this when the theme package's particle_enable string is not "true";
	 * init reads it afterwards to decide whether hearts are emitted.
	 */
	private boolean particle_enable = true;
	/**
	 * Theme package name; it stays empty until init reads "pluginPackage" from the default shared
	 * preferences.
	 */
	private String packageName = "";

	/**
	 * Intent extra keys for the blocked activity and package; onCreate copies both onto the
	 * fallback LockScreenActivity intent.
	 */
	public static final String BLOCKED_ACTIVITY_NAME = "locked activity name";
	public static final String BLOCKED_PACKAGE_NAME = "locked package name";
	public static final String EXTRA_PACKAGE_NAME = "com.zennolix.app.lock.bolo.extra.package.name";

	/**
	 * Broadcast sent on a successful unlock, with EXTRA_PACKAGE_NAME holding the blocked package,
	 * which is null when that extra is absent.
	 */
	public static final String ACTION_APPLICATION_PASSED = "com.zennolix.app.lock.bolo.applicationpassedtest";

	private WindowManager mWindowManager;
	private View mRootView;

	/**
	 * Resources of the theme package; while this is null, every get*For helper returns this app's
	 * own resource.
	 */
	private Resources res;

	public AppLockScreenView(LockService pILockListener) {
		this.mILockListener = pILockListener;
		mContext = pILockListener.getApplicationContext();
		this.orientation = mContext.getResources().getConfiguration().orientation;
		this.passMode = AppLockerPreference.getInstance(mContext).getLockstyle();
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	/**
	 * remove runs this before the view is detached; exceptions are swallowed so that removal still
	 * proceeds.
	 */
	protected void onDestroy() {
		try {
			unbindDrawables(mRootView);
			System.gc();
		} catch (Exception ex) {
		}
	}

	View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	public Intent getIntent() {
		// Never returns null: with no service or no service intent, an empty Intent is returned,
		// so every hasExtra check on it is false.
		return mILockListener != null && mILockListener.getIntent() != null ? mILockListener.getIntent(): new Intent();
	}

	/**
	 * Clears background callbacks down the whole tree and empties each ViewGroup; AdapterView is
	 * skipped because its removeAllViews throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Same values as Activity.RESULT_OK and Activity.RESULT_CANCELED.
	 */
	int RESULT_OK = -1;
	int RESULT_CANCELED = 0;
	/**
	 * Bound to the looper of the thread that builds this object; message 100 does nothing, and any
	 * other what opens LockScreenActivity in passcode mode with the create-pattern action and
	 * forget=true, then removes the overlay.
	 */
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: {
			}
				break;

			default: {
				Intent in = new Intent(mContext, LockScreenActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.putExtra("mode", ILockScreen.MODE_PASSCODE);
				in.setAction(PatternLockFragment.ACTION_CREATE_PATTERN);
				in.putExtra("forget", true);
				mContext.startActivity(in);
				finish();
			}
				break;
			}

		}
	};

	private void init() {
		// The switch button starts visible; initLockScreen and the check below may hide it, so
		// this order decides its final state.
		findViewById(R.id.btnChangeToPassMode).setVisibility(View.VISIBLE);
		initApps();
		initLockScreen();

		// Hidden when the saved lock style is below 1 or no passcode is stored.
		if (AppLockerPreference.getInstance(mContext).getLockstyle() < 1
				|| Settings.Security.getPass(mContext) == null) {
			findViewById(R.id.btnChangeToPassMode).setVisibility(View.GONE);
		}

		// Background resource id saved under "bg", with lock_bg_1 as the default; a theme package
		// applied next replaces it.
		int bg = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("bg",
				R.drawable.lock_bg_1);
		findViewById(R.id.rootView).setBackgroundResource(bg);

		packageName = PreferenceManager.getDefaultSharedPreferences(mContext).getString(
				"pluginPackage", null);
		// Theme resources are loaded only from another package; a value naming this app counts as
		// no theme.
		if (packageName != null && !packageName.equals(mContext.getPackageName())) {
			initThemePluginUI();
		}
		findViewById(R.id.btnChangeToPassMode)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						initPassCodeScreen();

					}
				});

		// Must come after initThemePluginUI, because that call may clear particle_enable.
		if (AppLockerPreference.getInstance(mContext).isShowFall() && particle_enable) {
			emitLove(R.drawable.v_pink_heart);
			emitLove(R.drawable.v_red_heart);
		}

	}

	@SuppressLint("NewApi")
	private void initThemePluginUI() {
		// When the package is not found the method returns early and res stays null, so the
		// helpers keep using this app's resources.
		try {
			res = mContext.getPackageManager().getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		try {
			int textAppColor = getColorFor(R.color.lock_app_name_text_color);
			TextView tvAppName = (TextView) findViewById(R.id.txtAppName);
			tvAppName.setTextColor(textAppColor);

			int bg = R.drawable.lock_bg_1;
			// setBackground exists only from API 16; older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				findViewById(R.id.rootView).setBackgroundDrawable(
						getDrawableFor(bg));
				findViewById(R.id.imageAppIcon).setBackgroundDrawable(
						getDrawableFor(R.drawable.logo));
				findViewById(R.id.viewBottomBar).setBackgroundDrawable(
						getDrawableFor(R.drawable.num_banner));
			} else {
				findViewById(R.id.rootView).setBackground(getDrawableFor(bg));
				findViewById(R.id.imageAppIcon).setBackground(
						getDrawableFor(R.drawable.logo));
				findViewById(R.id.viewBottomBar).setBackground(
						getDrawableFor(R.drawable.num_banner));
			}

			((ImageView) findViewById(R.id.btnChangeToPassMode))
					.setImageDrawable(getDrawableFor(R.drawable.button_change_numboard));
			((ImageView) findViewById(R.id.img_lock_left))
					.setImageDrawable(getDrawableFor(R.drawable.lock_left));
			((ImageView) findViewById(R.id.img_lock_right))
					.setImageDrawable(getDrawableFor(R.drawable.lock_right));

			// Boolean.parseBoolean gives true only for "true" in any letter case, so a value such
			// as "yes" turns particles off.
			String snow = getStringFor(R.string.particle_enable);
			try {
				particle_enable = Boolean.parseBoolean(snow);
			} catch (Exception e) {
				particle_enable = false;
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Looks for a drawable with the same entry name in the theme package, so R.drawable.logo maps
	 * to the theme's "logo". When the name is absent, getIdentifier returns 0 and getDrawable(0)
	 * throws; the catch then falls back to this app's drawable.
	 */
	private Drawable getDrawableFor(int resId) {
		if (res == null) {
			return mContext.getResources().getDrawable(resId);
		}
		try {
			String name = mContext.getResources().getResourceEntryName(resId);
			Log.e("Name", name);
			int id = res.getIdentifier(name, "drawable", packageName);
			Drawable d = res.getDrawable(id);
			if (d != null) {
				return d;
			}
		} catch (Exception ex) {

		}

		return mContext.getResources().getDrawable(resId);
	}

	/**
	 * Same name-matching lookup as getDrawableFor but for "string" resources, with the same
	 * fallback to this app's string.
	 */
	private String getStringFor(int resId) {
		if (res == null) {
			return mContext.getResources().getString(resId);
		}
		try {
			String name = mContext.getResources().getResourceEntryName(resId);
			int id = res.getIdentifier(name, "string", packageName);
			String d = res.getString(id);
			if (d != null) {
				return d;
			}
		} catch (Exception ex) {

		}

		return mContext.getResources().getString(resId);
	}

	private void emitLove(int resId) {
	}

	/**
	 * Same lookup for "color" resources; when the name is missing, getColor throws and this app's
	 * color is returned.
	 */
	private int getColorFor(int resId) {
		if (res == null) {
			return mContext.getResources().getColor(resId);
		}
		try {
			String name = mContext.getResources().getResourceEntryName(resId);
			int id = res.getIdentifier(name, "color", packageName);
			return res.getColor(id);
		} catch (Exception ex) {

		}

		return mContext.getResources().getColor(resId);
	}

	private void initLockScreen() {
		// isCreate stays false here, so a stored secret is loaded whenever one exists.
		boolean isCreate = false;
		ILockView f = null;

		if (getIntent().hasExtra(BLOCKED_PACKAGE_NAME)) {
			getIntent().getStringExtra(BLOCKED_PACKAGE_NAME);
		}

		// Pin mode keeps the switch button only when a pin is stored, and passcode mode always
		// hides it. Any other value, pattern included, builds a PatternLockView and leaves
		// pinStored unchanged.
		if (passMode == ILockScreen.MODE_PINCODE) {
			if (Settings.Security.getPin(mContext) != null && !isCreate) {
				pinStored = Settings.Security.getPin(mContext);
			} else {
				findViewById(R.id.btnChangeToPassMode)
						.setVisibility(View.GONE);
			}
			f = PinLockView.getIntance(this);
		} else if (passMode == ILockScreen.MODE_PASSCODE) {
			findViewById(R.id.btnChangeToPassMode).setVisibility(View.GONE);

			if (Settings.Security.getPass(mContext) != null && !isCreate) {
				pinStored = Settings.Security.getPass(mContext);
			}
			f = PasscodeLockView.getIntance(this);
		} else {
			f = new PatternLockView(this);
		}
		FrameLayout parent = (FrameLayout) mRootView
				.findViewById(R.id.container);
		parent.setClickable(true);
		// Emptied first so that the container holds exactly one lock view.
		parent.removeAllViews();
		parent.addView(f.onCreateView(LayoutInflater.from(mContext), parent));

	}

	private void initApps() {

		// Defaults to this app's name and lock icon; these are replaced by the blocked package's
		// label and icon when the package manager knows that package.
		String pName = mContext.getPackageName();
		String appName = "App Lock Bolo";
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.bolo_lock);

		if (getIntent().hasExtra(BLOCKED_PACKAGE_NAME)) {
			pName = getIntent().getStringExtra(BLOCKED_PACKAGE_NAME);
		}

		try {
			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(pName, 0);
			drawable = pm.getApplicationIcon(info);
			appName = pm.getApplicationLabel(info).toString();
		} catch (PackageManager.NameNotFoundException e) {
		}

		// These two system packages get fixed labels that replace whatever label the package
		// manager returned.
		if (pName.equals("com.android.packageinstaller"))
			appName = "Install/Uninstall";

		if (pName.equals("com.android.systemui"))
			appName = "Recent Apps";

		TextView tvAppName = (TextView) findViewById(R.id.txtAppName);
		tvAppName.setText(appName);

		ImageButton imgIcon = (ImageButton) findViewById(R.id.imageAppIcon);
		imgIcon.setImageDrawable(drawable);
	}

	public void initPassCodeScreen() {
		// pinStored takes the stored passcode, which may be null, before the check; when none is
		// stored, only the button is hidden and the current lock view stays.
		pinStored = Settings.Security.getPass(mContext);
		findViewById(R.id.btnChangeToPassMode).setVisibility(View.GONE);

		if (pinStored != null) {
			passMode = ILockScreen.MODE_PASSCODE;
			ILockView f = PasscodeLockView.getIntance(this);

			FrameLayout parent = (FrameLayout) mRootView.findViewById(R.id.container);
			parent.setClickable(true);
			parent.removeAllViews();
			parent.addView(f.onCreateView(LayoutInflater.from(mContext), parent));
		}

	}

	/**
	 * Lock views compare input against this value; it stays null in pattern mode unless
	 * initPassCodeScreen has set it.
	 */
	public String getVerificationPin() {
		return pinStored;
	}

	public void setResult(int result) {
	}

	/**
	 * Always stops: the overlay is removed and the service's onUnlock runs.
	 */
	void finish() {
		remove(true);
	}

	public void onBackPressed() {
		// Sends the user to the home screen; FLAG_ACTIVITY_NEW_TASK is needed because mContext is
		// the application context, not an Activity.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		finish();
	}

	public void finishWithResultOk(int retryCount, char[] pattern) {

		this.test_passed();

	}

	/**
	 * Synchronized, so overlapping success reports on this object run one at a time.
	 */
	private synchronized void test_passed() {

		// With a "forget" extra, the main screen opens and no passed broadcast is sent.
		if (getIntent().hasExtra("forget")) {
			Intent lockIntent = new Intent(mContext, MainActivity.class);
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(lockIntent);
			finish();

		} else {

			mContext.sendBroadcast(new Intent().setAction(ACTION_APPLICATION_PASSED).putExtra(
					EXTRA_PACKAGE_NAME, getIntent().getStringExtra(BLOCKED_PACKAGE_NAME)));

			String pName = null;

			if (getIntent().hasExtra(BLOCKED_PACKAGE_NAME)) {
				pName = getIntent().getStringExtra(BLOCKED_PACKAGE_NAME);
			}

			// When the blocked package is this app itself, the main screen is also opened before
			// the overlay is removed.
			if (pName != null && pName.equals(mContext.getPackageName())) {
				Intent lockIntent = new Intent(mContext, MainActivity.class);
				lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(lockIntent);
			}

			setResult(RESULT_OK);
			finish();
		}

	}

	/**
	 * Handled like back: go to the home screen and drop the overlay.
	 */
	public void finishWithNegativeResult(int retryCount, int resultCode) {
		onBackPressed();
	}

	@Override
	public void sendForgetPassDialog() {
		if (!isConnectingToInternet()) {
		}

	}

	/**
	 * Returns true as soon as any network reports CONNECTED, and false when the service or its
	 * network list is missing.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean hasPermission() {
		// Below API 23 overlay access needs no runtime grant; from API 23 it depends on
		// Settings.canDrawOverlays.
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		return android.provider.Settings.canDrawOverlays(mContext);
	}

	public void onCreate() {
		// An overlay that is already showing is never added a second time.
		if (mRootView != null)
			return;
		// With lock style -1 or no overlay access, the activity-based lock screen is launched with
		// the same blocked extras, and the service is notified through onUnlock.
		if (passMode == -1 || !hasPermission()) {

			Intent lockIntent = new Intent(mContext, LockScreenActivity.class);
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			lockIntent.putExtra(BLOCKED_ACTIVITY_NAME,
					getIntent().getStringExtra(BLOCKED_ACTIVITY_NAME)).putExtra(
					BLOCKED_PACKAGE_NAME, getIntent().getStringExtra(BLOCKED_PACKAGE_NAME));
			mContext.startActivity(lockIntent);
			mILockListener.onUnlock();
			return;
		}
		initScreen();
	}

	private WindowManager.LayoutParams getViewParam() {
		// Full-screen overlay; from API 19 it also lays out behind translucent status and
		// navigation bars.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;

		if (Build.VERSION.SDK_INT >= 19) {
			params.gravity = Gravity.TOP;
			params.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| LayoutParams.FLAG_FULLSCREEN
					| LayoutParams.FLAG_LAYOUT_INSET_DECOR
					| LayoutParams.FLAG_HARDWARE_ACCELERATED
					| LayoutParams.FLAG_TRANSLUCENT_STATUS
					| LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		} else {
			params.flags = LayoutParams.FLAG_FULLSCREEN
					| LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		}

		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		// Only pin mode keeps the window focusable and asks for a visible keyboard; every other
		// mode sets FLAG_NOT_FOCUSABLE so the overlay takes neither key input nor the soft
		// keyboard.
		if (passMode != ILockScreen.MODE_PINCODE) {
			params.softInputMode = LayoutParams.SOFT_INPUT_STATE_HIDDEN;
			params.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;

		} else {
			params.softInputMode = LayoutParams.SOFT_INPUT_STATE_VISIBLE;
		}
		params.format = PixelFormat.TRANSLUCENT;
		// Locks to the orientation captured at construction or at the last configuration change;
		// any value other than landscape maps to portrait.
		params.screenOrientation = orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// From API 26, app overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
		// TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= 26) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		params.packageName = mContext.getPackageName();
		return params;
	}

	private void initScreen() {
		// Reloaded on every build so that a changed preference takes effect; an intent "mode"
		// extra wins over it, with passcode as the default.
		passMode = AppLockerPreference.getInstance(mContext).getLockstyle();
		if (getIntent().hasExtra("mode"))
			passMode = getIntent().getIntExtra("mode",
					ILockScreen.MODE_PASSCODE);

		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mContext.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		}

		mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.service_lock_screen, null);
		// If adding the window throws, mRootView is reset so a later onCreate can try again, and
		// the service is notified through onUnlock.
		try {
			mWindowManager.addView(mRootView, getViewParam());
		} catch (Exception e) {
			mRootView = null;
			mILockListener.onUnlock();
			return;
		}
		// init runs only after the window has been added.
		init();
	}

	/**
	 * With stop=false the view is detached but mWindowManager is kept and onUnlock is skipped;
	 * onConfigurationChanged relies on this to rebuild.
	 */
	public void remove(boolean stop) {
		try {
			if (mWindowManager != null && mRootView != null) {
				// Drawables are unbound before removeViewImmediate, while the view tree is still
				// intact.
				onDestroy();
				mWindowManager.removeViewImmediate(mRootView);
				mRootView = null;
			}
			if (mILockListener != null && stop) {
				mWindowManager = null;
				mILockListener.onUnlock();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onSuccess() {
		// Unlike test_passed, this path never opens the main screen.
		mContext.sendBroadcast(new Intent().setAction(ACTION_APPLICATION_PASSED).putExtra(
				EXTRA_PACKAGE_NAME, getIntent().getStringExtra(BLOCKED_PACKAGE_NAME)));
		remove(true);
	}

	/**
	 * Bound to the constructing thread's looper; onFailed uses it for the delayed removal.
	 */
	private Handler mHandler = new Handler();
	private Runnable homeRunnable = new Runnable() {

		@Override
		public void run() {
			remove(true);
		}
	};

	@Override
	public void onFailed() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);

		try {
			// Home is started first, and the overlay stays for 1000 ms until homeRunnable removes
			// it.
			mHandler.postDelayed(homeRunnable, 1000L);
		} catch (Exception ex) {

		}
	}

	@Override
	public void onHome() {
		// Same home intent as onFailed, but the overlay is removed at once.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
		remove(true);
	}

	public void onConfigurationChanged(Configuration newConfig) {

		// Example: rotating to landscape stores ORIENTATION_LANDSCAPE, remove(false) clears
		// mRootView, and onCreate rebuilds a landscape-locked window.
		orientation = newConfig.orientation;
		remove(false);
		onCreate();
	}


}
