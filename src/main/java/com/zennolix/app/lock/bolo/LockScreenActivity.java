/*
 * Lock screen shown in front of a blocked app or this app. It hosts one of three fragments (pass
 * code, pattern or PIN), chosen from the saved lock style or a "mode" extra. It either creates a
 * new secret or verifies the stored one, depending on whether a secret exists and on the intent
 * action. Fragments report back through MyPinEntryDelegate or through finishWithResultOk and
 * finishWithNegativeResult. A passed check broadcasts ACTION_APPLICATION_PASSED with the blocked
 * package name and finishes. Its look can be re-skinned from a theme plugin package's resources. A
 * forgotten secret can be reset after confirming Google account credentials, which restarts this
 * activity in create mode.
 */
package com.zennolix.app.lock.bolo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolix.app.lock.bolo.adsManager.AdvManager;
import com.zennolix.app.lock.bolo.fragment.lock.PassCodeFragment;
import com.zennolix.app.lock.bolo.fragment.lock.PatternLockFragment;
import com.zennolix.app.lock.bolo.fragment.lock.PinEntryDelegate;
import com.zennolix.app.lock.bolo.fragment.lock.PinFragment;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.haibison.android.lockpattern.util.Settings;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;

@SuppressLint("NewApi") public class LockScreenActivity extends FragmentActivity {

	/**
	 * Lock style values stored through saveLockstyle; a stored style below 1 is treated as no lock
	 * configured.
	 */
	public static final int MODE_PASSCODE = 1;
	public static final int MODE_PATTERN = 2;
	public static final int MODE_PINCODE = 3;

	/**
	 * Intent extra keys. LauncherActivity fills them with this app's package name and
	 * ".MainActivity".
	 */
	public static final String BLOCKED_ACTIVITY_NAME = "locked activity name";
	public static final String BLOCKED_PACKAGE_NAME = "locked package name";
	/**
	 * Current mode. It is set in init, switched by initPassCodeScreen, and decides whether
	 * didCreatePin stores a pass code or a PIN.
	 */
	private int passMode = MODE_PASSCODE;
	/**
	 * Secret the fragment compares input against through getVerificationPin. It is filled when
	 * verifying, or by didCreatePin.
	 */
	private String pinStored;
	private MyPinEntryDelegate delegate;



	/**
	 * Resources of the theme plugin package. While this is null, getDrawableFor, getStringFor and
	 * getColorFor read only this app's own resources.
	 */
	private Resources res;
	private AdvManager advManager;
	/**
	 * The plugin may turn this off through its particle_enable string. init reads it after
	 * initThemePluginUI for that reason.
	 */
	private boolean particle_enable = true;
	private String packageName = "";

