/*
 * Shows a numeric keypad for a lock screen and runs a PIN flow through a delegate that supplies
 * the mode and, in verify mode, the expected PIN. Digit taps append to the EditText. In create
 * mode (1), the OK button takes a first entry of at least four characters and switches to confirm
 * mode (16). Confirm mode then reports success when the second entry matches, or failure after the
 * fifth mismatch. In verify mode (2), every text change is compared with the delegate's PIN, so a
 * correct entry unlocks without pressing OK. When a stored plugin package differs from this app's
 * own package, drawables and colors are looked up by resource name in that package, falling back
 * to the app's own resources.
 */
package com.zennolix.app.lock.bolo.fragment.lock;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.R;

public class PassCodeFragment extends Fragment implements TextWatcher {

	public static final String TAG = "PassCodeFragment";

	private EditText etText;
	/**
	 * Must be set before onCreateView, because initViews calls getMode on it; getIntance is the
	 * only place here that assigns it.
	 */
	private PinEntryDelegate mDelegate;
	private ImageButton btnExit, btnBack, btnClear, btnForgetPass;
	private RelativeLayout btnOne, btnTwo, btnThree, btnFour, btnFive,
			btnSix, btnSeven, btnEight, btnNine, btnZero;
	private Button btnOk;
	/**
	 * enteredPin keeps the first entry during creation so confirm mode can compare against it;
	 * pinToVerify is re-read from the delegate at each verify step.
	 */
	private String enteredPin, pinToVerify;
	// 1 = create, 2 = verify, 16 = confirm
	private int mMode;
	/**
	 * Resources of the plugin package; null means the app's own resources are used by getColorFor
	 * and getDrawableFor.
	 */
	private Resources res;
	private String packageName = "";

	/**
	 * Stores the delegate directly on the new instance rather than in the arguments bundle.
	 */
	public static PassCodeFragment getIntance(PinEntryDelegate mDelegate) {
		PassCodeFragment instance = new PassCodeFragment();
		instance.mDelegate = mDelegate;
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_numberlock,
				container, false);

		initViews(rootView);

