/*
 * Builds a numeric keypad whose keys append digits to an EditText, and checks the text against the
 * passcode stored by the lock-pattern library's Settings.Security. Each text change reads the
 * stored passcode again and calls onSuccess on the owning ILockScreen as soon as the text matches,
 * ignoring case. The OK button runs the same check for four or more characters and calls onFailed
 * on a mismatch. onCreateView must run first, because initViews fills the view fields that every
 * other method uses. A theme package from preferences can supply key images and colors by resource
 * name, with this app's resources as the fallback.
 */
package com.zennolix.app.lock.bolo.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.R;
import com.haibison.android.lockpattern.util.Settings;

public class PasscodeLockView implements ILockView, TextWatcher {

    public static final String TAG = "PassCodeFragment";
    /**
     * The owning screen, which gives the context and receives the success, failure, home and
     * forgot-passcode callbacks.
     */
    private ILockScreen mScreenView;
    private EditText etText;
    private RelativeLayout btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine, btnZero;
    private Button btnOk;
    private ImageButton btnClear, btnExit, btnBack, btnForgetPass;
    /**
     * Overwritten with the stored passcode before each check, so it never holds a stale value.
     */
    private String pinToVerify;
    int retryCount = 0;


    /**
     * Returns a new instance on each call, so every keypad starts with fresh state.
     */
    public static PasscodeLockView getIntance(ILockScreen view) {
        return new PasscodeLockView(view);
    }