	/**
	 * Gets the outcome of the account check in sendForgetPassDialog. On 101 (confirmed), it
	 * restarts this activity in pass code mode with the create action and the "forget" extra, so
	 * the user sets a new code and then lands on MainActivity.
	 */
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// 100 means the account credentials were not confirmed
			if (msg.what != 100) {
				Intent in = new Intent(LockScreenActivity.this,
						LockScreenActivity.class);
				 in.putExtra("mode", MODE_PASSCODE);
				in.setAction(PatternLockFragment.ACTION_CREATE_PATTERN);
				in.putExtra("forget", true);
				startActivity(in);
				finish();
			}
		}
	};


	@Override
	protected void onDestroy() {
		try {
			// Detaches drawable callbacks and removes views so the old view tree drops its
			// references. Any failure is ignored so that super.onDestroy still runs.
			unbindDrawables(findViewById(R.id.rootView));
			System.gc();
		} catch (Exception e) {
		}
		super.onDestroy();
	}


	@Override
	protected void onStart() {
		super.onStart();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStop() {
		overridePendingTransition(0, 0);
		super.onStop();
	}

	/**
	 * Recursive walk of the tree. AdapterView is skipped because it does not support
	 * removeAllViews and throws if that is called.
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


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the layout and puts in a fresh lock fragment for the new configuration.
		init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init() puts a new lock fragment in place each time, so the old one is not brought back:
		// it would come without its delegate.
		super.onCreate(null);
	
		advManager = AdvManager.getNewInstance(this);
		
		init();
	}

	/**
	 * The order of steps matters. initLockScreen may hide the switch button before the lock-style
	 * check hides it again. The saved background is set before the plugin can replace it.
	 * Particles start last, after the plugin may have disabled them.
	 */
	private void init(){
		setContentView(R.layout.activity_lock_screen);
		
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(false);
		 

		passMode = AppLockerPreference.getInstance(this).getLockstyle();
		// An explicit "mode" extra overrides the saved style. For example, mHandler2 passes 1 to
		// force pass code creation.
		if (getIntent().hasExtra("mode"))
			passMode = getIntent().getIntExtra("mode",
					LockScreenActivity.MODE_PASSCODE);

		findViewById(R.id.btnChangeToPassMode).setVisibility(View.VISIBLE);
		initApps();
		initLockScreen();

		if (AppLockerPreference.getInstance(this).getLockstyle() < 1)
			findViewById(R.id.btnChangeToPassMode).setVisibility(View.GONE);

		int bg =  PreferenceManager
				.getDefaultSharedPreferences(LockScreenActivity.this)
				.getInt("bg", R.drawable.lock_bg_1);
		findViewById(R.id.rootView).setBackgroundResource(bg);
		packageName = PreferenceManager
				.getDefaultSharedPreferences(LockScreenActivity.this)
				.getString("pluginPackage", null);
		// A plugin is applied only when it names a package other than this app.
		if (packageName != null && !packageName.equals(getPackageName())) {
			initThemePluginUI();
		}

		findViewById(R.id.btnChangeToPassMode).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initPassCodeScreen();
					}
				});

		
		if (AppLockerPreference.getInstance(this).isShowFall() && particle_enable) {
			emitLove(R.drawable.v_pink_heart);
			emitLove(R.drawable.v_red_heart);
		} 
		

		
	
	}
	/**
	 * Loads the plugin package's resources and re-skins the name text, backgrounds, icon, bottom
	 * bar and buttons with same-named plugin entries. If the package is missing, it returns with
	 * res still null. Any later exception silently stops the remaining steps.
	 */
	@SuppressLint("NewApi") private void initThemePluginUI() {
		try {
			res = getPackageManager().getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		try {

			int textAppColor = getColorFor(R.color.lock_app_name_text_color);
			TextView tvAppName = (TextView) findViewById(R.id.txtAppName);
			tvAppName.setTextColor(textAppColor);

			// The background is always the lock_bg_1 entry, which replaces the "bg" preference
			// background set in init.
			int bg = R.drawable.lock_bg_1;
			if (Build.VERSION.SDK_INT < 16) {
				findViewById(R.id.rootView).setBackgroundDrawable(
						getDrawableFor(bg));
				findViewById(R.id.imageAppIcon).setBackgroundDrawable(
						getDrawableFor(R.drawable.logo));
				findViewById(R.id.viewBottomBar).setBackgroundDrawable(
						getDrawableFor(R.drawable.num_banner));
			} else {
				findViewById(R.id.rootView).setBackground(
						getDrawableFor(bg));
				findViewById(R.id.imageAppIcon).setBackground(
						getDrawableFor(R.drawable.logo));
				findViewById(R.id.viewBottomBar).setBackground(
						getDrawableFor(R.drawable.num_banner));
			}
			ImageView btnImage = (ImageView) findViewById(R.id.btnChangeToPassMode);
			btnImage.setImageDrawable(getDrawableFor(R.drawable.button_change_numboard));
			ImageView img_lock_left = (ImageView) findViewById(R.id.img_lock_left);
			img_lock_left.setImageDrawable(getDrawableFor(R.drawable.lock_left));
		
			ImageView img_lock_right = (ImageView) findViewById(R.id.img_lock_right);
			img_lock_right.setImageDrawable(getDrawableFor(R.drawable.lock_right));
			
			String snow = getStringFor(R.string.particle_enable);
			try {
				// parseBoolean never throws; any text other than "true" in any case gives false.
				particle_enable = Boolean.parseBoolean(snow);
			} catch (Exception e) {
				particle_enable = false;
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Maps an id to its entry name and looks up the same drawable name in the plugin. For example,
	 * R.drawable.logo gives "logo", and the plugin's "logo" drawable is used. A lookup failure or
	 * a null result falls back to this app's drawable.
	 */
	private Drawable getDrawableFor(int id) {
		Drawable drawable;
		if (res == null) {
			drawable = getResources().getDrawable(id);
		} else {
			try {
				String name = getResources().getResourceEntryName(id);
				Log.e("Name", name);
				int resId = res.getIdentifier(name, "drawable",
						packageName);
				drawable = res.getDrawable(resId);
				if (drawable != null)
					return drawable;
			} catch (Exception e) {

			}
			drawable = getResources().getDrawable(id);

		}
		return drawable;
	}

	/**
	 * Same name-based lookup as getDrawableFor, for strings, with the same fallback to this app's
	 * own string.
	 */
	private String getStringFor(int id) {
		String text;
		if (res == null) {
			text = getResources().getString(id);
		} else {
			try {
				String name = getResources().getResourceEntryName(id);
				int resId = res.getIdentifier(name, "string",
						packageName);
				text = res.getString(resId);
				if (text != null)
					return text;
			} catch (Exception e) {

			}
			text = getResources().getString(id);

		}
		return text;
	}

	
	/**
	 * Runs a falling-particle effect in the container: at most 10 particles at once, each living
	 * 5000 ms, emitted 2 per second. Angles range from 45 to 135 degrees. The ScaleModifier
	 * shrinks each particle from full size to zero between 4000 and 5000 ms, so they vanish as
	 * they expire.
	 */
	private void emitLove(int drawableRes) {
		Drawable drawable = getDrawableFor(drawableRes);
		ParticleSystem ps = new ParticleSystem(this, 10, drawable, 5000);
		ps.setSpeedModuleAndAngleRange(0.07f, 0.16f, 45, 135);
		ps.setScaleRange(0.5f, 1.3f);
		ps.setSpeedRange(0.02f, 0.035f);
		ps.setRotationSpeedRange(90, 180);
		ps.setFadeOut(200, new AccelerateInterpolator());
		ps.setWidthHeight(360, 400);
		ps.addModifier(new ScaleModifier(1f, 0f, 4000, 5000));
		ps.emit(findViewById(R.id.container), 2);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Name-based plugin lookup for colours; it falls back to this app's colour only when the
	 * lookup throws.
	 */
	private int getColorFor(int id) {
		int color;
		if (res == null) {
			color = getResources().getColor(id);
		} else {
			try {
				String name = getResources().getResourceEntryName(id);
				int icResId = res.getIdentifier(name, "color", packageName);
				color = res.getColor(icResId);
			} catch (Exception e) {
				color = getResources().getColor(id);
			}
		}
		return color;
	}

	/**
	 * For PIN and pass code, delegate mode 2 (verify) is used when a secret is stored and the
	 * action is not create; otherwise mode 1 (create). Pattern mode has no delegate; it sets the
	 * intent action that PatternLockFragment reads instead.
	 */
	private void initLockScreen() {

		boolean isCreate = PatternLockFragment.ACTION_CREATE_PATTERN
				.equals(getIntent().getAction());
		String pName = null;
		if (getIntent().hasExtra(BLOCKED_PACKAGE_NAME))
			pName = getIntent().getStringExtra(BLOCKED_PACKAGE_NAME);
		
		// delegate modes: 1 = create, 2 = verify
		Fragment f;
		if (passMode == MODE_PINCODE) {
			if (Settings.Security.getPin(LockScreenActivity.this) != null
					&& !isCreate) {
				pinStored = Settings.Security.getPin(LockScreenActivity.this);
				delegate = new MyPinEntryDelegate(2, pName);
			} else {
				delegate = new MyPinEntryDelegate(1, pName);
				findViewById(R.id.btnChangeToPassMode).setVisibility(View.GONE);
			}

			f = PinFragment.getIntance(delegate);
		} else if (passMode == MODE_PASSCODE) {
			// The switch button leads to pass code, so it is pointless while already in pass code
			// mode.
			findViewById(R.id.btnChangeToPassMode).setVisibility(View.GONE);

			if (Settings.Security.getPass(LockScreenActivity.this) != null
					&& !isCreate) {
				pinStored = Settings.Security.getPass(LockScreenActivity.this);
				delegate = new MyPinEntryDelegate(2, pName);
			} else {
				delegate = new MyPinEntryDelegate(1, pName);
			}

			f = PassCodeFragment.getIntance(delegate);
		}

		else {// default is pattern mode
			if (Settings.Security.getPattern(LockScreenActivity.this) != null
					&& !isCreate) {
				getIntent().setAction(PatternLockFragment.ACTION_COMPARE_PATTERN);
			} else {
				findViewById(R.id.btnChangeToPassMode).setVisibility(View.GONE);
				getIntent().setAction(PatternLockFragment.ACTION_CREATE_PATTERN);
			}

			f = new PatternLockFragment();
		}

		// replace, not add, so that each call of init leaves a single fragment in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, f)
				.commit();

	}

	/**
	 * Shows the blocked package's label and icon. It keeps this app's name and the bolo_lock icon
	 * when the extra is absent or the package cannot be found. Two system packages get fixed
	 * labels instead of their own.
	 */
	private void initApps() {
		String pName = getPackageName();
		String appName = "App Lock Bolo";
		Drawable drawable = getResources().getDrawable(R.drawable.bolo_lock);
		if (getIntent().hasExtra(BLOCKED_PACKAGE_NAME))
			pName = getIntent().getStringExtra(BLOCKED_PACKAGE_NAME);
		ApplicationInfo info;
		try {
			info = getPackageManager().getApplicationInfo(pName, 0);
			drawable = getPackageManager().getApplicationIcon(info);
			appName = getPackageManager().getApplicationLabel(info).toString();
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pName.equals("com.android.packageinstaller"))
			appName = "Install/Uninstall";
		if (pName.equals("com.android.systemui"))
			appName = "Recent Apps";

		TextView tvAppName = (TextView) findViewById(R.id.txtAppName);
		tvAppName.setText(appName);
		ImageButton imgIcon = (ImageButton) findViewById(R.id.imageAppIcon);
		imgIcon.setImageDrawable(drawable);
	}

	/**
	 * Switches from PIN or pattern to verifying the pass code, always in verify mode. pinStored
	 * then holds whatever getPass returns.
	 */
	public void initPassCodeScreen() {
		findViewById(R.id.btnChangeToPassMode).setVisibility(View.GONE);
		String pName = null;
		if (getIntent().hasExtra(BLOCKED_PACKAGE_NAME))
			pName = getIntent().getStringExtra(BLOCKED_PACKAGE_NAME);
		passMode = MODE_PASSCODE;
		pinStored = Settings.Security.getPass(LockScreenActivity.this);
		delegate = new MyPinEntryDelegate(2, pName);
		Fragment f = PassCodeFragment.getIntance(delegate);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, f)
				.commit();

	}

	
	

	public void saveSuccessFully() {
		// Marks the current mode as the active lock style before returning RESULT_OK.
		AppLockerPreference.getInstance(this).saveLockstyle(passMode);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * There are three outcomes. Under the create action, it cancels. When verifying, or with no
	 * delegate (pattern mode), it goes to the home screen instead of back to the blocked app. In
	 * PIN or pass code create mode without the create action, it returns OK only when some lock
	 * style is already saved.
	 */
	@Override
	public void onBackPressed() {
		
		if (PatternLockFragment.ACTION_CREATE_PATTERN.equals(getIntent()
				.getAction())) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (delegate == null
				|| delegate.getMode() == 2) {

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_HOME)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			setResult((AppLockerPreference.getInstance(this).getLockstyle() >= 1) ? RESULT_OK
					: RESULT_CANCELED);
			finish();
		}

	}

	/**
	 * Called by the pattern fragment. With the create action, it saves pattern mode as the lock
	 * style; otherwise the pattern matched and the check has passed.
	 */
	public  void finishWithResultOk(int size, char[] pat) {
		if (PatternLockFragment.ACTION_CREATE_PATTERN.equals(getIntent()
				.getAction())) {
			AppLockerPreference.getInstance(this).saveLockstyle(passMode); 
			setResult(RESULT_OK); 
			finish();
		} else {
			 test_passed();
		}

	}
	
	/**
	 * Run after a correct secret. The "forget" flow goes straight to MainActivity. Otherwise it
	 * broadcasts the blocked package name (null if absent), opens MainActivity when the locked app
	 * is this one, and finishes with RESULT_OK.
	 */
	private synchronized void test_passed(){
		if (getIntent().hasExtra("forget")) {
			Intent lockIntent = new Intent(this, MainActivity.class);
			startActivity(lockIntent);
			finish();
			return;
		}
		sendBroadcast(new Intent().setAction(
				LockScreenActivity.ACTION_APPLICATION_PASSED).putExtra(
				EXTRA_PACKAGE_NAME,
				getIntent().getStringExtra(BLOCKED_PACKAGE_NAME)));
		String pName = null;
		if (getIntent().hasExtra(BLOCKED_PACKAGE_NAME))
			pName = getIntent().getStringExtra(BLOCKED_PACKAGE_NAME);

		if (pName != null && pName.equals(getPackageName())) {
			Intent lockIntent = new Intent(this, MainActivity.class);
			startActivity(lockIntent);
		}
		setResult(RESULT_OK);

		finish();
	}

	/**
	 * Broadcast extra and action sent by test_passed.
	 */
	public static final String EXTRA_PACKAGE_NAME = "com.zennolix.app.lock.bolo.extra.package.name";
	public static final String ACTION_APPLICATION_PASSED = "com.zennolix.app.lock.bolo.applicationpassedtest";

	/**
	 * A failed pattern comparison behaves like pressing back, which goes to the home screen. Other
	 * failures just cancel.
	 */
	public void finishWithNegativeResult(int retryCount, int resultCode) {
		if (PatternLockFragment.ACTION_COMPARE_PATTERN.equals(getIntent()
				.getAction())) {
			onBackPressed();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}

	}

	/**
	 * This delegate is used for pin entry screen
	 */
	public class MyPinEntryDelegate implements PinEntryDelegate {

		/**
		 * 1 = create, 2 = verify. onBackPressed reads this through getMode to choose its exit
		 * path.
		 */
		private final int pinDialogMode;

		public MyPinEntryDelegate(int pinDialogMode, String pName) {
			this.pinDialogMode = pinDialogMode;
		}

		/**
		 * Saves the new secret into the pass code slot or the PIN slot according to passMode, and
		 * records passMode as the lock style. The "forget" flow then opens MainActivity instead of
		 * returning a result.
		 */
		@Override
		public void didCreatePin(String enteredPin) {
			pinStored = enteredPin;
			if (passMode == MODE_PASSCODE)
				Settings.Security.setPass(LockScreenActivity.this,
						enteredPin);
			else
				Settings.Security.setPin(LockScreenActivity.this,
						enteredPin);

			AppLockerPreference.getInstance(LockScreenActivity.this).saveLockstyle(passMode);
			if (getIntent().hasExtra("forget")) {
				Intent lockIntent = new Intent(
						LockScreenActivity.this,
						MainActivity.class);
				startActivity(lockIntent);
				finish();
				return;
			}
			setResult(RESULT_OK);
			finish();
		}

		/**
		 * A pass code creation failure first calls showMoreExitApp on advManager, then takes the
		 * back path. Every other case cancels.
		 */
		@Override
		public void didFailToCreatePin() {
			
			if (pinDialogMode == 1 && passMode == MODE_PASSCODE) {
				advManager.showMoreExitApp();
				onBackPressed();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}

		}

		@Override
		public void didEnterCorrectPin() {
			test_passed(); 
		}

		/**
		 * In verify mode both branches go through onBackPressed, which sends the user home because
		 * the mode is 2. The pass code case also calls showMoreExitApp first.
		 */
		@Override
		public void didFailEnteringCorrectPin() {
			if (pinDialogMode == 2 && passMode == MODE_PASSCODE) {
				advManager.showMoreExitApp();
				onBackPressed();
			} else if (pinDialogMode == 2) {
				onBackPressed();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}

		@Override
		public int getMode() {
			return pinDialogMode;
		}

		@Override
		public String getVerificationPin() {
			return pinStored;
		}

		/**
		 * Titles for create (1), verify (2) and confirm (16); any other mode gives null.
		 */
		@Override
		public String getTitleForMode(int mode) {
			switch (mode) {
			case 1:
				return getString(R.string.text_create_pin);
			case 2:
				return getString(R.string.text_verify_pin);
			case 16:
				return getString(R.string.text_confirm_pin);
			}
			return null;
		}
	}

	/**
	 * Needs a connection. It asks the system to confirm the credentials of the first Google
	 * account and posts 101 when confirmed, or 100 otherwise, to mHandler2. With no such account,
	 * the array access throws, the error is printed, and nothing else happens.
	 */
	public void sendForgetPassDialog() {
		if (isConnectingToInternet()) {
			AccountManager am;

			try {
				am = AccountManager.get(this);
				Account account = am.getAccountsByType("com.google")[0];
				if (account != null) {
					am.confirmCredentials(account, null, this,
							new AccountManagerCallback<Bundle>() {
								@Override
								public void run(
										AccountManagerFuture<Bundle> future) {
									try {
										Bundle res = future.getResult();
										boolean token = res
												.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
										mHandler2
												.sendEmptyMessage(token ? 101
														: 100);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, null);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Returns true as soon as any network reports CONNECTED. Otherwise it shows a toast itself
	 * before returning false, so callers need no message of their own.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}

		Toast.makeText(LockScreenActivity.this,
				"Please check your Internet Connecton", Toast.LENGTH_LONG).show();
		return false;
	}
}
