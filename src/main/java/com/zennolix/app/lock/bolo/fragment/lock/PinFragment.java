/*
 * Drives a four-box PIN screen that creates, confirms or verifies a PIN and reports the outcome to
 * a PinEntryDelegate. Each box sends its edits to afterTextChanged. That method moves focus to the
 * first empty box and, once all four hold a character, passes the joined PIN to enteredAllDigits;
 * delete keys go through onKey, which steps focus backwards. The delegate supplies the starting
 * mode, the PIN to check and the hint text, and it receives the success and failure callbacks. It
 * must be set through getIntance before the view is created, since onCreateView reads its mode at
 * once.
 */
package com.zennolix.app.lock.bolo.fragment.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.R;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class PinFragment extends Fragment implements TextWatcher, View.OnKeyListener {

    public static final String TAG = "PinEntryDialog";

    // variables to maintain internal state of the dialog
    // modes: 1 = create, 16 = confirm, 2 = verify
    private String enteredPin;
    /**
     * PIN fetched from the delegate in verify mode; when it is null, every verify attempt is
     * reported as a failure.
     */
    private String pinToVerify;
    private TextView mHintTextView;
    /**
     * Current mode: it starts as the delegate's mode, moves to 16 after a first entry in create
     * mode, and goes back to 1 when the confirm step ends.
     */
    private int mMode;

    private PinEntryDelegate mDelegate;
    /**
     * Counts failed confirm and failed verify attempts together; once it passes 4, the delegate's
     * failure callback fires instead of an alert banner.
     */
    private int retryCount = 0;
    private EditText securePinEditText1, securePinEditText2, securePinEditText3, securePinEditText4;

    /**
     * Resources of the selected theme package. It stays null when no theme package is set or the
     * package is not installed, and then getColorFor and getDrawableFor return this app's own
     * values.
     */
    private Resources res;

    /**
     * The only shown way to set mDelegate; the delegate has to be in place before onCreateView
     * runs.
     */
    public static PinFragment getIntance(PinEntryDelegate mDelegate) {
        PinFragment pinFragment = new PinFragment();
        pinFragment.mDelegate = mDelegate;
        return pinFragment;
    }

    /**
     * Anchor view that the alert banners are attached to.
     */
    private LinearLayout linPin;

    /**
     * Returns focus to the first box after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (securePinEditText1 != null)
            securePinEditText1.requestFocus();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.layout_pin_lock, container, false);

        securePinEditText1 = (EditText) rootview.findViewById(R.id.edtPin1);
        securePinEditText2 = (EditText) rootview.findViewById(R.id.edtPin2);
        securePinEditText3 = (EditText) rootview.findViewById(R.id.edtPin3);
        securePinEditText4 = (EditText) rootview.findViewById(R.id.edtPin4);
        // The fragment listens to all four boxes itself, so one afterTextChanged handles a change
        // in any box by re-reading all of them.
        securePinEditText1.addTextChangedListener(this);
        securePinEditText2.addTextChangedListener(this);
        securePinEditText3.addTextChangedListener(this);
        securePinEditText4.addTextChangedListener(this);

        securePinEditText1.setOnKeyListener(this);
        securePinEditText2.setOnKeyListener(this);
        securePinEditText3.setOnKeyListener(this);
        securePinEditText4.setOnKeyListener(this);

        linPin = (LinearLayout) rootview.findViewById(R.id.linPin);

        mHintTextView = (TextView) rootview.findViewById(R.id.hint);

        // mMode is read once here; enteredAllDigits asks the delegate again on each full entry.
        mMode = mDelegate.getMode();

        // Theme styling runs after the views are found because it sets their backgrounds and the
        // hint colour; reset comes after the mode read because it shows the hint for mMode.
        initThemePluginUI();

        reset();

        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so digits can be typed at once; onDestroyView hides it
        // again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        return rootview;
    }

    @SuppressLint("NewApi")
    private void initThemePluginUI() {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String pName = mPreferences.getString("pluginPackage", null);
        // No theme package, or this app's own package, keeps the layout's default look and leaves
        // res null.
        if (pName == null || pName.equals(getActivity().getPackageName())) {

        } else {
            try {
                res = getActivity().getPackageManager().getResourcesForApplication(pName);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
                // Returning here keeps res null, so any later lookup uses this app's resources.
                return;
            }
            try {
                // setBackground exists from API 16; older levels use setBackgroundDrawable. Each
                // box gets a drawable from its own lookup rather than one shared object.
                if (Build.VERSION.SDK_INT >= 16) {

                    securePinEditText1.setBackground(getDrawableFor(R.drawable.pincode_bg, pName));
                    securePinEditText2.setBackground(getDrawableFor(R.drawable.pincode_bg, pName));
                    securePinEditText3.setBackground(getDrawableFor(R.drawable.pincode_bg, pName));
                    securePinEditText4.setBackground(getDrawableFor(R.drawable.pincode_bg, pName));
                } else {
                    securePinEditText1.setBackgroundDrawable(getDrawableFor(R.drawable.pincode_bg, pName));
                    securePinEditText2.setBackgroundDrawable(getDrawableFor(R.drawable.pincode_bg, pName));
                    securePinEditText3.setBackgroundDrawable(getDrawableFor(R.drawable.pincode_bg, pName));
                    securePinEditText4.setBackgroundDrawable(getDrawableFor(R.drawable.pincode_bg, pName));
                }

                int textColor = getColorFor(R.color.lock_pin_heading_text_color, pName);
                mHintTextView.setTextColor(textColor);
            } catch (Exception e) {

            }

        }
    }

    /**
     * Maps a local colour id to its entry name and looks up a colour with that name in the theme
     * package. For example, R.color.lock_pin_heading_text_color is searched as
     * lock_pin_heading_text_color; if the theme lacks it, getIdentifier gives 0, getColor throws,
     * and the local colour is returned.
     */
    private int getColorFor(int resourceId, String packageName) {
        if (res == null)
            return ContextCompat.getColor(getActivity(), resourceId);
        try {
            String resName = getActivity().getResources().getResourceEntryName(resourceId);
            int id = res.getIdentifier(resName, "color", packageName);
            return res.getColor(id);
        } catch (Exception e) {

            return ContextCompat.getColor(getActivity(), resourceId);
        }
    }

    /**
     * Uses the same name-based lookup for drawables and falls back to the local drawable on any
     * exception or a null result.
     */
    private Drawable getDrawableFor(int resourcesId, String packageName) {
        if (res == null)
            return ContextCompat.getDrawable(getActivity(), resourcesId);
        try {
            String resName = getActivity().getResources().getResourceEntryName(resourcesId);
            Log.e("Name", resName);
            int id = res.getIdentifier(resName, "drawable", packageName);

            Drawable drawable = res.getDrawable(id);
            if (drawable != null)
                return drawable;
        } catch (Exception e) {

        }
        return ContextCompat.getDrawable(getActivity(), resourcesId);

    }

    @Override
    public void onDestroyView() {
        try {
            // Hides the keyboard forced open in onCreateView; any failure here is ignored so the
            // view still tears down.
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(securePinEditText4.getWindowToken(), 0);
        } catch (Exception e) {

        }
        super.onDestroyView();
    }

    public void afterTextChanged(Editable editable) {

        // Runs after a change in any box, including the clears done by enteredAllDigits and onKey.
        if (securePinEditText1.getText().length() == 0)
            securePinEditText1.requestFocus();
        else if (securePinEditText2.getText().length() == 0)
            securePinEditText2.requestFocus();
        else if (securePinEditText3.getText().length() == 0)
            securePinEditText3.requestFocus();
        else if (securePinEditText4.getText().length() == 0)
            securePinEditText4.requestFocus();
        else {

            // Only the first character of each box is used; boxes holding 1, 2, 3 and 4 give
            // "1234".
            String enteredPin = String.format("%c%c%c%c", securePinEditText1.getText().charAt(0),
                    securePinEditText2.getText().charAt(0), securePinEditText3.getText().charAt(0),
                    securePinEditText4.getText().charAt(0));
            enteredAllDigits(enteredPin);
        }
    }


    private void enteredAllDigits(String pin) {
        boolean success = false;
        // Verify mode from the delegate overrides the local mode, and the PIN to check is fetched
        // again for each attempt.
        if (mDelegate.getMode() == 2) {
            mMode = 2;
            pinToVerify = mDelegate.getVerificationPin();
        }

        if (mMode == 1) {
            // The first entry is kept so the confirm step can compare against it; reset(16)
            // switches to confirm without clearing it.
            enteredPin = pin;
            reset(16);
        } else if (mMode == 16) {
            // The comparison ignores case, so letters match whether typed in upper or lower case.
            if (enteredPin.equalsIgnoreCase(pin)) {
                mDelegate.didCreatePin(pin);
                mMode = 1;
            } else {
                retryCount++;
                // If no earlier failures were counted, the fifth mismatch reaches this branch and
                // the create flow starts over in mode 1.
                if (retryCount > 4) {
                    mDelegate.didFailToCreatePin();
                    mMode = 1;
                } else {
                    Crouton.makeText(getActivity(),
                            R.string.msg_alert_wrong_pin_confirm, Style.ALERT, linPin).show();
                    reset(16);
                }
            }
        } else if (mMode == 2) {
            if (pinToVerify != null) {
                if (pinToVerify.equalsIgnoreCase(pin)) {
                    mDelegate.didEnterCorrectPin();
                    success = true;
                } else {
                    retryCount++;
                    if (retryCount > 4) {
                        mDelegate.didFailEnteringCorrectPin();
                    } else {
                        Crouton.makeText(getActivity(),
                                R.string.msg_alert_wrong_pin, Style.ALERT, linPin).show();
                    }
                }
            } else {
                // With no PIN to compare against, any entry is reported as a failure.
                mDelegate.didFailEnteringCorrectPin();
            }
        }

        // The hint follows the mode this call ended in, for example the confirm title after a
        // first entry in create mode.
        mHintTextView.setText(mDelegate.getTitleForMode(mMode));
        // Boxes are cleared for the next attempt except after a correct verify. Each clear runs
        // afterTextChanged, which leaves focus on the empty first box and cannot re-enter here
        // because no box is full.
        if (!success) {
            securePinEditText1.setText("");
            securePinEditText2.setText("");
            securePinEditText3.setText("");
            securePinEditText4.setText("");
        }


    }

    /**
     * Switches to the confirm mode when that mode is requested; otherwise
     * clears the entered PIN in create mode or reloads the PIN to verify in
     * verify mode. The hint is then updated for the current mode.
     *
     * @param mode The requested mode
     */
    private void reset(int mode) {

        // set all the member variables for respective modes
        if (mode == 16) {
            mMode = 16;
        } else if (mMode == 1) {
            enteredPin = "";
        } else if (mMode == 2) {
            pinToVerify = mDelegate.getVerificationPin();
        }

        mHintTextView.setText(mDelegate.getTitleForMode(mMode));

    }

    /**
     * Resets the PIN dialog with the default mode obtained from the delegate
     */
    public void reset() {
        reset(mDelegate.getMode());
    }

    // #pragma mark - TextWatcher Delegate
    public void beforeTextChanged(CharSequence relpacement, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence replacement, int start, int before, int count) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        boolean isConsumed = false;
        // Only the key-down of delete is handled and consumed; key-up and other keys pass on to
        // the box.
        if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            isConsumed = true;
            // Each delete empties the box that got the key and moves focus one box back, while the
            // first box keeps focus. From the empty fourth box, a first delete moves focus to the
            // third box and a second delete empties it.
            switch (v.getId()) {
                case R.id.edtPin1:
                    securePinEditText1.setText("");
                    securePinEditText1.requestFocus();
                    break;
                case R.id.edtPin2:
                    securePinEditText2.setText("");
                    securePinEditText1.requestFocus();
                    break;
                case R.id.edtPin3:
                    securePinEditText3.setText("");
                    securePinEditText2.requestFocus();
                    break;
                case R.id.edtPin4:
                    securePinEditText4.setText("");
                    securePinEditText3.requestFocus();
                    break;
            }
            return isConsumed;
        }
        return isConsumed;
    }
}
