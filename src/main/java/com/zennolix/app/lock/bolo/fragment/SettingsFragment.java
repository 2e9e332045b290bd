/*
 * Shows the app's preference screen and reacts to its changes. onCreate loads the preferences and
 * registers this fragment as a shared-preference listener, which onDestroy removes again.
 * Per-preference listeners start or stop the lock service and apply a language change. The
 * hide-icon checkbox is sent to HideIconFragment instead of being changed here.
 * onSharedPreferenceChanged then mirrors stored values back into the screen and notifies others.
 */
package com.zennolix.app.lock.bolo.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;

import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import com.zennolix.app.lock.bolo.services.ScreenRecieverService;

public class SettingsFragment  extends  PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    public static boolean notKill = false;

    @Override
    public void onDestroy() {
        Crouton.cancelAllCroutons();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // The listener is registered here and unregistered in onDestroy, so callbacks run while
        // the fragment exists, including when other screens change stored values.
        PreferenceManager.getDefaultSharedPreferences(getActivity()) .registerOnSharedPreferenceChangeListener(this);
        findPreference("start_lock_service").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                // newValue is read through its text, so only a value whose text is "true" starts
                // the service.
                boolean isCheck = Boolean.parseBoolean(newValue.toString());
                if (isCheck) {
                    ScreenRecieverService.start(getActivity().getApplicationContext());
                } else {
                    ScreenRecieverService.stop(getActivity().getApplicationContext());
                }

                return true;
            }
        });
        findPreference("language").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean check = false;
                try {
                    check = MainActivity.changeLaunguage(String.valueOf(newValue));
                } catch (Exception e) {

                    e.printStackTrace();
                }

                // The result stays false if changeLaunguage throws or returns false, and a false
                // return leaves the stored language unchanged.
                return check;
            }
        });
        findPreference("hide_icon").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // HideIconFragment is added over this screen with a back stack entry, so Back
                // returns here.
                getActivity().getSupportFragmentManager().beginTransaction().
                        add(R.id.container, new HideIconFragment(), "hideApp").addToBackStack("settingApp").commit();

                // Returning false keeps the checkbox from storing the value itself; it follows
                // "hide_icon" once HideIconFragment writes it.
                return false;
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes from any source arrive here, and failures such as a non-numeric timeout are
        // caught and printed below.
        if(key != null){
            try{
            if(key.equals("hide_icon")){
                ((CheckBoxPreference) findPreference("hide_icon")).setChecked(sharedPreferences.getBoolean("hide_icon", false));

            }
            if (key.equals("relock_timeout")) {
                // The monitor keeps its own copy of the timeout (minutes) and learns it only from this broadcast.
                getActivity().sendBroadcast(new Intent("RELOCK_UPDATED").setPackage(getActivity().getPackageName())
                        .putExtra("relock_timeout", Integer.parseInt(sharedPreferences.getString(key, "0"))));
            }
            if (key.equals("language")) {
                // Replacing the fragment with a new instance rebuilds the screen so its text is
                // loaded again.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment(), "settingApp").commit();
            }}catch(Exception e){
                e.printStackTrace();
            }
        }

    }
}
