// Stand-in for the support-library PreferenceFragment (android.support.v4.preference), which no registry
// serves: written for this project. A support Fragment that shows an android.preference screen in a
// ListView. PreferenceManager's activity constructor and its package-private members are reached by
// reflection, as the framework's own PreferenceFragment reaches them directly.
package android.support.v4.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class PreferenceFragment extends Fragment {

	/** Request codes the preferences start activities with begin here. */
	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager mPreferenceManager;
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Constructor<PreferenceManager> constructor = PreferenceManager.class
					.getDeclaredConstructor(Activity.class, int.class);
			constructor.setAccessible(true);
			mPreferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create the PreferenceManager", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mList = new ListView(getActivity());
		mList.setId(android.R.id.list);
		bindPreferences();
		return mList;
	}

	@Override
	public void onDestroyView() {
		mList = null;
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
		callPreferenceManager("dispatchActivityStop", new Class<?>[0]);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the dialogs the preferences opened.
		callPreferenceManager("dispatchActivityDestroy", new Class<?>[0]);
	}

	public PreferenceManager getPreferenceManager() {
		return mPreferenceManager;
	}

	public PreferenceScreen getPreferenceScreen() {
		return (PreferenceScreen) callPreferenceManager("getPreferenceScreen", new Class<?>[0]);
	}

	/** Adds the preferences of the XML resource to the screen. */
	public void addPreferencesFromResource(int preferencesResId) {
		PreferenceScreen screen = (PreferenceScreen) callPreferenceManager("inflateFromResource",
				new Class<?>[] { Context.class, int.class, PreferenceScreen.class }, getActivity(),
				preferencesResId, getPreferenceScreen());
		if ((Boolean) callPreferenceManager("setPreferences",
				new Class<?>[] { PreferenceScreen.class }, screen))
			bindPreferences();
	}

	public Preference findPreference(CharSequence key) {
		return mPreferenceManager.findPreference(key);
	}

	private void bindPreferences() {
		PreferenceScreen screen = getPreferenceScreen();
		if (screen != null && mList != null)
			screen.bind(mList);
	}

	private Object callPreferenceManager(String name, Class<?>[] types, Object... args) {
		try {
			Method method = PreferenceManager.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(mPreferenceManager, args);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot call PreferenceManager." + name, e);
		}
	}
}
