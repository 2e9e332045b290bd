/*
 * Result callbacks a lock view sends to its screen, plus the three lock mode codes compared
 * against the saved lock style.
 */
package com.zennolix.app.lock.bolo.views;

import android.content.Context;

public interface ILockScreen {
	static final int MODE_PASSCODE = 1;
	static final int MODE_PATTERN = 2;
	static final int MODE_PINCODE = 3;

	void onSuccess();

	void onFailed();

	void onHome();

	Context getContext();

	void sendForgetPassDialog();

}
