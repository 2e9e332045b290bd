/*
 * Runs a four-digit PIN screen, with this class as text watcher and key listener for four
 * single-character EditTexts. afterTextChanged moves focus to the first empty field; once all four
 * hold text it joins their first characters and checks them against Settings.Security.getPin. A
 * match calls the host's onSuccess, a mismatch increments retryCount and fails on the fifth miss,
 * and a missing stored PIN fails at once; every result except a match clears the fields. The
 * Delete key clears the current field and steps focus back one field. An optional theme plugin
 * package can supply field backgrounds and the hint color, falling back to local resources.
 */
package com.zennolix.app.lock.bolo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.R;
import com.haibison.android.lockpattern.util.Settings;

public class PinLockView implements ILockView, TextWatcher, View.OnKeyListener {

	private EditText securePinEditText1;
	private EditText securePinEditText2;
	private EditText securePinEditText3;
	private EditText securePinEditText4;

	public static final String TAG = "PinEntryDialog";
	private TextView mHintTextView;

	/**
	 * Counts mismatches; enteredAllDigits calls onFailed when it passes 4, which is the fifth
	 * wrong PIN.
	 */
	private int retryCount = 0;

	private String pinToVerify;

	ILockScreen pLockScreenView;
	private Context context;
	/**
	 * Resources of the theme plugin package; null when no plugin is set or its lookup failed,
	 * which makes getColorFor and getDrawableFor use local resources.
	 */
	private Resources res;

	/**
	 * Package-private; getIntance is the public way to build one.
	 */
	PinLockView(ILockScreen mLockView) {
		pLockScreenView = mLockView;
		context = mLockView.getContext();
	}

	public static PinLockView getIntance(ILockScreen mLockScreenView) {
		return new PinLockView(mLockScreenView);
	}

	/**
	 * Re-focuses the first field after a configuration change, but only once onCreateView has run.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (securePinEditText1 != null) {
			securePinEditText1.requestFocus();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {

		View contentView = inflater.inflate(R.layout.layout_pin_lock,
				container, false);

		securePinEditText1 = (EditText) contentView.findViewById(R.id.edtPin1);
		securePinEditText2 = (EditText) contentView.findViewById(R.id.edtPin2);
		securePinEditText3 = (EditText) contentView.findViewById(R.id.edtPin3);
		securePinEditText4 = (EditText) contentView.findViewById(R.id.edtPin4);
		// One watcher serves all four fields, so afterTextChanged rescans every field whatever
		// changed.
		securePinEditText1.addTextChangedListener(this);
		securePinEditText2.addTextChangedListener(this);
		securePinEditText3.addTextChangedListener(this);
		securePinEditText4.addTextChangedListener(this);

		securePinEditText1.setOnKeyListener(this);
		securePinEditText2.setOnKeyListener(this);
		securePinEditText3.setOnKeyListener(this);
		securePinEditText4.setOnKeyListener(this);

		mHintTextView = (TextView) contentView.findViewById(R.id.hint);
		// The theme is applied before reset, and both need the views found above.
		initThemePluginUI();
		reset();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard to show; onDestroyView hides it again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		return contentView;
	}

	@SuppressLint("NewApi")
	private void initThemePluginUI() {
		// init theme
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		String pluginPackage = pref.getString("pluginPackage", null);
		if (pluginPackage != null
				&& !pluginPackage.equals(context.getPackageName())) {
			try {
				// get resources from pluginPackage
				res = context.getPackageManager().getResourcesForApplication(
						pluginPackage);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// Returning here leaves res null and the default backgrounds in place.
				return;
			}

			try {

				// setBackground needs API 16; older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16) {
					securePinEditText1.setBackground(getDrawableFor(
							R.drawable.pincode_bg, pluginPackage));
					securePinEditText2.setBackground(getDrawableFor(
							R.drawable.pincode_bg, pluginPackage));
					securePinEditText3.setBackground(getDrawableFor(
							R.drawable.pincode_bg, pluginPackage));
					securePinEditText4.setBackground(getDrawableFor(
							R.drawable.pincode_bg, pluginPackage));
				} else {
					securePinEditText1.setBackgroundDrawable(getDrawableFor(
							R.drawable.pincode_bg, pluginPackage));
					securePinEditText2.setBackgroundDrawable(getDrawableFor(
							R.drawable.pincode_bg, pluginPackage));
					securePinEditText3.setBackgroundDrawable(getDrawableFor(
							R.drawable.pincode_bg, pluginPackage));
					securePinEditText4.setBackgroundDrawable(getDrawableFor(
							R.drawable.pincode_bg, pluginPackage));
				}

				int resId = R.color.lock_pin_heading_text_color;
				int color = getColorFor(resId, pluginPackage);

				mHintTextView.setTextColor(color);

			} catch (Exception e) {
			}

		}
	}

	/**
	 * Maps a local color to the plugin color of the same entry name; without plugin resources, or
	 * on any lookup error, it returns the local color.
	 */
	private int getColorFor(int resId, String pluginPackage) {
		if (res == null) {// no theme start default
			return context.getResources().getColor(resId);
		} else {
			try {

				String originResourcesName = context.getResources()
						.getResourceEntryName(resId);
				int resIde = res.getIdentifier(originResourcesName, "color",
						pluginPackage);
				return res.getColor(resIde);
			} catch (Exception e) {
				return context.getResources().getColor(resId);
			}
		}
	}

