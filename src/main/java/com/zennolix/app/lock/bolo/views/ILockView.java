/*
 * A lock input view that inflates its own UI for a given container.
 */
package com.zennolix.app.lock.bolo.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ILockView {

	View onCreateView(LayoutInflater inflater, ViewGroup container);

}
