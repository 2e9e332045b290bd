/*
 * Hosts the app's main screen: a drawer list whose positions map to fragments swapped into
 * R.id.container, a title bar with an animated drawer arrow, and Crouton messages shown through a
 * static reference to the live instance. onCreate sets that reference, tints the system bars,
 * wires the drawer in initTopBar and picks a first fragment. selectItem keeps currentIndex, the
 * checked drawer row and the title text in step, and onBackPressed reads currentIndex to decide
 * between popping the fragment back stack, going to position 0 or asking to exit. onDestroy clears
 * the reference and may start a backup service and send a kill broadcast.
 */
package com.zennolix.app.lock.bolo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.adsManager.AdvManager;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.zennolix.app.lock.bolo.fragment.AppLockFragment;
import com.zennolix.app.lock.bolo.fragment.HelpFragment;
import com.zennolix.app.lock.bolo.fragment.LockStyleFragment;
import com.zennolix.app.lock.bolo.fragment.SettingsFragment;
import com.zennolix.app.lock.bolo.fragment.ThemeSelectFragment;
import com.zennolix.app.lock.bolo.fragment.ThemesFragment;
import com.zennolix.app.lock.bolo.services.AppLockService;
import com.zennolix.app.lock.bolo.services.DbBackUpService;
import com.zennolix.app.lock.bolo.services.ScreenRecieverService;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zennolix.app.lock.bolo.vault.dbUtil.DBHelper;
import com.zennolix.app.lock.bolo.vault.fragments.VaultAlbumFragment;
import com.zennolix.app.lock.bolo.widget.DrawerArrowDrawable;
import com.zennolix.app.lock.bolo.widget.MaterialRippleLayout;
import com.haibison.android.lockpattern.util.Settings;