    PasscodeLockView(ILockScreen screenView) {
        this.mScreenView = screenView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {

        // Not attached here, because the caller adds the view to its container itself; adding a
        // view that already has a parent throws IllegalStateException.
        View view = inflater.inflate(R.layout.fragment_numberlock, container, false);
        initViews(view);
        return view;
    }
    /**
     * Views are found first, the theme is applied to them, listeners are then attached, and reset
     * sets the starting state last.
     */
    private void initViews(View v) {
        etText = (EditText) v.findViewById(R.id.numboard_pwd_edittext);
        btnOne = ((RelativeLayout) v.findViewById(R.id.numboard_num1_button));
        btnTwo = ((RelativeLayout) v.findViewById(R.id.numboard_num2_button));
        btnThree = ((RelativeLayout) v.findViewById(R.id.numboard_num3_button));
        btnFour = ((RelativeLayout) v.findViewById(R.id.numboard_num4_button));
        btnFive = ((RelativeLayout) v.findViewById(R.id.numboard_num5_button));
        btnSix = ((RelativeLayout) v.findViewById(R.id.numboard_num6_button));
        btnSeven = ((RelativeLayout) v.findViewById(R.id.numboard_num7_button));
        btnEight = ((RelativeLayout) v.findViewById(R.id.numboard_num8_button));
        btnNine = ((RelativeLayout) v.findViewById(R.id.numboard_num9_button));
        btnZero = ((RelativeLayout) v.findViewById(R.id.numboard_num0_button));
        btnOk = ((Button) v.findViewById(R.id.numboard_sure_button));
        btnClear = ((ImageButton) v.findViewById(R.id.numboard_delete_button));
        // Returning true consumes the long press, so the normal click that deletes one character
        // does not also fire.
        btnClear.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                etText.setText("");
                return true;
            }
        });
        btnExit = ((ImageButton) v.findViewById(R.id.numboard_exit_button));
        btnBack = ((ImageButton) v.findViewById(R.id.numboard_back_button));
        btnForgetPass = (ImageButton) v.findViewById(R.id.btn_forget_pass);
        // Starts hidden; its listener still forwards to sendForgetPassDialog if the button is ever
        // shown.
        btnForgetPass.setVisibility(View.GONE);
        btnForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScreenView.sendForgetPassDialog();

            }
        });

        // Every change, including setText from key presses, reaches onTextChanged, where the match
        // check runs.
        etText.addTextChangedListener(this);
        etText.setHintTextColor(Color.WHITE);
        etText.setSelected(true);


        packageName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pluginPackage", null);
        if (packageName != null && !packageName.equals(getActivity().getPackageName())) {
            initThemePluginUI();
        }
        registerClickListener();
        reset();
    }


    /**
     * Returns the owning screen's context, used for preferences, resources and the stored
     * passcode.
     */
    private Context getActivity() {
        return mScreenView.getContext();
    }

    private String packageName = "";
    private Resources res;

    /**
     * Looks our color's resource name up in the theme package and falls back to our own color when
     * it is missing.
     */
    private int getColorFor(int id) {
        int answer = 0;
        if (res == null) {
            answer = getActivity().getResources().getColor(id);
        } else {

            try {
                String name = getActivity().getResources().getResourceEntryName(id);
                int idColor = res.getIdentifier(name, "color", packageName);
                answer = res.getColor(idColor);
            } catch (Exception e) {
                answer = getActivity().getResources().getColor(id);
            }
        }
        return answer;

    }

    // Appends the digit shown in the pressed key's TextView child to the entered passcode.
    private View.OnClickListener keyClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView txtKey = null;
            // Uses the first TextView child of the pressed key as its label.
            if (((RelativeLayout) v).getChildCount() > 0) {
                RelativeLayout rel = (RelativeLayout) v;
                for (int i = 0; i < rel.getChildCount(); i++) {
                    if (rel.getChildAt(i) instanceof TextView) {
                        txtKey = (TextView) rel.getChildAt(i);
                        break;
                    }
                }
            }
            // Only one-character labels are appended; for example, pressing "7" while the text is
            // "12" gives "127", and that setText triggers the match check.
            if (txtKey != null && txtKey.getText().toString() != null && txtKey.getText().toString().length() == 1) {
                etText.setText(etText.getText().toString() + txtKey.getText().toString());
            }

        }
    };

    /**
     * When the theme package is missing, res stays null and nothing changes. The exit button
     * reuses the back image, and the first exception stops the remaining theming.
     */
    private void initThemePluginUI() {
        try {
            res = getActivity().getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            setImageToRel(btnOne, R.drawable.btn_pass_num);
            setImageToRel(btnTwo, R.drawable.btn_pass_num);
            setImageToRel(btnThree, R.drawable.btn_pass_num);
            setImageToRel(btnFour, R.drawable.btn_pass_num);
            setImageToRel(btnFive, R.drawable.btn_pass_num);
            setImageToRel(btnSix, R.drawable.btn_pass_num);
            setImageToRel(btnSeven, R.drawable.btn_pass_num);
            setImageToRel(btnEight, R.drawable.btn_pass_num);
            setImageToRel(btnNine, R.drawable.btn_pass_num);
            setImageToRel(btnZero, R.drawable.btn_pass_num);
            btnBack.setImageDrawable(getDrawableFor(R.drawable.btn_pass_back));
            btnClear.setImageDrawable(getDrawableFor(R.drawable.btn_pass_del));
            btnExit.setImageDrawable(getDrawableFor(R.drawable.btn_pass_back));
            btnForgetPass.setImageDrawable(getDrawableFor(R.drawable.forget_pass));

            int textColor = getColorFor(R.color.btn_text_color);
            setTextColorToRel(btnOne, textColor);
            setTextColorToRel(btnTwo, textColor);
            setTextColorToRel(btnThree, textColor);
            setTextColorToRel(btnFour, textColor);
            setTextColorToRel(btnFive, textColor);
            setTextColorToRel(btnSix, textColor);
            setTextColorToRel(btnSeven, textColor);
            setTextColorToRel(btnEight, textColor);
            setTextColorToRel(btnNine, textColor);
            setTextColorToRel(btnZero, textColor);
            int textColor1 = getColorFor(R.color.lock_pass_heading_text_color);
            etText.setTextColor(textColor1);
            etText.setHintTextColor(textColor1);
        } catch (Exception ex) {
        }
    }

    /**
     * Themes only the first ImageButton child of the key; a key without one is left unchanged.
     */
    private void setImageToRel(RelativeLayout rel, int resource) throws Exception {
        for (int i = 0; i < rel.getChildCount(); i++) {
            if (rel.getChildAt(i) instanceof ImageButton) {
                ImageButton imageBtn = (ImageButton) rel.getChildAt(i);
                imageBtn.setImageDrawable(getDrawableFor(resource));
                break;
            }
        }
    }

    /**
     * Colors only the first TextView child, the same child keyClicked reads as the digit.
     */
    private void setTextColorToRel(RelativeLayout rel, int color) {
        for (int i = 0; i < rel.getChildCount(); i++) {
            if (rel.getChildAt(i) instanceof TextView) {
                TextView text = (TextView) rel.getChildAt(i);
                text.setTextColor(color);
                break;
            }
        }
    }

    private Drawable getDrawableFor(int resID) {
        Drawable answer = null;
        if (res == null) {
            answer = getActivity().getResources().getDrawable(resID);
        } else {
            try {
                String name = getActivity().getResources().getResourceEntryName(resID);
                // A name the theme lacks resolves to id 0, getDrawable throws, and the catch
                // returns our own drawable.
                int idImage = res.getIdentifier(name, "drawable", packageName);
                answer = res.getDrawable(idImage);
                if (answer != null) {
                    return answer;
                } else {
                    answer = getActivity().getResources().getDrawable(resID);
                }
            } catch (Exception e) {
                answer = getActivity().getResources().getDrawable(resID);
            }
        }

        return answer;
    }

    /**
     * Exit and back both call onHome on the owner; the delete key removes one character per tap.
     */
    private void registerClickListener() {

        btnZero.setOnClickListener(keyClicked);
        btnOne.setOnClickListener(keyClicked);
        btnTwo.setOnClickListener(keyClicked);
        btnThree.setOnClickListener(keyClicked);
        btnFour.setOnClickListener(keyClicked);
        btnFive.setOnClickListener(keyClicked);
        btnSix.setOnClickListener(keyClicked);
        btnSeven.setOnClickListener(keyClicked);
        btnEight.setOnClickListener(keyClicked);
        btnNine.setOnClickListener(keyClicked);
        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mScreenView.onHome();
            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pin = etText.getText().toString();
                if (pin != null && pin.length() > 0) {
                    // Drops the last character, so "1234" becomes "123"; empty text is left as it
                    // is.
                    pin = pin.substring(0, pin.length() - 1);
                    etText.setText(pin);
                }

            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                okClicked();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mScreenView.onHome();
            }
        });
    }

    private void okClicked() {
        // Input shorter than four characters is ignored, so neither onSuccess nor onFailed is
        // called.
        if (etText.getText() != null && etText.getText().length() >= 4) {
            enteredAllDigits(etText.getText().toString());
        }
    }

    /**
     * Reports onFailed both on a mismatch and when no passcode is stored.
     */
    private void enteredAllDigits(String pinEntered) {

        pinToVerify = Settings.Security.getPass(mScreenView.getContext());
        if (pinToVerify != null) {
            if (pinToVerify.equalsIgnoreCase(pinEntered)) {
                mScreenView.onSuccess();
            } else {
                mScreenView.onFailed();
            }
        } else {
            mScreenView.onFailed();
        }
    }

    private void reset() {
        // Shows exit instead of back and sets the verify hint.
        btnExit.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.GONE);
        pinToVerify = Settings.Security.getPass(mScreenView.getContext());
        etText.setHint(R.string.text_pass_hint_verify);
    }



    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // Unlocks as soon as the typed text matches the stored passcode.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Empty text, such as after a long-press clear, is not checked, so no callback fires.
        if (s != null && s.toString().length() > 0) {
            etText.setError(null);

            String pinEntered = s.toString();

            // Read again on each change so a newly saved passcode applies at once. A mismatch is
            // not reported here; only okClicked calls onFailed.
            pinToVerify = Settings.Security.getPass(mScreenView.getContext());
            if (pinToVerify != null) {
                if (pinToVerify.equalsIgnoreCase(pinEntered)) {
                    mScreenView.onSuccess();
                }
            }
        }

    }

}