	/**
	 * Same mapping for drawables; it also falls back when the plugin returns a null drawable.
	 */
	private Drawable getDrawableFor(int resId, String pluginPackage) {
		if (res == null) {// no theme start default
			return context.getResources().getDrawable(resId);
		} else {
			try {
				String originResourcesName = context.getResources()
						.getResourceEntryName(resId);
				Log.e("Name", originResourcesName);
				int resIde = res.getIdentifier(originResourcesName, "drawable",
						pluginPackage);
				Drawable drawable = res.getDrawable(resIde);
				if (drawable != null) {
					return drawable;
				}
			} catch (Exception e) {
			}
			return context.getResources().getDrawable(resId);
		}
	}

	public void onDestroyView() {
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If onCreateView never ran, the null field throws here and the catch swallows it.
			imm.hideSoftInputFromWindow(securePinEditText4.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Focus goes to the first empty field; with fields 1 and 2 filled it moves to field 3.
		if (securePinEditText1.getText().length() == 0) {
			securePinEditText1.requestFocus();
		} else if (securePinEditText2.getText().length() == 0) {
			securePinEditText2.requestFocus();
		} else if (securePinEditText3.getText().length() == 0) {
			securePinEditText3.requestFocus();
		} else if (securePinEditText4.getText().length() == 0) {
			securePinEditText4.requestFocus();
		} else {
			// Only each field's first character counts; fields 1, 2, 3, 4 give "1234".
			String pinEntered = String.format("%c%c%c%c",
					securePinEditText1.getText().charAt(0),
					securePinEditText2.getText().charAt(0),
					securePinEditText3.getText().charAt(0),
					securePinEditText4.getText().charAt(0));
			enteredAllDigits(pinEntered);
		}
	}

	private void enteredAllDigits(String pinEntered) {
		boolean verified = false;
		pinToVerify = Settings.Security.getPin(context);
		if (pinToVerify != null) {
			// The match ignores case.
			if (pinToVerify.equalsIgnoreCase(pinEntered)) {
				verified = true;
				pLockScreenView.onSuccess();
			} else {
				retryCount++;
				// Example: the first four misses call reset, and the fifth makes retryCount 5 and
				// calls onFailed.
				if (retryCount > 4) {
					pLockScreenView.onFailed();
				} else {
					reset();
				}
			}
		} else {
			// No stored PIN fails at once, without counting a retry.
			pLockScreenView.onFailed();
		}
		mHintTextView.setText(R.string.text_verify_pin);
		if (!verified) {
			// Each clear fires afterTextChanged; field 1 is emptied first, so focus returns to it
			// and enteredAllDigits is not reached again.
			securePinEditText1.setText("");
			securePinEditText2.setText("");
			securePinEditText3.setText("");
			securePinEditText4.setText("");
		}
	}

	public void reset() {
		pinToVerify = Settings.Security.getPin(context);
		mHintTextView.setText(R.string.text_verify_pin);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;

		// Delete, once per press, clears the field it came from and moves focus to the previous
		// one; the first field keeps focus.
		if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Picks the field by view id; a view not matching any of the four ids changes nothing
			// but still consumes the event.
			int editTextID = v.getId();
			switch (editTextID) {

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
			consumed = true; // consumes the event so that, it doesnt propogate
								// further
		}

		// Every key other than Delete on press returns false, so digits still reach the field.
		return consumed;
	}

}
