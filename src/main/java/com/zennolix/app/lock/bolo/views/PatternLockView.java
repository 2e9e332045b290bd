/*
 * Builds a pattern-unlock screen for an ILockScreen host. onCreateView inflates the layout, loads
 * the retry limit, stealth mode and encrypter, then wires the LockPatternView to a listener. When
 * the user finishes a pattern, the listener passes it to doComparePattern, which reads the stored
 * pattern in a background LoadingDialog and compares it either through the encrypter or as a SHA-1
 * string. On a match the host's onSuccess runs; on a miss mRetryCount grows until it reaches
 * mMaxRetries and onFailed runs, and otherwise the view shows Wrong and a delayed Runnable clears
 * it. An optional theme plugin package named in default preferences can recolor the info text.
 */
package com.zennolix.app.lock.bolo.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.zennolix.app.lock.bolo.utils.LPEncrypter;
import com.haibison.android.lockpattern.util.IEncrypter;
import com.haibison.android.lockpattern.util.InvalidEncrypterException;
import com.haibison.android.lockpattern.util.LoadingDialog;
import com.haibison.android.lockpattern.util.Settings;
import com.haibison.android.lockpattern.widget.LockPatternUtils;
import com.haibison.android.lockpattern.widget.LockPatternView;
import com.haibison.android.lockpattern.widget.LockPatternView.Cell;
import com.haibison.android.lockpattern.widget.LockPatternView.DisplayMode;
import com.haibison.android.lockpattern.widget.LockPatternView.OnPatternListener;

import java.util.Arrays;
import java.util.List;

public class PatternLockView implements ILockView {

	/**
	 * RESULT_FAILED is derived from this, giving 1 + 1 = 2.
	 */
	private static final int RESULT_FIRST_USER = 1;

	private LockPatternView mLockPatternView;
	private TextView mTextInfo;

	/**
	 * Taken from the host at construction, and used for every settings, preference and resource
	 * lookup, including the one in the background comparison.
	 */
	private Context activity;

	/**
	 * Delay (in milliseconds) before the pattern view is reset after a wrong
	 * try.
	 */
	private static final long DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW = 1000l;

	/**
	 * Result code when you failed too much in the retries.
	 */
	public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
	/**
	 * Retry count.
	 */
	private int mRetryCount = 0;

	/**
	 * Maximum retry to input the right pattern before failed.
	 */
	private int mMaxRetries;

	/**
	 * Encrypter for storing and comparing pattern in secure mode.
	 */
	private IEncrypter mEncrypter;

	/**
	 * Specifies whether the pattern will be displayed while drawing.
	 */
	private boolean mStealthMode;

	/**
	 * Receives the outcome: onSuccess on a match, onFailed once the retry limit is reached.
	 */
	private ILockScreen mScreenView;

	public PatternLockView(ILockScreen mScreenView) {
		this.mScreenView = mScreenView;
		this.activity = mScreenView.getContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.layout_lock_pattern, container,
				false);
		// Settings must load before initContentView, because the view setup reads mStealthMode.
		loadSettings();
		initContentView(view);