		return rootView;
	}

	/**
	 * Order matters: views are found first, then optionally themed, then listeners are attached,
	 * and only then is the mode read and applied by reset.
	 */
	private void initViews(View v) {

		etText = (EditText) v.findViewById(R.id.numboard_pwd_edittext);

		btnOne = (RelativeLayout) v.findViewById(R.id.numboard_num1_button);
		btnTwo = (RelativeLayout) v.findViewById(R.id.numboard_num2_button);
		btnThree = (RelativeLayout) v.findViewById(R.id.numboard_num3_button);
		btnFour = (RelativeLayout) v.findViewById(R.id.numboard_num4_button);
		btnFive = (RelativeLayout) v.findViewById(R.id.numboard_num5_button);
		btnSix = (RelativeLayout) v.findViewById(R.id.numboard_num6_button);
		btnSeven = (RelativeLayout) v.findViewById(R.id.numboard_num7_button);
		btnEight = (RelativeLayout) v.findViewById(R.id.numboard_num8_button);
		btnNine = (RelativeLayout) v.findViewById(R.id.numboard_num9_button);
		btnZero = (RelativeLayout) v.findViewById(R.id.numboard_num0_button);

		btnOk = (Button) v.findViewById(R.id.numboard_sure_button);

		btnClear = (ImageButton) v.findViewById(R.id.numboard_delete_button);

		btnClear.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				etText.setText("");
				return true;
			}
		});
		btnExit = (ImageButton) v.findViewById(R.id.numboard_exit_button);

		btnBack = (ImageButton) v.findViewById(R.id.numboard_back_button);

		btnForgetPass = (ImageButton) v.findViewById(R.id.btn_forget_pass);

		// The forgot-password button only stays visible in verify mode.
		if (mDelegate.getMode() != 2) {
			btnForgetPass.setVisibility(View.GONE);
		}
		btnForgetPass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((LockScreenActivity) getActivity()).sendForgetPassDialog();
			}
		});

		etText.addTextChangedListener(this);
		etText.setHintTextColor(Color.WHITE);
		etText.setSelected(true);

		// Yields null when no plugin package has been saved, which the check below treats as "no
		// theme".
		packageName = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getString("pluginPackage",
				null);

		if (packageName != null
				&& !packageName.equals(getActivity().getPackageName())) {
			initThemePluginUI();

		}

		registerClickListener();

		mMode = mDelegate.getMode();

		reset(mMode);

		// OK is forced visible only in create mode; in verify mode a match is already detected in
		// onTextChanged on each keystroke.
		if (mMode == 1) {
			btnOk.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Maps an app color id to the color of the same entry name in the plugin package, e.g.
	 * R.color.btn_text_color becomes "btn_text_color", which is looked up as a color in the
	 * plugin. Any exception, such as a name the plugin lacks, falls back to the app's own color.
	 */
	private int getColorFor(int colorResId) {

		int color = 0;
		if (res == null) {
			color = getActivity().getResources().getColor(colorResId);
		} else {

			try {
				String colorRes = getActivity().getResources()
						.getResourceEntryName(colorResId);

				int id = res.getIdentifier(colorRes, "color", packageName);
				color = res.getColor(id);
			} catch (Exception e) {
				color = getActivity().getResources().getColor(colorResId);
			}
		}

		return color;
	}

	private void initThemePluginUI() {

		// If the plugin package is not installed, res stays null and no view is themed.
		try {
			res = getActivity().getPackageManager().getResourcesForApplication(
					packageName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		// An exception partway through leaves the views already changed themed and the rest at
		// their defaults.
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

			int btnTextColor = getColorFor(R.color.btn_text_color);

			setTextColorToRel(btnOne, btnTextColor);
			setTextColorToRel(btnTwo, btnTextColor);
			setTextColorToRel(btnThree, btnTextColor);
			setTextColorToRel(btnFour, btnTextColor);
			setTextColorToRel(btnFive, btnTextColor);
			setTextColorToRel(btnSix, btnTextColor);
			setTextColorToRel(btnSeven, btnTextColor);
			setTextColorToRel(btnEight, btnTextColor);
			setTextColorToRel(btnNine, btnTextColor);
			setTextColorToRel(btnZero, btnTextColor);

			int txt_color = getColorFor(R.color.lock_pass_heading_text_color);
			etText.setTextColor(txt_color);
			etText.setHintTextColor(txt_color);

		} catch (Exception e) {
		}

	}

	/**
	 * Only the first ImageButton child gets the drawable; a layout without one is left unchanged.
	 */
	private void setImageToRel(RelativeLayout rel, int resId) throws Exception {
		for (int i = 0; i < rel.getChildCount(); i++) {

			if (rel.getChildAt(i) instanceof ImageButton) {

				ImageButton imageBtn = (ImageButton) rel.getChildAt(i);
				imageBtn.setImageDrawable(getDrawableFor(resId));
				break;
			}

		}
	}

	private void setTextColorToRel(RelativeLayout rel, int color) {

		for (int i = 0; i < rel.getChildCount(); i++) {

			if (rel.getChildAt(i) instanceof TextView) {

				TextView text = (TextView) rel.getChildAt(i);
				text.setTextColor(color);
				break;
			}
		}

	}

	/**
	 * Works like getColorFor, but a null drawable from the plugin also falls back to the app's own
	 * drawable.
	 */
	private Drawable getDrawableFor(int drawableResId) {

		Drawable drawable = null;
		if (res == null) {
			drawable = getResources().getDrawable(drawableResId);
		} else {

			try {
				String drawableRes = getActivity().getResources()
						.getResourceEntryName(drawableResId);

				Log.e("Name", drawableRes);
				int id = res.getIdentifier(drawableRes, "drawable",
						packageName);
				if ((drawable = res.getDrawable(id)) != null) {
					return drawable;
				}
			} catch (Exception e) {

			}

			drawable = getResources().getDrawable(drawableResId);

		}

		return drawable;
	}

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

		// Exit reports a failed creation in create mode and a failed entry in verify mode; in
		// confirm mode reset hides this button, and a click would do nothing.
		btnExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMode == 1) {
					mDelegate.didFailToCreatePin();
				} else if (mMode == 2) {
					mDelegate.didFailEnteringCorrectPin();
				}
			}
		});
		// A tap removes the last character; the long-press listener set earlier clears the whole
		// field.
		btnClear.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String text = etText.getText().toString();
				if (text != null && text.length() > 0) {
					text = text.substring(0, text.length() - 1);
					etText.setText(text);
				}

			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				okClicked();
			}
		});

		// Back is shown only in confirm mode, where it returns to create mode; reset(1) also
		// discards the first entry. In any other mode it reports a failed entry.
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mMode == 16) {
					mMode = 1;
					reset(1);
				} else {
					mDelegate.didFailEnteringCorrectPin();
				}
			}
		});

	}

	/**
	 * Entries shorter than four characters are ignored; there is no upper length limit.
	 */
	private void okClicked() {

		if (etText.getText() == null || etText.getText().length() < 4) {
			return;
		} else {
			String pin = etText.getText().toString();
			enteredAllDigits(pin);
		}
	}

	/**
	 * Counts mismatched confirmations; this class only increments it and never sets it back to
	 * zero.
	 */
	int retryCount = 0;

	private void enteredAllDigits(String pinEntered) {
		Log.v("PE", "enteredDigits mode:" + mMode);
		// The delegate's mode takes priority: if it says verify, the local mode is forced to 2 and
		// the expected PIN is fetched again.
		if (mDelegate.getMode() == 2) {
			mMode = 2;
			pinToVerify = mDelegate.getVerificationPin();
		}

		if (mMode == 1) {
			enteredPin = pinEntered;
			etText.setHint(R.string.text_pass_hint_confirm);
			etText.setText("");
			mMode = 16;
			reset(16);
		} else if (mMode == 16) {
			// The comparison ignores case.
			if (enteredPin.equalsIgnoreCase(pinEntered)) {
				mDelegate.didCreatePin(pinEntered);

			} else {
				// Example: mismatches one to four each restart confirm mode with an error; the
				// fifth makes retryCount 5, which is greater than 4, so failure is reported.
				retryCount++;
				// give up after 5 failed confirmations
				if (retryCount > 4) {
					mDelegate.didFailToCreatePin();
				} else {
					etText.setHint(R.string.text_pass_hint_confirm);
					etText.setText("");
					mMode = 16;
					reset(16);
					etText.setError(getString(R.string.msg_alert_wrong_password_confirm));
					// stay in confirm mode for the next attempt
					return;
				}
			}
			// After a successful creation or the final failed confirmation, the local mode goes
			// back to create.
			mMode = 1;
		} else if (mMode == 2) {
			// A null verification PIN is reported as a failed entry.
			if (pinToVerify != null) {
				if (pinToVerify.equalsIgnoreCase(pinEntered)) {
					mDelegate.didEnterCorrectPin();
				} else {
					mDelegate.didFailEnteringCorrectPin();
				}
			} else {
				mDelegate.didFailEnteringCorrectPin();
			}

		}

	}

	/**
	 * Only one of the three mode branches applies for a given value; any other value changes
	 * nothing. Unlike the other modes, mode 2 does not clear the typed text.
	 */
	private void reset(int newMode) {

		if (newMode == 16) {
			mMode = 16;
			btnExit.setVisibility(View.GONE);
			btnBack.setVisibility(View.VISIBLE);
			etText.setText("");
			etText.setHint(R.string.text_pass_hint_confirm);
		}

		if (newMode == 1) {
			btnExit.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
			enteredPin = "";
			etText.setText("");
			etText.setHint(R.string.test_pass_hint_create);
			mMode = 1;
		} else if (newMode == 2) {
			btnExit.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
			pinToVerify = mDelegate.getVerificationPin();
			etText.setHint(R.string.text_pass_hint_verify);
		}
	}

	/**
	 * Uses the delegate's mode, so any first entry made in confirm mode is dropped when that mode
	 * is 1.
	 */
	public void reset() {
		reset(mDelegate.getMode());
	}

	/**
	 * Takes the label of the first TextView inside the tapped RelativeLayout and appends it only
	 * if it is exactly one character. Setting the text fires onTextChanged.
	 */
	private OnClickListener keyClicked = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView text = null;
			if (((RelativeLayout) v).getChildCount() > 0) {
				RelativeLayout rel = ((RelativeLayout) v);

				for (int i = 0; i < rel.getChildCount(); i++) {

					if (rel.getChildAt(i) instanceof TextView) {
						text = (TextView) rel.getChildAt(i);
						break;
					}
				}
			}

			if (text != null && text.getText().toString() != null
					&& text.getText().toString().length() == 1) {

				String password = etText.getText().toString();
				password+=text.getText().toString();
				etText.setText(password);
			}

		}
	};

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Any non-empty text clears a shown error. In verify mode the whole text is compared on each
	 * change, so typing the correct PIN unlocks at once; a mismatch is only reported when OK is
	 * pressed.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (s != null && s.toString().length() > 0) {
			etText.setError(null);
			String pinEntered = s.toString();
			if (mDelegate.getMode() == 2) {
				pinToVerify = mDelegate.getVerificationPin();
				if (pinToVerify != null
						&& pinToVerify.equalsIgnoreCase(pinEntered)) {
					mDelegate.didEnterCorrectPin();
				}
			}

		}

	}
}
