// Replacement for the pattern-lock library's Settings (com.haibison.android.lockpattern), which no registry
// serves: written for this project, in the variant this app calls, which also keeps the PIN and the password.
// The values live in the default SharedPreferences under the library's key names.
package com.haibison.android.lockpattern.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Settings {

	private Settings() {
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * How the pattern view behaves.
	 */
	public static final class Display {

		public static final String METADATA_MIN_WIRED_DOTS = "pkey_display_min_wired_dots";
		public static final String METADATA_MAX_RETRIES = "pkey_display_max_retries";
		public static final String METADATA_CAPTCHA_WIRED_DOTS = "pkey_display_captcha_wired_dots";

		public static final int DEFAULT_MIN_WIRED_DOTS = 4;
		public static final int DEFAULT_MAX_RETRIES = 5;
		public static final int DEFAULT_CAPTCHA_WIRED_DOTS = 4;

		private Display() {
		}

		/** The fewest dots a new pattern must join. */
		public static int getMinWiredDots(Context context) {
			return prefs(context).getInt(METADATA_MIN_WIRED_DOTS, DEFAULT_MIN_WIRED_DOTS);
		}

		/** Wrong tries allowed before the check fails. */
		public static int getMaxRetries(Context context) {
			return prefs(context).getInt(METADATA_MAX_RETRIES, DEFAULT_MAX_RETRIES);
		}

		/** Dots joined by a captcha pattern. */
		public static int getCaptchaWiredDots(Context context) {
			return prefs(context).getInt(METADATA_CAPTCHA_WIRED_DOTS, DEFAULT_CAPTCHA_WIRED_DOTS);
		}
	}

	/**
	 * The stored secrets: pattern, PIN and password. A getter answers null while none is stored; a
	 * setter given null removes the value.
	 */
	public static final class Security {

		public static final String METADATA_PIN = "pkey_sys_pin";
		public static final String METADATA_PASS = "pkey_sys_pass";
		public static final String METADATA_PATTERN = "pkey_sys_pattern";
		public static final String METADATA_AUTO_SAVE_PATTERN = "pkey_sys_auto_save_pattern";

		public static final boolean DEFAULT_AUTO_SAVE_PATTERN = false;

		private Security() {
		}

		public static boolean isAutoSavePattern(Context context) {
			return prefs(context).getBoolean(METADATA_AUTO_SAVE_PATTERN, DEFAULT_AUTO_SAVE_PATTERN);
		}

		public static String getPin(Context context) {
			return prefs(context).getString(METADATA_PIN, null);
		}

		public static void setPin(Context context, String pin) {
			prefs(context).edit().putString(METADATA_PIN, pin).commit();
		}

		public static String getPass(Context context) {
			return prefs(context).getString(METADATA_PASS, null);
		}

		public static void setPass(Context context, String pass) {
			prefs(context).edit().putString(METADATA_PASS, pass).commit();
		}

		public static char[] getPattern(Context context) {
			String pattern = prefs(context).getString(METADATA_PATTERN, null);
			return pattern == null ? null : pattern.toCharArray();
		}

		public static void setPattern(Context context, char[] pattern) {
			prefs(context).edit()
					.putString(METADATA_PATTERN, pattern == null ? null : new String(pattern))
					.commit();
		}
	}
}