		return view;
	}

	/**
	 * Loads user's settings.
	 */
	private void loadSettings() {
		Settings.Display.getMinWiredDots(activity);
		// Bounds wrong attempts in onPostExecute; with 3, the first two misses show Wrong and the
		// third calls onFailed.
		mMaxRetries = Settings.Display.getMaxRetries(activity);
		Settings.Security.isAutoSavePattern(activity);
		Settings.Display.getCaptchaWiredDots(activity);

		// Read from the default shared preferences, and false when the key is absent.
		mStealthMode = PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(activity.getString(R.string.pkey_display_stealth_mode),
						false);

		// Any failure building LPEncrypter surfaces as InvalidEncrypterException, so view creation
		// fails instead of continuing without an encrypter.
		try {
			mEncrypter = new LPEncrypter();
		} catch (Throwable e) {
			throw new InvalidEncrypterException();
		}
	}

	/**
	 * Initializes all views in the content.
	 */
	private void initContentView(View v) {
		/*
		 * Keep the last display mode and pattern (if any) so they can be
		 * restored on the new view.
		 */
		DisplayMode lastDisplayMode = null;
		// On the first call mLockPatternView is still null, so nothing is captured or restored.
		List<Cell> pattern = null;
		if (mLockPatternView != null) {
			lastDisplayMode = mLockPatternView.getDisplayMode();
			pattern = mLockPatternView.getPattern();
		}

		mTextInfo = (TextView) v.findViewById(R.id.textview_info);

		mLockPatternView = (LockPatternView) v
				.findViewById(R.id.view_lock_pattern);
		// Only large and extra-large screen layouts get the fixed dimension; every other size
		// keeps the layout's own width and height.
		switch (activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
			final int size = activity.getResources().getDimensionPixelSize(
					R.dimen.lockpatternview_size);
			android.view.ViewGroup.LayoutParams p = mLockPatternView
					.getLayoutParams();
			// Width and height get the same value, so the grid stays square.
			p.width = p.height = size;
			mLockPatternView.setLayoutParams(p);
		}
		}

		/*
		 * Set haptic feedback setting
		 */
		try {
			android.provider.Settings.System.getInt(
					activity.getContentResolver(),
					android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		} catch (Throwable e) {
		}

		// Tactile feedback follows the app's own preference.
		boolean vibrateEb = AppLockerPreference.getInstance(activity)
				.isHepticEbabled();
		mLockPatternView.setTactileFeedbackEnabled(vibrateEb);

		/*
		 * Set pattern's stealth mode
		 */
		mLockPatternView.setInStealthMode(mStealthMode);

		/*
		 * Set pattern listener
		 */
		mLockPatternView.setOnPatternListener(mLockPatternViewListener);

		// The old pattern is restored only when both the mode and the cells were captured.
		if (pattern != null && lastDisplayMode != null)
			mLockPatternView.setPattern(lastDisplayMode, pattern);

		// initTheme runs after this and may recolor the text.
		mTextInfo.setText(R.string.msg_draw_pattern_to_unlock);
		initTheme();
	}

	/**
	 * Compares the input pattern with the saved pattern.
	 * 
	 * @param pattern
	 *            .
	 */
	private void doComparePattern(final List<Cell> pattern) {
		// A null pattern is ignored and does not count as a retry.
		if (pattern == null)
			return;

		new LoadingDialog<Void, Void, Boolean>(activity, false) {

			@Override
			protected Boolean doInBackground(Void... params) {
				final char[] savedPattern = Settings.Security
						.getPattern(activity);

				// A missing saved pattern returns false, so it counts as a wrong attempt.
				if (savedPattern != null) {
					if (mEncrypter != null) {// Encrypted, stored pattern
						return pattern.equals(mEncrypter.decrypt(activity,
								savedPattern));
					}
					// SHA-1 pattern.
					else {
						// The drawn cells become a SHA-1 string, compared character by character
						// with the stored chars.
						char[] inputPattern = LockPatternUtils
								.patternToSha1(pattern).toCharArray();
						return Arrays.equals(savedPattern, inputPattern);
					}
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean isCorrect) {
				super.onPostExecute(isCorrect);

				if (isCorrect) {
					mScreenView.onSuccess();
				} else {
					// The count lives as long as this instance, so misses add up across attempts.
					mRetryCount++;

					// With mMaxRetries at 0 or below, the first miss already calls onFailed.
					if (mRetryCount >= mMaxRetries) {
						mScreenView.onFailed();
					} else {
						mLockPatternView.setDisplayMode(DisplayMode.Wrong);
						mTextInfo.setText(R.string.msg_try_again);
						// After 1000 ms the reloader clears the grid, unless a new drawing starts
						// first.
						mLockPatternView.postDelayed(mLockPatternViewReloader,
								DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
					}
				}
			};
		}.execute();
	}

	/**
	 * The {@link Runnable} for reloading {@link #mLockPatternView}.
	 */
	private final Runnable mLockPatternViewReloader = new Runnable() {

		@Override
		public void run() {
			mLockPatternView.clearPattern();
			// Reuses the listener to restore Correct mode and the prompt text.
			mLockPatternViewListener.onPatternCleared();
		}
	};

	/**
	 * The {@link OnPatternListener} for {@link #mLockPatternView}.
	 */
	private final OnPatternListener mLockPatternViewListener = new OnPatternListener() {

		@Override
		public void onPatternStart() {
			// Cancels a pending reload so a drawing begun within the one-second wait is not wiped.
			mLockPatternView
					.removeCallbacks(mLockPatternViewReloader);
			mLockPatternView.setDisplayMode(DisplayMode.Correct);
			mTextInfo.setText(R.string.msg_draw_pattern_to_unlock);
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView
					.removeCallbacks(mLockPatternViewReloader);
			mLockPatternView.setDisplayMode(DisplayMode.Correct);
			mTextInfo.setText(R.string.msg_draw_pattern_to_unlock);
		}

		@Override
		public void onPatternCellAdded(List<Cell> pattern) {

		}

		@Override
		public void onPatternDetected(List<Cell> pattern) {
			// Starts the background comparison; the result arrives later in onPostExecute.
			doComparePattern(pattern);
		}

	};

	/**
	 * Applies a plugin package's heading color by taking the local color's entry name and looking
	 * up the same name in the plugin's resources.
	 */
	private void initTheme() {
		// init theme
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		String pluginPackage = pref.getString("pluginPackage", null);
		if (pluginPackage != null
				&& !pluginPackage.equals(activity.getPackageName())) {
			try {
				// get resources from pluginPackage
				Resources res = activity.getPackageManager()
						.getResourcesForApplication(pluginPackage);

				if (res == null) {
					return;
				}

				int resId = R.color.lock_pattern_heading_text_color;
				// getIdentifier returns 0 for a missing name, and getColor then throws; the catch
				// keeps the default color.
				try {
					String originResourcesName = activity.getResources()
							.getResourceEntryName(resId);

					int resIde = res.getIdentifier(originResourcesName,
							"color", pluginPackage);

					int color = res.getColor(resIde);
					mTextInfo.setTextColor(color);
				} catch (Exception e) {
				}

			} catch (PackageManager.NameNotFoundException e) {
				// An uninstalled plugin package is logged and the default color stays.
				e.printStackTrace();
			}
		}
	}
}
