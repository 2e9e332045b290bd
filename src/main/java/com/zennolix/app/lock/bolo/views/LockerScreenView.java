/*
 * Shows a full-screen lock overlay through the WindowManager for LockScreenService and removes it
 * again once the user unlocks. onCreate checks that a lock style is set and that overlay
 * permission is granted. initScreen then inflates the root view, adds it to the window and calls
 * init, which puts the lock view for the stored style (PIN, passcode or pattern) into the
 * container. Lock views report back through the ILockScreen callbacks, and onSuccess calls
 * remove(true), which detaches the overlay and calls the service's onUnlock. If a theme package is
 * stored in preferences, colors, drawables and strings are looked up by resource name in that
 * package, falling back to this app's own resources.
 */
package com.zennolix.app.lock.bolo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.services.LockScreenService;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.haibison.android.lockpattern.util.Settings;

@SuppressLint("NewApi")
public class LockerScreenView implements ILockScreen {

    private final Context mContext;
    private WindowManager mWindowManager;
    /**
     * Set from preferences in the constructor and read again in initScreen; onCreate treats -1 as
     * "no lock style" and unlocks at once instead of showing the overlay.
     */
    private int passMode = ILockScreen.MODE_PASSCODE;
    /**
     * Non-null while the overlay is attached; onCreate only builds a new overlay when this is
     * null, so remove must clear it before any rebuild.
     */
    private View mRootView;
    /**
     * Taken from the current configuration and updated by onConfigurationChanged; getViewParam
     * copies it into screenOrientation.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private final LockScreenService mILockListener;

    /**
     * Keeps the service's application context, so inflation and window calls don't depend on any
     * activity context.
     */
    public LockerScreenView(LockScreenService pILockListener) {
        mILockListener = pILockListener;
        mContext = pILockListener.getApplicationContext();
        this.orientation = mContext.getResources().getConfiguration().orientation;
        passMode = AppLockerPreference.getInstance(mContext).getLockstyle();
    }



    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * Frees drawable callbacks and child views before the window drops the root; any exception is
     * swallowed so remove still goes on to detach the view.
     */
    protected void onDestroy() {
        try {
            unbindDrawables(mRootView);
            System.gc();
        } catch (Exception e) {
        }
    }
    /**
     * Looks only inside the overlay root, so it is valid only after initScreen has inflated
     * mRootView.
     */
    View findViewById(int id)
    {
        return mRootView.findViewById(id);
    }

