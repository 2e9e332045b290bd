// Stand-in for the StartApp ad SDK's interstitial, which no registry serves: written for this project,
// it never has an ad.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	/** Requests an ad; none ever arrives. */
	public void loadAd() {
	}

	public boolean isReady() {
		return false;
	}

	/** @return whether an ad was shown; there is never one. */
	public boolean showAd() {
		return false;
	}
}