import java.util.Locale;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity {

	/**
	 * Set in onCreate and nulled in onDestroy so static callers reach the current instance;
	 * changeLaunguage and showMessage(int, Style) return without effect while it is null.
	 */
	private static MainActivity _activity;
	private DrawerLayout mDrawerLayout;
	private ListView mListDrawer;
	private FrameLayout titleBar;
	/**
	 * Drawer position of the fragment now shown, -1 until selectItem first installs one;
	 * onBackPressed and closeDrawer read it.
	 */
	private int currentIndex = -1;
	/**
	 * Last slide offset and arrow flip state, written by the drawer listener and applied to the
	 * drawable when initTopBar creates it, where they are still 0 and false.
	 */
	private float offset;
	private boolean flipped;
	private boolean isStatusBarShowing = true;

	/**
	 * Builds a Locale from the code, but any code containing CN or TW becomes the simplified or
	 * traditional Chinese locale, so "zh_CN" maps to Locale.SIMPLIFIED_CHINESE. It then rebuilds
	 * the drawer adapter so item titles are read again in the new language. Returns true only when
	 * an activity is live and nothing threw; exceptions are swallowed and give false.
	 */
	public static boolean changeLaunguage(String lang) {
		boolean status = false;
		if (_activity != null) {
			try {
				Log.e("New Language", lang);
				Locale locale = new Locale(lang);
				if (lang.contains("CN")) {
					locale = Locale.SIMPLIFIED_CHINESE;
				} else if (lang.contains("TW")) {
					locale = Locale.TRADITIONAL_CHINESE;
				}

				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				_activity.getBaseContext()
						.getResources()
						.updateConfiguration(
								config,
								_activity.getBaseContext().getResources()
										.getDisplayMetrics());

				showMessage("Language Changed", Style.INFO);

				if (_activity.mListDrawer != null) {

					DrawerListAdapter adapter = new DrawerListAdapter(
							_activity, R.layout.drawer_list_item,
							_activity.getResources().getStringArray(
									R.array.drawerItems));
					_activity.mListDrawer.setAdapter(adapter);
					// Reloads the title for position 5, the entry selectItem maps to
					// SettingsFragment.
					_activity.setTitleText(5);
				}

				status = true;
			} catch (Exception e) {
			}
		}
		return status;
	}

	/**
	 * starting the given service if not started already
	 * 
	 * @param serviceClass
	 * @return : isRunning
	 */
	boolean checkAndStartService(Class<?> serviceClass) {
		// Returns true at the first running service whose class name matches, scanning every
		// running service the system reports.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		// A start is tried only when no match was found, and failures are swallowed, so false
		// means the service was not already running, not that starting failed.
		try {
			Intent serive = new Intent(this, serviceClass);
			startService(serive);
		} catch (Exception e) {
		}
		return false;
	}

	private boolean isTitleShowing;

	/**
	 * show modified title bar at activity top
	 */
	public void showTitle() {
		// Showing the title also unlocks the drawer and hideTitle locks it closed, so the drawer
		// can be swiped open only while the title bar is visible.
		if (titleBar != null && titleBar.getVisibility() != View.VISIBLE) {
			titleBar.setVisibility(View.VISIBLE);
			isTitleShowing = true;
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	public void hideTitle() {
		if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
			titleBar.setVisibility(View.GONE);
			isTitleShowing = false;
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	public void onVersion(View v) {
		ChangeLogDialog changeLogDialog = new ChangeLogDialog(_activity);
		changeLogDialog.show();
	}

	/**
	 * Reverses hideStatusBar: restores translucency on API 19 and up, leaves fullscreen and
	 * reapplies the tint colors onCreate uses; the isStatusBarShowing guard makes repeat calls do
	 * nothing.
	 */
	public void showStatusBar() {
		if (!isStatusBarShowing) {
			if (android.os.Build.VERSION.SDK_INT >= 19) {
				setTranslucentStatus(true);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(Color.parseColor("#0066a6"));
			tintManager.setNavigationBarTintColor(Color.parseColor("#3c3c3c"));
			isStatusBarShowing = true;
		}
	}

	/**
	 * Goes fullscreen and tints both bars black; onBackPressed calls showStatusBar again when it
	 * pops a back stack entry.
	 */
	public void hideStatusBar() {
		if (isStatusBarShowing) {
			if (android.os.Build.VERSION.SDK_INT >= 19) {
				setTranslucentStatus(false);
			}
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(Color.parseColor("#000000"));
			tintManager.setNavigationBarTintColor(Color.parseColor("#000000"));

			isStatusBarShowing = false;
		}
	}

	/**
	 * Hide or show title bar depending on whether it is currently showing
	 */
	public void toggleTitleBar() {
		// Decides from isTitleShowing, not the view's visibility; it starts false, so the first
		// toggle calls showTitle, which does nothing if the bar is already visible.
		if (isTitleShowing) {
			hideTitle();
		} else
			showTitle();
	}

	public void onBack(View v) {
		onBackPressed();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Below API 21 the lock service is started directly; from 21 on it is started only when
		// usage stats access is granted and PermissionActivity.hasAllPermission passes, and
		// without access a dialog points to the settings page instead.
		if (android.os.Build.VERSION.SDK_INT < 21) {
			checkAndStartService(AppLockService.class);
		} else {
			boolean status = needPermissionForBlocking(this);
			if (status) {
				openSetting();
			} else
			{
				// usage stats permission is already given
				if (PermissionActivity.hasAllPermission(_activity))
				{
					checkAndStartService(AppLockService.class);
				}
			}
		}
	}

	/**
	 * Checks and returns boolean whether usage status permission is granted or
	 * not by user
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean needPermissionForBlocking(Context context) {
		// Returns true when the usage stats app-op for this package is anything other than
		// MODE_ALLOWED, or when the package cannot be found; below API 21 it returns false.
		try {
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(context.getPackageName(), 0);
				AppOpsManager appOpsManager = (AppOpsManager) context
						.getSystemService(Context.APP_OPS_SERVICE);
				int mode = appOpsManager.checkOpNoThrow(
						AppOpsManager.OPSTR_GET_USAGE_STATS,
						applicationInfo.uid, applicationInfo.packageName);
				return (mode != AppOpsManager.MODE_ALLOWED);
			}
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
		return false;
	}

	/**
	 * If usage status permission is not granted then ask the user to open the
	 * usage access settings page
	 */
	@SuppressLint("NewApi")
	private void openSetting() {
		final AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("Enable Settings").setMessage("You need to provide Access of App Usage from 'Settings/Security/Apps with usage access' (Lollipop)");
		mBuilder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (android.os.Build.VERSION.SDK_INT >= 21) {}}
		});

		// The positive button opens the usage access settings screen by its action string; a
		// failure to start it is swallowed.
		mBuilder.setPositiveButton(R.string.text_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							Intent intent = new Intent(
									"android.settings.USAGE_ACCESS_SETTINGS");
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				});

		try {
			// runOnUiThread runs the show at once when called on the UI thread, as from
			// onPostCreate.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBuilder.create().show();
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before AdvManager.getInstance and super.onCreate so static helpers such as
		// showMessage, which selectItem calls below, already find this instance.
		_activity = this;
		AdvManager.getInstance(_activity);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#0066a6"));
		tintManager.setNavigationBarTintColor(Color.parseColor("#3c3c3c"));

		initTopBar();

		// With lock style 0, selectItem(1) is redirected to position 2 (LockStyleFragment) with an
		// alert, because selectItem redirects whenever the style is below 1; the database setup
		// and lock screen service below are then skipped.
		if (AppLockerPreference.getInstance(_activity).getLockstyle() == 0) {
			selectItem(1);
		} else {
			// On recreation the fragment manager restores the previous fragment, so selectItem(0)
			// runs only on a fresh start and currentIndex stays -1 otherwise.
			if (savedInstanceState == null) {
				selectItem(0);
			}

			try {
				DBHelper.createDataBase(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (AppLockerPreference.getInstance(_activity).isLockScreenActivated())
				ScreenRecieverService.start(getApplicationContext());
		}
	}

	@TargetApi(19)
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result makes sure the lock service runs, leaves the current fragment through
		// onBackPressed, shows the saved-password confirmation and reopens the drawer after 500
		// ms.
		if (resultCode == RESULT_OK) {
			checkAndStartService(AppLockService.class);
			onBackPressed();
			showMessage(R.string.msg_confirm_password_change_saved,
					Style.CONFIRM);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						mDrawerLayout.openDrawer(Gravity.START);

					} catch (Exception e) {
					}
				}
			}, 500);
		}
	}

	/**
	 * shows the dialog to exit the app
	 * 
	 */
	private void exit() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(R.string.text_exit);

		alertDialog.setMessage(R.string.text_exit_message);

		alertDialog.setPositiveButton(R.string.text_btn_exit,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
						MainActivity.this.finish();
					}
				});

		alertDialog.setNeutralButton(R.string.text_btn_rate,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

						arg0.cancel();

						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						} catch (Exception e) {
						}
					}
				});

		alertDialog.setNegativeButton(R.string.text_btn_cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

						arg0.cancel();

					}
				});

		alertDialog.create().show();
	}

	/**
	 * implementation to Ripple Layout on the view
	 * 
	 * @param id
	 */
	protected void createRipple(int id) {
		// The ripple is added only on API 14 and up; below that the view is left as it is.
		if (android.os.Build.VERSION.SDK_INT >= 14)
			MaterialRippleLayout.on(findViewById(id))
					.rippleColor(Color.parseColor("#17567f")).rippleAlpha(0.5f)
					.rippleHover(true).rippleOverlay(true).create();

	}

	/**
	 * Show Croutons with style
	 * 
	 * @param message
	 * @param style
	 */
	public static void showMessage(String message, Style style) {
		Crouton.makeText(_activity, message, style, R.id.container).show();
	}

	/**
	 * Call Croutons methods with resource id instead of string
	 * 
	 * @param textResourceId
	 * @param style
	 */
	public static void showMessage(int textResourceId, Style style) {
		if (_activity != null) {
			Crouton.makeText(_activity, textResourceId, style, R.id.container)
					.show();
		}
	}

	private void initTopBar() {
		// Reset each time the screen is built; onDestroy sends the kill broadcast only if nothing
		// has set it to true by then.
		SettingsFragment.notKill = false;
		titleBar = (FrameLayout) findViewById(R.id.titleBar);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ImageView imageView = (ImageView) findViewById(R.id.drawer_indicator);
		mListDrawer = (ListView) findViewById(R.id.listSlider);
		Resources resources = getResources();
		final DrawerArrowDrawable mDrawable = new DrawerArrowDrawable(
				resources, false);
		mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				offset = slideOffset;

				// Sometimes slideOffset ends up so close to but not quite 1 or
				// 0.
				if (slideOffset >= .995) {
					flipped = true;
					mDrawable.setFlip(flipped);
				} else if (slideOffset <= .005) {
					flipped = false;
					mDrawable.setFlip(flipped);
				}

				// Applied on every slide, between the thresholds too, so the arrow follows the
				// drawer, while flipped changes only near the ends; e.g. an offset of 0.997 flips
				// it.
				mDrawable.setParameter(offset);
			}
		});

		createRipple(R.id.drawer_indicator);

		findViewById(R.id.imgBtnTutorial).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AdvManager.showAlertForTutorial(MainActivity.this);
					}
				});

		findViewById(R.id.imgBtnFacebook).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AdvManager.onLike();
					}
				});

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isDrawerVisible is true even while the drawer is only partly open, so a tap
				// during a slide closes it.
				if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
					mDrawerLayout.closeDrawer(Gravity.START);
				} else {
					mDrawerLayout.openDrawer(Gravity.START);
				}
			}
		});

		mDrawable.setParameter(offset);
		mDrawable.setFlip(flipped);
		mDrawable.setStrokeColor(resources.getColor(R.color.title_bar_text));
		imageView.setImageDrawable(mDrawable);

		// Rows pair titles from R.array.drawerItems with icons by position, so the array must not
		// have more entries than the adapter's 13 icons, which match selectItem's cases 0 to 12.
		DrawerListAdapter adapter = new DrawerListAdapter(this,
				R.layout.drawer_list_item, getResources().getStringArray(
						R.array.drawerItems));
		mListDrawer.setAdapter(adapter);
		mListDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				selectItem(arg2);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed first and consumes the press.
		if (closeDrawer())
			return;
		// Position 0 asks to exit. Positions 1, 4 and 5 pop the fragment back stack when it has
		// entries, showing the title again only when the last entry goes (count 1) and the status
		// bar always; e.g. count 2 pops one entry and the title stays hidden. Any other position,
		// or an empty stack, goes to position 0.
		switch (currentIndex) {
		case 0:
			exit();
			return;
		case 1:
		case 5: // settings
		case 4: // themes
			int count = getSupportFragmentManager().getBackStackEntryCount();
			Log.e("Count", count + "");
			if (count > 0) {
				if (count == 1) {
					showTitle();
				}
				showStatusBar();

				super.onBackPressed();
				return;
			}
			break;
		}
		selectItem(0);
	}

	@Override
	protected void onDestroy() {
		Crouton.cancelAllCroutons();
		AdvManager.destroy();

		// Detaches background callbacks and empties the view tree before the activity goes away.
		unbindDrawables(findViewById(R.id.RootView));
		System.gc();
		try {
			boolean isChanged = getSharedPreferences(
					"DbChange_pref",
					MODE_PRIVATE).getBoolean("isDbChange", false);
			// DbBackUpService starts when the isDbChange flag in DbChange_pref is set; the flag is
			// only read here, not cleared.
			if (isChanged) {
				Intent in = new Intent(MainActivity.this,
						DbBackUpService.class);
				startService(in);
			}

			// Unless SettingsFragment set notKill, a broadcast restricted to this package carries
			// this process id.
			if (!SettingsFragment.notKill) {
				Intent in = new Intent("KILL_BACKGOURND");
				in.setPackage(getPackageName());
				in.putExtra("pid", android.os.Process.myPid());
				sendBroadcast(in);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Nulled last so static helpers stop reaching this instance.
		_activity = null;
		super.onDestroy();
	}

	/**
	 * Recurses into every ViewGroup except AdapterView, whose removeAllViews throws
	 * UnsupportedOperationException, and removes the children only after visiting them.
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
	 * Before closing, re-checks the row for currentIndex (0 when nothing is selected yet) so the
	 * highlighted row matches the shown screen; returns whether the drawer was open.
	 */
	public boolean closeDrawer() {
		boolean result = false;
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mListDrawer.setItemChecked((currentIndex >= 0) ? currentIndex : 0,
					true);
			mDrawerLayout.closeDrawer(Gravity.START);
			result = true;
		}
		return result;
	}

	/**
	 * pos must be a valid index into R.array.drawerItems.
	 */
	private void setTitleText(int pos) {
		((TextView) findViewById(R.id.tvTitle)).setText(getResources()
				.getStringArray(R.array.drawerItems)[pos]);
	}

	/**
	 * Positions 0 to 7 swap a fragment into R.id.container and update currentIndex, the title and
	 * the checked row; 8 to 12 close the drawer and hand off to AdvManager without changing the
	 * current screen, position 8 after a 500 ms delay.
	 */
	private void selectItem(int pos) {
		// Redirects to entry 2 when the lock style is below 1, or when no password, PIN or
		// pattern exists.
		if ((Settings.Security.getPass(this) == null
				&& Settings.Security.getPin(this) == null && Settings.Security
				.getPattern(this) == null)
				|| AppLockerPreference.getInstance(_activity).getLockstyle() < 1) {
			pos = 2;
			showMessage(R.string.msg_alert_create_pin_first, Style.ALERT);
		}

		// Choosing the shown position again only re-checks the row and closes the drawer, so the
		// fragment is not recreated.
		if (currentIndex == pos) {
			mListDrawer.setItemChecked(pos, true);
			mDrawerLayout.closeDrawer(mListDrawer);
		} else {
			Fragment f = new Fragment();
			// Only positions 1, 4 and 5 get a tag, the same positions for which onBackPressed pops
			// a back stack.
			String tag = null;

			switch (pos) {
			case 0:
				f = new AppLockFragment();
				// Opening the app list also makes sure the lock service runs.
				checkAndStartService(AppLockService.class);
				break;
			case 1:
				tag = "vaultMain";
				f = new VaultAlbumFragment();
				break;
			case 2:
				f = new LockStyleFragment();
				break;
			case 3:
				f = new ThemeSelectFragment();
				break;
			case 4:
				tag = "externalThemes";
				f = new ThemesFragment();
				break;
			case 5:
				tag = "settingApp";
				f = new SettingsFragment();
				break;
			case 6:
				f = HelpFragment.getInstance(0);
				break;
			case 7:
				f = HelpFragment.getInstance(1);
				break;
			case 8:
				closeDrawer();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AdvManager.showMemoryBooster();
					}
				}, 500);
				return;
			case 9:
				AdvManager.showMoreApps(true);
				closeDrawer();
				return;
			case 10:
				AdvManager.showMoreOurApps();
				closeDrawer();
				return;
			case 11: // share app
				closeDrawer();
				AdvManager.shareApps();
				return;
			case 12: // rate us
				closeDrawer();
				AdvManager.rateUs();
				return;
			}

			currentIndex = pos;
			setTitleText(pos);
			mListDrawer.setItemChecked(pos, true);
			mDrawerLayout.closeDrawer(mListDrawer);
			// Neither replace adds to the back stack, so switching screens through the drawer
			// leaves no entries for onBackPressed to pop.
			if (tag == null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, f).commit();
			} else {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, f, tag).commit();
			}

			// Every switch to position 0 shows WhatsNewDialog one second later.
			if (currentIndex == 0) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						WhatsNewDialog changeLogDialog = new WhatsNewDialog(
								_activity);
						changeLogDialog.show();
					}
				}, 1000);
			}
		}
	}

	/**
	 * Rows reuse convertView when given and take text and icon by position from the two parallel
	 * arrays.
	 */
	private static class DrawerListAdapter extends ArrayAdapter<String> {
		private String titles[];
		private LayoutInflater inflater;
		private int[] resourIds = { R.drawable.app_lock_icon,
				R.drawable.menu_gallery_vault_iocn,
				R.drawable.menu_lock_style_icon, R.drawable.theme_icon,
				R.drawable.more_theme_icon, R.drawable.settings_icon,
				R.drawable.aboutus_icon, R.drawable.help_icon,
				R.drawable.menu_boost_icon, R.drawable.more_apps_icon,
				R.drawable.ic_our_apps_icon, R.drawable.share_icon,
				R.drawable.rateus_icon

		};

		public DrawerListAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
			titles = objects;
			// The inflater comes from the static activity, not the passed context, so the adapter
			// can only be built while _activity is set.
			inflater = (LayoutInflater) _activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		private View getCustomView(int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = inflater.inflate(R.layout.drawer_list_item, parent, false);
			}

			TextView tv = (TextView) row.findViewById(R.id.text1);
			ImageView img = (ImageView) row.findViewById(R.id.image_folding);
			tv.setText(titles[position]);
			img.setImageResource(resourIds[position]);
			return row;
		}
	}
}
