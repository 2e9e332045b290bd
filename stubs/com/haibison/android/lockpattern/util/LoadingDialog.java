// Replacement for the pattern-lock library's LoadingDialog (com.haibison.android.lockpattern), which no
// registry serves: written for this project. An AsyncTask that shows a progress dialog while it runs.
package com.haibison.android.lockpattern.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * The dialog shows only when the task runs longer than {@link #DELAY_TIME_TO_SHOW_DIALOG}, and only for an
 * Activity context (a lock screen drawn by a service has no window to hold a dialog). Subclasses that
 * override {@link #onPostExecute(Object)} call super so the dialog goes away.
 */
public abstract class LoadingDialog<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private static final long DELAY_TIME_TO_SHOW_DIALOG = 500;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Activity mActivity;
	private ProgressDialog mDialog;

	/**
	 * @param cancelable
	 *            whether the user may cancel the dialog, which cancels the task.
	 */
	public LoadingDialog(Context context, boolean cancelable) {
		mActivity = context instanceof Activity ? (Activity) context : null;
		if (mActivity != null) {
			mDialog = new ProgressDialog(mActivity);
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(cancelable);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
	}

	private final Runnable mShowDialog = new Runnable() {

		@Override
		public void run() {
			if (!mActivity.isFinishing())
				mDialog.show();
		}
	};

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mDialog != null)
			mHandler.postDelayed(mShowDialog, DELAY_TIME_TO_SHOW_DIALOG);
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		dismissDialog();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissDialog();
	}

	private void dismissDialog() {
		mHandler.removeCallbacks(mShowDialog);
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}
}