    /**
     * Clears each background's callback and then empties every view group, depth first.
     * AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
     * Children are visited before removeAllViews, so the loop still finds them.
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
     * Can be turned off by the theme's particle_enable string, which initThemePluginUI reads
     * before init checks this flag.
     */
    private boolean particle_enable = true;
    private String themePackageName="";
    /**
     * Order matters: the switch button is shown first, initLockScreen may hide it, and the later
     * check hides it too unless its conditions hold. The theme is applied after the preference
     * background, so a theme replaces that background.
     */
    private void init() {

        findViewById(R.id.btnChangeToPassMode).setVisibility(View.VISIBLE);
        initLockScreen();

        // The button keeps the state initLockScreen gave it only when the lock style is 1 or
        // higher and a passcode is stored; in every other case it is hidden.
        if (AppLockerPreference.getInstance(mContext).getLockstyle() >= 1
                && Settings.Security.getPass(mContext) != null) {
        }else {
            findViewById(R.id.btnChangeToPassMode).setVisibility(View.GONE);
        }

        // The "bg" preference stores a drawable resource id; lock_bg_1 is used when none is saved.
        int bg = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("bg", R.drawable.lock_bg_1);
        findViewById(R.id.rootView).setBackgroundResource(bg);
        themePackageName = PreferenceManager.getDefaultSharedPreferences(mContext).getString("pluginPackage", null);
        // A theme applies only when a plugin package is stored and it is not this app's own
        // package.
        if (themePackageName != null && !themePackageName.equals(mContext.getPackageName())) {
            initThemePluginUI();
        }


        findViewById(R.id.btnChangeToPassMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockerScreenView.this.initPassCodeScreen();
            }
        });



        if (AppLockerPreference.getInstance(mContext).isShowFall() && particle_enable) {

            emitLove(R.drawable.v_pink_heart);
            emitLove(R.drawable.v_red_heart);
        }
    }
    /**
     * Resources of the theme package, set only when initThemePluginUI finds that package; while
     * null, every getXxxFor method reads this app's own resources.
     */
    private Resources res;
    @SuppressLint("NewApi")
    private void initThemePluginUI() {
        try {

            res = mContext.getPackageManager().getResourcesForApplication(themePackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {

            int textAppColor = getColorFor(R.color.lock_app_name_text_color);
            TextView tvAppName = (TextView) findViewById(R.id.txtAppName);

            tvAppName.setTextColor(textAppColor);
            int bg = R.drawable.lock_bg_1;
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                findViewById(R.id.rootView).setBackgroundDrawable(getDrawableFor(bg));
                findViewById(R.id.imageAppIcon).setBackgroundDrawable(getDrawableFor(R.drawable.logo));
                findViewById(R.id.viewBottomBar).setBackgroundDrawable(getDrawableFor(R.drawable.num_banner));
            }else {

                findViewById(R.id.rootView).setBackground(getDrawableFor(bg));
                findViewById(R.id.imageAppIcon).setBackground(getDrawableFor(R.drawable.logo));
                findViewById(R.id.viewBottomBar).setBackground(getDrawableFor(R.drawable.num_banner));
            }
            ((ImageView) findViewById(R.id.btnChangeToPassMode)).setImageDrawable(getDrawableFor(R.drawable.button_change_numboard));
            ((ImageView) findViewById(R.id.img_lock_left)).setImageDrawable(getDrawableFor(R.drawable.lock_left));
            ((ImageView) findViewById(R.id.img_lock_right)).setImageDrawable(getDrawableFor(R.drawable.lock_right));

            // Boolean.parseBoolean yields true only for "true", ignoring case; any other text
            // turns the falling particles off.
            String snow = getStringFor(R.string.particle_enable);
            try {
                particle_enable = Boolean.parseBoolean(snow);
            }catch (Exception e)
            {
                particle_enable = false;
            }
        } catch (Exception ex) {
        }
    }

    // Looks the resource up by name in the theme plugin, falling back to our own resource.
    private Drawable getDrawableFor(int resID) {
        Drawable answer = null;
        if (res == null) {
            answer = mContext.getResources().getDrawable(resID);
        } else {
            try {
                String name = mContext.getResources().getResourceEntryName(resID);
                Log.e("Name", name);
                // The name of our own resource, such as "logo" for R.drawable.logo, is looked up
                // as a drawable in the theme. A missing name gives id 0, getDrawable then throws,
                // and the catch returns our own drawable.
                int idImage = res.getIdentifier(name, "drawable", themePackageName);
                answer = res.getDrawable(idImage);
                if (answer != null) {
                    return answer;
                } else {
                    answer = mContext.getResources().getDrawable(resID);
                }
            } catch (Exception e) {
                answer = mContext.getResources().getDrawable(resID);
            }
        }

        return answer;
    }
    /**
     * Same name-based lookup as getDrawableFor but for strings. A name missing in the theme
     * resolves to id 0, the lookup throws, and our own string is returned.
     */
    private String getStringFor(int resourceId) {
        String answer = "";
        if (res == null) {
            answer = mContext.getResources().getString(resourceId);
        } else {
            try {
                String name = mContext.getResources().getResourceEntryName(resourceId);
                int idString = res.getIdentifier(name, "string", themePackageName);
                answer = res.getString(idString);
                if (answer != null) {
                    return answer;
                } else {
                    answer = mContext.getResources().getString(resourceId);
                }
            } catch (Exception e) {
                answer = mContext.getResources().getString(resourceId);
            }
        }
        return answer;
    }
    private void emitLove(int id){

	}

    /**
     * Same name-based lookup for colors; 0 is only the start value, because both branches assign
     * the result.
     */
    private int getColorFor(int id){
        int answer = 0;
        if(res == null){
            answer = mContext.getResources().getColor(id);
        }else{
            try{
                String name = mContext.getResources().getResourceEntryName(id);
                int idColor = res.getIdentifier(name, "color", themePackageName);
                answer = res.getColor(idColor);
            }catch(Exception e){
                answer = mContext.getResources().getColor(id);
            }
        }
        return answer;

    }

    /**
     * Chooses the lock view from passMode. PIN mode always builds PinLockView and hides the switch
     * button when no PIN is stored. Passcode mode always hides the button and builds a view only
     * when a passcode exists. Any other mode builds a pattern view only when a pattern is stored.
     * When no view is built, the container keeps its inflated content.
     */
    private void initLockScreen() {


        ILockView view = null;
        if (passMode == ILockScreen.MODE_PINCODE) {
            if (Settings.Security.getPin(mContext) == null) {
                findViewById(R.id.btnChangeToPassMode).setVisibility(View.GONE);
                view = PinLockView.getIntance(this);
            } else {

                view = PinLockView.getIntance(this);
            }
        } else if (passMode == ILockScreen.MODE_PASSCODE) {

            findViewById(R.id.btnChangeToPassMode).setVisibility(View.GONE);
            if (Settings.Security.getPass(mContext) != null) {

                view = PasscodeLockView.getIntance(this);
            } else {

                findViewById(R.id.btnChangeToPassMode).setVisibility(View.GONE);
            }

        } else {
            if (Settings.Security.getPattern(mContext) != null) {

                view =new PatternLockView(this);
            }

        }

        if(view != null) {

            FrameLayout container = (FrameLayout) mRootView.findViewById(R.id.container);
            container.setClickable(true);
            // Cleared first, so a repeated call replaces the board instead of stacking a second
            // one.
            container.removeAllViews();
            View numberBoard = view.onCreateView(LayoutInflater.from(mContext), container);
            container.addView(numberBoard);

        }
    }

    /**
     * Switches the overlay to the passcode keypad and records that mode. When no passcode is
     * stored, only the button is hidden and the current view stays.
     */
    public void initPassCodeScreen() {
        findViewById(R.id.btnChangeToPassMode).setVisibility(View.GONE);
        if (Settings.Security.getPass(mContext) != null) {
            passMode = ILockScreen.MODE_PASSCODE;
            FrameLayout container = (FrameLayout) mRootView.findViewById(R.id.container);
            ILockView veiw = PasscodeLockView.getIntance(this);
            container.setClickable(true);
            container.removeAllViews();
            View numberBoard = veiw.onCreateView(LayoutInflater.from(mContext), container);

            container.addView(numberBoard);
        }
    }

    void finish() {
        remove(true);
    }

    @Override
    public void sendForgetPassDialog() {

        if (!isConnectingToInternet()) {
            return;
        }


    }



    /**
     * Returns true as soon as any network reports CONNECTED; a missing service or network list
     * gives false.
     */
    public boolean isConnectingToInternet(){
		ConnectivityManager connectivity = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
			for (int i = 0; i < info.length; i++)
				if (info[i].getState() == NetworkInfo.State.CONNECTED)
				{
					return true;
				}

		}
		return false;
    }
    /**
     * Before API 23 the overlay permission is granted at install; from API 23 the user must grant
     * it, and canDrawOverlays reports whether they have.
     */
    private boolean hasPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return android.provider.Settings.canDrawOverlays(mContext);

    }
    /**
     * Does nothing while an overlay is attached. Without a lock style or overlay permission, it
     * calls onUnlock at once so the service doesn't wait on a screen that will never appear.
     */
    public void onCreate() {
        if (mRootView == null) {

            if(passMode != -1 && hasPermission()) {

                initScreen();
            }else{

                mILockListener.onUnlock();
            }
        }
    }

    /**
     * PIN mode keeps the window focusable with the keyboard shown; every other mode adds
     * FLAG_NOT_FOCUSABLE and hides the keyboard. From API 26, app overlays must use
     * TYPE_APPLICATION_OVERLAY.
     */
    private WindowManager.LayoutParams getViewParam() {

        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

        wmParams.width = LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= 19) {
            wmParams.gravity = Gravity.TOP;
            wmParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_TRANSLUCENT_STATUS | LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        } else {
            wmParams.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        }
        wmParams.height = LayoutParams.MATCH_PARENT;
        if (passMode != ILockScreen.MODE_PINCODE) {
            wmParams.softInputMode = LayoutParams.SOFT_INPUT_STATE_HIDDEN;
            wmParams.flags |=  LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            wmParams.softInputMode = LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        }
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.screenOrientation = orientation;

        wmParams.type = Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ALERT ;
        wmParams.packageName = mContext.getPackageName();
        return wmParams;
    }

    private void initScreen() {
        // Reads the lock style again so changes made since construction take effect.
        passMode = AppLockerPreference.getInstance(mContext).getLockstyle();
        if (mWindowManager == null) {
            // Kept across rebuilds; only remove(true) clears it, and the next build fetches it
            // again.
            mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mRootView = inflater.inflate(R.layout.service_lock_screen, null);
        try {

            // If the window rejects the view, for example because overlay permission was revoked,
            // the root is cleared so a later onCreate can try again, and the service is told to
            // unlock. init runs only after a successful add.
            mWindowManager.addView(mRootView, buildLayoutParams());
        } catch (Exception e) {
            mRootView = null;
            mILockListener.onUnlock();
            return;
        }

        init();

    }

    @SuppressLint("InlinedApi")
    protected WindowManager.LayoutParams buildLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.OPAQUE);

        layoutParams.dimAmount = 1;
        layoutParams.x = 0;
        layoutParams.y = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // Hide navi bar
        }


        if (Build.VERSION.SDK_INT >= 19) {
            Point size = new Point();
            mWindowManager.getDefaultDisplay().getRealSize(size);

            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;


        }
        layoutParams.type = android.os.Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : layoutParams.type ;

        layoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;


        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

        // Ignores the rotation sensor, so this overlay does not follow the orientation field.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;


        // Devices whose manufacturer reports as sony get no window animation.
        if(!Build.MANUFACTURER.equalsIgnoreCase("sony")) layoutParams.windowAnimations = android.R.style.Animation_Toast;
        // Replaces the value set above; on API 19 and later it still holds the immersive-sticky
        // and hide-navigation flags.
        layoutParams.systemUiVisibility = getFullScreenSystemUiVisibility();
        return layoutParams;
    }

    @SuppressLint("InlinedApi")
    protected int getFullScreenSystemUiVisibility() {
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 19) {
            visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        return visibility;
    }

    /**
     * Detaches the overlay if attached. With toUnlock false, as on a configuration change, the
     * service is not told. With true, the window reference is dropped and onUnlock is called even
     * when nothing was attached. Exceptions are swallowed.
     */
    public void remove(boolean toUnlock) {
        try {
            if (mWindowManager != null && mRootView != null) {

                onDestroy();
                mWindowManager.removeViewImmediate(mRootView);
                mRootView = null;
            }

            if (mILockListener != null) {
                if (toUnlock) {
                    mWindowManager = null;
                    mILockListener.onUnlock();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSuccess() {
        remove(true);
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onHome() {

	}

    /**
     * remove(false) clears mRootView so onCreate rebuilds the overlay for the new configuration;
     * if permission was revoked meanwhile, onCreate calls onUnlock instead.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        this.orientation = newConfig.orientation;

        remove(false);
        onCreate();

    }

    public void screenOn() {
    }

    public void screenOff() {
    }

    /**
     * Hides or shows without detaching the window; does nothing when no overlay is attached.
     */
    public void showHide(boolean show) {
        if (mRootView != null) {
            mRootView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
