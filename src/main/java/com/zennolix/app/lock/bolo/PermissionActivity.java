/*
 * Gates entry to the lock app behind three runtime permissions and the draw-over-other-apps
 * permission, and opens MainActivity once all are held. The allow button checks hasAllPermission;
 * if anything is missing, askPermssion classifies each runtime permission through checkPermission
 * and then either requests them, sends the user to the app's settings page, or shows the overlay
 * dialog. The overlay dialog starts the system overlay screen with request code 12, and
 * onActivityResult rechecks before opening the app. One shared-preference flag, cleared before the
 * first runtime request, lets checkPermission tell a never-asked permission from one the system
 * will no longer prompt for.
 */
package com.zennolix.app.lock.bolo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.utils.AppLockerPreference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity {

    /**
     * Runtime permissions that are checked and requested together; the overlay permission is
     * handled separately through a settings screen.
     */
    private static String[] allPermissons = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.GET_ACCOUNTS};

    /**
     * States returned by checkPermission: DENY when a rationale would be shown, ASK before any
     * request was made, PERMITTED when granted or below API 23, and DISABLE when a request was
     * made but no rationale is offered, which askPermssion answers with the settings page instead
     * of a new request.
     */
    private static int DENY = 2;
    private static int ASK = 0;
    private static int PERMITTED = 1;
    private static int DISABLE = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        findViewById(R.id.btn_allow_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Opens the app directly only when every runtime permission and the overlay
               // permission are held; otherwise askPermssion works out which step is still needed.
               if( hasAllPermission(PermissionActivity.this) )
                   opneApp();
                else
                askPermssion();
            }
        });

        init();
    }

    private void init() {
        TextView tvMessage = findViewById(R.id.tv_policy);

        // The link text is appended after a plain prefix, and size records where it starts so both
        // spans cover only the link text.
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "By Continuing, you agreed to accept our ");
        int size = spanTxt.length();

        spanTxt.append("Privacy Policy");
        StyleSpan bss1 = new StyleSpan(Typeface.BOLD_ITALIC);
        spanTxt.setSpan(bss1, size, spanTxt.length(), 0);

        // The range, length minus the link text's length up to length, is the same range the bold
        // span covers. Any failure to start the browser, such as no app handling the view intent,
        // is swallowed, so the tap does nothing.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://applock-policy.example/privacy-policy.html")));
                } catch (Exception e) {

                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF02D2FE);
            }
        }, spanTxt.length() - "Privacy Policy".length(), spanTxt.length(), 0);


        // LinkMovementMethod routes touches on the TextView to the ClickableSpan; without it the
        // link would not respond.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setText(spanTxt, TextView.BufferType.SPANNABLE);

    }

    /**
     * Like hasAllPermission but ignores the overlay permission; below API 23 runtime permissions
     * are granted at install, so it returns true.
     */
    @SuppressLint("NewApi")
    public static boolean hasPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permission = new ArrayList<>();
            for (String p : allPermissons) {
                if ((ContextCompat.checkSelfPermission(activity, p)) != PackageManager.PERMISSION_GRANTED) {
                    permission.add(p);
                }
            }
            return (permission.size() == 0);
        }
        return true;
    }


    /**
     * True only on API 23 and above when the permission is not granted.
     */
    private static boolean shouldAskPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionResult = ActivityCompat.checkSelfPermission(context, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 12 is the one showAlertWindow uses for the overlay settings screen; the app opens
        // only if the user enabled the overlay there.
        if (requestCode == 12) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean hasWindowPermission = canDrawOverlays(getApplicationContext());
                if (hasWindowPermission) {
                    opneApp();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores the request code and grantResults and rechecks the actual state instead; once
        // all runtime permissions are granted and only the overlay is missing, it moves straight
        // to the overlay dialog, otherwise it waits for the next button press.
        boolean hasPermssion = PermissionActivity.hasPermission(this);
        if (hasPermssion && !canDrawOverlays(this)) {
            showAlertWindow(this);
        }
    }

    @SuppressLint("NewApi")
    private void askPermssion() {
        // ASK and DENY permissions can still be requested through the system dialog, DISABLE ones
        // only from the app's settings page, and PERMITTED ones are skipped.
        List<String> ask = new ArrayList<>();
        // if the permmission is disabled by going to setting
        List<String> disabled = new ArrayList<>();
        for (String permission : allPermissons) {
            int state = checkPermission(PermissionActivity.this, permission);
            if ((state == ASK) || (state == DENY)) {
                ask.add(permission);
            } else if (state == DISABLE) {
                disabled.add(permission);
            }
        }
        // One group is handled per press: runtime requests first, then settings for blocked ones,
        // then the overlay, and only then the app. For example, if storage is DENY and call is
        // DISABLE, only storage is requested now, and the settings dialog appears on a later press
        // once storage is granted.
        if (ask.size() > 0) {
            firstTimeAskingPermission(this, false);
            ActivityCompat.requestPermissions(this, ask.toArray(new String[0]), 221);
        } else if (disabled.size() > 0) {
            showPermissionAlert(PermissionActivity.this);
        } else if (!canDrawOverlays(this)) {
            PermissionActivity.showAlertWindow(this);
        } else {
            opneApp();
        }
    }

    private void opneApp() {
        // Saves the lock-screen checkbox choice, then finishes so Back does not return here; the
        // zero animations make the switch immediate.
        boolean check= ((CheckBox)findViewById(R.id.check_lockscreen)).isChecked();
        AppLockerPreference.getInstance(getApplicationContext()).setLockScreenActivated(check);
        Intent lockIntent = new Intent(PermissionActivity.this, MainActivity.class);
        startActivity(lockIntent);
        overridePendingTransition(0,0);
        finish();
    }

    public static int checkPermission(Activity context, String permission) {
        // The rationale flag decides first: true means the user refused before and may be asked
        // again. Without it, the first-time flag separates a permission never requested (ASK) from
        // one the system no longer prompts for (DISABLE); that flag is one value shared by all
        // permissions.
        if (shouldAskPermission(context, permission)) {
            boolean shouldShowRequestPermissionRationale = ActivityCompat
                    .shouldShowRequestPermissionRationale(context, permission);
            if (shouldShowRequestPermissionRationale) {
                return DENY;
            } else {
                if (isFirstTimeAskingPermission(context)) {
                    return ASK;
                } else {
                    return DISABLE;
                }
            }
        } else {
            return PERMITTED;
        }
    }

    /**
     * Kept in its own preferences file; askPermssion writes false just before its first system
     * request.
     */
    public static void firstTimeAskingPermission(Context context, boolean isFirstTime) {
        context.getSharedPreferences("lock_permission", MODE_PRIVATE).edit().putBoolean("ask_isFirstTime", isFirstTime).apply();
    }

    /**
     * Defaults to true, so ungranted permissions without a rationale count as ASK until the first
     * request.
     */
    public static boolean isFirstTimeAskingPermission(Context context) {
        return context.getSharedPreferences("lock_permission", MODE_PRIVATE).getBoolean("ask_isFirstTime", true);
    }

    /**
     * Needs an empty missing list and the overlay check; below API 23 the list stays empty, so the
     * result rests on canDrawOverlays alone.
     */
    @SuppressLint("NewApi")
    public static boolean hasAllPermission(Context activity) {
        List<String> permission = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String p : allPermissons) {
                if ((ContextCompat.checkSelfPermission(activity, p)) != PackageManager.PERMISSION_GRANTED) {
                    permission.add(p);
                }
            }
        }
        return (permission.size() == 0) && (canDrawOverlays(activity));
    }

    private void showPermissionAlert(final Activity activity) {
        // Allow opens this package's system app-details page, where blocked permissions can be
        // granted by hand; a failure to open it is ignored and Cancel only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Requires Permission!!")
                .setMessage("AppLock requires permissions that is only used for app functions,We do not save or store any personal data,Proceed to allow Permission from Settings.")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            PermissionActivity.this.startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }

    /**
     * Asks the user to grant the "draw over other apps" permission if it is missing.
     *
     * @param activity
     */
    @SuppressLint("NewApi")
    public static void showAlertWindow(final Activity activity) {
        // Does nothing when the overlay is already allowed; the pieces below build the title Need
        // "Draw over other Apps" Permission.
        boolean overlay = !canDrawOverlays(activity);
        if (overlay) {
            String title = "Need ";
            String message = "You also need to permit ";
            if (overlay) {
                title = title + "\"Draw over other Apps\"";
                message = message + "drawing over other apps to show Lock Screen";
            }
            title = title + " Permission";
            message = message + ", Please proceed by allow";
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Request code 12 returns the result to the given activity's
                                // onActivityResult, which PermissionActivity uses to recheck and
                                // continue.
                                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivityForResult(myIntent, 12);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create().show();
        }
    }

    @SuppressLint("NewApi")
    public static boolean canDrawOverlays(Context c) {
        Context context = c.getApplicationContext();
        // Settings.canDrawOverlays exists only from API 23, so KitKat through Lollipop call the
        // app-ops check by reflection. A ClassCastException answers true, and the other caught
        // exceptions fall through to the final true, since these versions skip the branch below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getMethod("checkOpNoThrow",
                        int.class, int.class, String.class);
                method.setAccessible(true);

                int OP_DRAW_OVERLAY = 24;

                int result = (Integer) method.invoke(manager,
                        OP_DRAW_OVERLAY, android.os.Binder.getCallingUid(), context.getPackageName()
                );
                return result == AppOpsManager.MODE_ALLOWED;

            } catch (NoSuchMethodException noSuchMethodException) {
                noSuchMethodException.printStackTrace();
            } catch (InvocationTargetException invocationTargetException) {
                invocationTargetException.printStackTrace();
            } catch (ClassCastException classCastException) {
                classCastException.printStackTrace();
                return true;
            } catch (IllegalAccessException illegalAccessException) {
                illegalAccessException.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return canDrawOverlays1(context);
        }
        return true;
    }

    @SuppressLint("NewApi")
    public static boolean canDrawOverlays1(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Tries the public Settings.canDrawOverlays, then a reflective app-ops check only if
            // that method is missing at runtime, then getWindoOverLayAddedOrNot2, and last
            // canDrawOverlaysReflect; any step that answers true returns at once.
            try {
                if (Settings.canDrawOverlays(context)) {
                    return true;
                }
            } catch (NoSuchMethodError e) {
                if (canDrawOverlaysUsingReflection(context)) {
                    return true;
                }
            }

            boolean addedOrNot = getWindoOverLayAddedOrNot2(context);
            return addedOrNot ? true : canDrawOverlaysReflect(context);
        }
        return true;
    }

    @SuppressLint("NewApi")
    public static boolean canDrawOverlaysUsingReflection(Context context) {
        try {
            // Uses the same op code as canDrawOverlays with the calling uid; any exception from
            // lookup, invocation or the unboxing cast yields false.
            AppOpsManager manager = (AppOpsManager) context.getSystemService(APP_OPS_SERVICE);
            Class<?> clazz = AppOpsManager.class;
            Method dispatchMethod = clazz.getMethod("checkOp", int.class, int.class, String.class);
            dispatchMethod.setAccessible(true);
            int mode = (Integer) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(), context.
                    getApplicationContext().getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean getWindoOverLayAddedOrNot2(Context context) {
        String sClassName = "android.provider.Settings";
        Class<?> classToInvestigate;
        try {
            classToInvestigate = Class.forName(sClassName);
            // Looks up a declared static method on Settings by its exact parameter list and
            // invokes it with a null receiver for this process's uid and package, reading the
            // answer through its string form. Any failure returns false, so canDrawOverlays1 moves
            // on to its last step.
            Method m = classToInvestigate.getDeclaredMethod("isCallingPackageAllowedToDrawOverlays",
                    Context.class, int.class, String.class, boolean.class);
            Object value = m.invoke(null, context, android.os.Process.myUid(), context.getPackageName(), false);
            return Boolean.parseBoolean(value.toString());
        } catch (ClassNotFoundException e) {

        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    public static boolean canDrawOverlaysReflect(Context context) {
        try {
            // If the call fails or returns null, which fails on unboxing, the exception path
            // answers true and the overlay is treated as allowed.
            return (Boolean) Settings.class.getMethod("canDrawOverlays", Context.class).
                    invoke(null, context);
        } catch (Exception e) {
        }
        return true;
    }
}
