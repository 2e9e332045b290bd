// Stand-in for the AppBrain ad SDK, which no registry serves: written for this project, it never has an ad.
package com.appbrain;

import android.content.Context;

public final class AppBrain {

	private static final AdService ADS = new AdService();

	private AppBrain() {
	}

	/** Nothing to set up: there is no ad network behind this stand-in. */
	public static void init(Context context) {
	}

	public static AdService getAds() {
		return ADS;
	}

	public static final class AdService {

		private AdService() {
		}

		/** @return whether an interstitial was shown; there is never one. */
		public boolean showInterstitial(Context context) {
			return false;
		}
	}
}
