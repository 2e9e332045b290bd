/*
 * Lets the user pick password, pattern or PIN as the lock style, and then either save it or create
 * or change the matching credential. onCreateView records which credentials already exist and the
 * stored style, then initViews checks the box for that style. The three check boxes act as one
 * choice: checking one unchecks the others, sets passMode and switches the buttons between a
 * save-and-change state and a create-only state. Save stores passMode only in the change state.
 * The other button starts LockScreenActivity with passMode for a result.
 */
package com.zennolix.app.lock.bolo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.zennolix.app.lock.bolo.fragment.lock.PatternLockFragment;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.haibison.android.lockpattern.util.Settings;

public class LockStyleFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

	private Button _btnSave, _btnChange;
	private CheckBox _checkPass, _checkPattern, _checkPin;
	private RelativeLayout _relPass, _relPattern, _relPin;
	/**
	 * The order is password, pattern, PIN. A stored style n checks the box at _checkIds[n - 1], so
	 * style 2 selects the pattern box.
	 */
	private int[] _checkIds = { R.id.ch_lock_s_1, R.id.ch_lock_s_2,
			R.id.ch_lock_s_3 };
	private boolean isPinCreated = false;
	private boolean isPassCreated = false;
	private boolean isPatternCreated = false;
	private int passMode = LockScreenActivity.MODE_PASSCODE;
	private boolean isChangeState = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_lock_style,
				container, false);

		// These flags are read only here, so they reflect the credentials that existed when the
		// view was built.
		isPassCreated = Settings.Security.getPass(getActivity()) != null;
		isPatternCreated = Settings.Security.getPattern(getActivity()) != null;
		isPinCreated = Settings.Security.getPin(getActivity()) != null;

		passMode = AppLockerPreference.getInstance(getActivity())
				.getLockstyle();
		initViews(rootView);
		return rootView;
	}

	private void initViews(View v) {
		_checkPass = (CheckBox) v.findViewById(_checkIds[0]);
		_checkPattern = (CheckBox) v.findViewById(_checkIds[1]);
		_checkPin = (CheckBox) v.findViewById(_checkIds[2]);

		// Relative layouts containing the check boxes; a click on them toggles the box
		_relPass = (RelativeLayout) v.findViewById(R.id.relPass);
		_relPattern = (RelativeLayout) v.findViewById(R.id.relPattern);
		_relPin = (RelativeLayout) v.findViewById(R.id.relPin);
		_relPass.setOnClickListener(click);
		_relPattern.setOnClickListener(click);
		_relPin.setOnClickListener(click);
		_checkPass.setOnCheckedChangeListener(this);
		_checkPattern.setOnCheckedChangeListener(this);
		_checkPin.setOnCheckedChangeListener(this);
		int style = AppLockerPreference.getInstance(getActivity())
				.getLockstyle();// get mpassword style from SharedPreferences
		_btnChange = (Button) v.findViewById(R.id.btnChange);
		_btnSave = (Button) v.findViewById(R.id.btnCreate);
		_btnSave.setText(R.string.text_btn_save);
		_btnChange.setText(R.string.text_btn_change);
		// The buttons are found above because setChecked fires onCheckedChanged, which sets their
		// text and enabled state. A style of 0 leaves every box unchecked and both buttons off.
		if (style > 0) {
			((CheckBox) v.findViewById(_checkIds[style - 1])).setChecked(true);

		} else {
			_btnChange.setEnabled(false);
			_btnSave.setEnabled(false);
		}
		_btnChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
		_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePassowrd();
			}
		});

	}

	private void savePassowrd() {
		// This is true only when the chosen style already has a credential, so a style without one
		// is never saved.
		if (isChangeState) {
			AppLockerPreference.getInstance(getActivity())
					.saveLockstyle(passMode); // give password style to shared
			// Preference
			((MainActivity) getActivity()).onBackPressed();

			MainActivity.showMessage(R.string.msg_confirm_style_saved,
					Style.CONFIRM);

		}

	}

	private void changePassword() {
		if (!isChangeState) {
			Intent in = new Intent(getActivity(), LockScreenActivity.class);
			in.putExtra("mode", passMode);
			// The request goes through the activity with code 100, so the result arrives in the
			// activity, not in this fragment.
			getActivity().startActivityForResult(in, 100);
		} else {
			Intent in = new Intent(getActivity(), LockScreenActivity.class);
			// With an existing credential, the request carries ACTION_CREATE_PATTERN as well as
			// the mode.
			in.setAction(PatternLockFragment.ACTION_CREATE_PATTERN);
			in.putExtra("mode", passMode);
			getActivity().startActivityForResult(in, 100);

		}

	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.relPass:
					// Toggling the box fires onCheckedChanged just as a direct tap would.
					_checkPass.toggle();
					break;
				case R.id.relPattern:
					_checkPattern.toggle();
					break;
				case R.id.relPin:
					_checkPin.toggle();
					break;
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecks come both from the user and from the radio logic below. The buttons turn off
		// only when no box is left checked, for example after tapping the row of the one checked
		// box.
		if (!isChecked) {
			if (!_checkPass.isChecked() && !_checkPattern.isChecked()
					&& !_checkPin.isChecked()) {
				_btnChange.setEnabled(false);
				_btnSave.setEnabled(false);
			}
			return;
		}

		// Unchecking the other two boxes re-enters this method with isChecked false. The new box
		// stays checked, so that path returns without disabling the buttons.
		switch (buttonView.getId()) {
			case R.id.ch_lock_s_1:
				_checkPattern.setChecked(false);
				_checkPin.setChecked(false);
				passMode = LockScreenActivity.MODE_PASSCODE;
				if (isPassCreated) {
					setStateSave();
				} else {
					setCreateSave();
				}
				break;
			case R.id.ch_lock_s_2:
				_checkPass.setChecked(false);
				_checkPin.setChecked(false);
				passMode = LockScreenActivity.MODE_PATTERN;
				if (isPatternCreated) {
					setStateSave();
				} else {
					setCreateSave();
				}
				break;
			case R.id.ch_lock_s_3:
				_checkPass.setChecked(false);
				_checkPattern.setChecked(false);
				passMode = LockScreenActivity.MODE_PINCODE;
				if (isPinCreated) {
					setStateSave();
				} else {
					setCreateSave();
				}
				break;
			default:
				setCreateSave();
				break;

		}

	}

	private void setStateSave() {
		isChangeState = true;
		_btnSave.setText(R.string.text_btn_save);
		_btnChange.setText(R.string.text_btn_change);
		_btnSave.setEnabled(true);
		_btnChange.setEnabled(true);
	}

	/**
	 * Save stays disabled until a credential exists, and the other button reads Create.
	 */
	private void setCreateSave() {
		isChangeState = false;
		_btnSave.setText(R.string.text_btn_save);
		_btnChange.setText(R.string.text_btn_create);
		_btnChange.setEnabled(true);
		_btnSave.setEnabled(false);
	}

}
