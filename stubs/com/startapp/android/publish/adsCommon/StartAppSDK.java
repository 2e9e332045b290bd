// Stand-in for the StartApp ad SDK, which no registry serves: written for this project, it never has an ad.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public final class StartAppSDK {

	private StartAppSDK() {
	}

	/** Nothing to set up: there is no ad network behind this stand-in. */
	public static void init(Activity activity, String appId, boolean returnAds) {
	}
}
