/*
 * Lets the user hide or restore the app's launcher icon, but only after both alternative ways in
 * have been tried. The screen reads three flags from the default shared preferences. "hide_icon"
 * sets the switch, while "dialer" and "manage" set the tried labels and enable the switch only
 * when both are true. The two buttons open the dialer and the app's settings page, and onResume
 * rereads the tried flags, which this class reads but never writes. Flipping the switch calls
 * hide, which enables or disables the LauncherActivity component, stores "hide_icon" and shows a
 * dialog.
 */
package com.zennolix.app.lock.bolo.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.LauncherActivity;
import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.zennolix.app.lock.bolo.vault.manager.Security;
import com.zennolix.app.lock.bolo.widget.Switch;

public class HideIconFragment extends Fragment {

	private SharedPreferences  mPreferences;
	private Switch hideSwitch;
	/**
	 * Holds the last applied hidden state; the check listener compares against it so only a real
	 * change reaches hide.
	 */
	private boolean hidden =false;
	 private Button  btnTryDialer,btnTryManage;
	private TextView tvDialerTried,tvManageTried;
	
	@Override
	public void onDestroy() {
		// Removes any queued Crouton messages so none of them appear after this screen is gone.
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.v_hide_appicon_fragment, container, false);
		// The host must be MainActivity; any other activity fails this cast.
		MainActivity activity = (MainActivity) getActivity();
		activity.hideTitle();
		mPreferences =PreferenceManager.getDefaultSharedPreferences(activity);
		hideSwitch = (Switch) rootView.findViewById(R.id.switchHide);
		btnTryDialer = (Button) rootView.findViewById(R.id.btnTryDialer);
		btnTryManage = (Button) rootView.findViewById(R.id.btnTryManage);
		btnTryManage.setOnClickListener(click);
		btnTryDialer.setOnClickListener(click);
	 	 tvDialerTried = (TextView) rootView.findViewById(R.id.tv_tried_dialer);
		 tvManageTried = (TextView) rootView.findViewById(R.id.tv_tried_manage);
		hidden =mPreferences.getBoolean("hide_icon", false);
		// The check listener is attached further down, so this initial setChecked cannot call
		// hide.
		hideSwitch.setChecked(hidden);
		TextView textManageSpace = (TextView) rootView.findViewById(R.id.textManageSpace);
		textManageSpace.setText(getString(R.string.text_lauhch_from_manage, "Manage Space"));
		boolean dialerTried = mPreferences.getBoolean("dialer", false);
		boolean manageTried = mPreferences.getBoolean("manage", false);
		tvManageTried.setText(manageTried ?R.string.text_tried : R.string.text_not_tried);
		tvDialerTried.setText(dialerTried ? R.string.text_tried :R.string.text_not_tried);
		tvDialerTried.setTextColor(ContextCompat.getColor(getActivity(),dialerTried ?R.color.holo_blue_light :R.color.btn_disable_color));
		tvManageTried.setTextColor(ContextCompat.getColor(getActivity(),manageTried ?R.color.holo_blue_light :R.color.btn_disable_color));
		// Both steps must be tried: for example, dialer true and manage false leaves the switch
		// disabled.
		hideSwitch.setEnabled(dialerTried && manageTried );
		hideSwitch.setOnTryToCheck(new Switch.OnTryToCheck() {
			@Override
			public void Tryied() {
				MainActivity.showMessage("Please try once each step before", Style.ALERT);		
			}
		});
		
		hideSwitch.setOncheckListener(new Switch.OnCheckListener(){
			@Override
			public void onCheck(boolean check) {
				if(hidden !=check)
					hide(check);
			}});
		return rootView;
	}
	
	@Override
	public void onResume() {
		//--------We are tracking if user has try us two bautton to hide icon------//
		super.onResume();
		// mPreferences is set in onCreateView, and the null check skips the refresh if no view was
		// built. Returning from the dialer or the settings page lands here, so the labels and the
		// switch follow any newly stored flags.
		if (mPreferences != null){
					boolean dialerTried = mPreferences.getBoolean("dialer", false);
					boolean manageTried = mPreferences.getBoolean("manage", false);			
					tvDialerTried.setTextColor(ContextCompat.getColor(getActivity(),dialerTried ?R.color.holo_blue_light :R.color.btn_disable_color));
					tvManageTried.setTextColor(ContextCompat.getColor(getActivity(),manageTried ?R.color.holo_blue_light :R.color.btn_disable_color));
					tvManageTried.setText(manageTried ?R.string.text_tried : R.string.text_not_tried);
					tvDialerTried.setText(dialerTried ? R.string.text_tried :R.string.text_not_tried);				
					hideSwitch.setEnabled(dialerTried && manageTried );
		}
	}
	private View.OnClickListener click =new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Only the two try buttons use this listener, so any view that is not the dialer
			// button opens the settings page.
			if( v.getId() == R.id.btnTryDialer)
			openDialer();
			else
			openManageSpace();
		}
	};

	private void hide(boolean check) {


		try {
			// Disabling the LauncherActivity component removes its launcher entry, and
			// DONT_KILL_APP keeps the running process alive while the setting changes.
			hidden = check;
			PackageManager	pm = getActivity().getPackageManager();
			ComponentName componentName = new ComponentName(getActivity(), LauncherActivity.class);

			if(check) 
				pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			else
				pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			// commit writes synchronously; SettingsFragment watches this key and updates its
			// checkbox from it.
			mPreferences.edit().putBoolean("hide_icon", check).commit();
			Security.showAlertDialog(getActivity(),  check ? getActivity().getString(R.string.text_hide_icon_title) : getActivity().getString(R.string.text_unhide_icon_title), 
					check ? getActivity().getString(R.string.text_hide_icon_message) :getActivity().getString(R.string.text_unhide_icon_message), false, new Security.DialogAction() {
						@Override
						public void onDone() {
						}
					});
		} catch (Exception e) {
			// Any failure is only printed, with no message to the user.
			e.printStackTrace();
		}
	}
	private void openDialer() {
		// ACTION_DIAL opens the dialer with no number and needs no call permission.
		Intent in = new Intent(Intent.ACTION_DIAL);
			startActivity(in);
	}
	protected void openManageSpace() {
		String packageName= getActivity(). getPackageName();
		try {
			// Open the specific App Info page:
			Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + packageName));
			startActivity(intent);
		} 
		catch (ActivityNotFoundException e) {
			// -Open the generic Apps page:
			Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			startActivity(intent);
		}
	}
	
}
