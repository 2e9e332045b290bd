/*
 * Runs either the create or the compare flow of a LockPatternView, chosen once from the hosting
 * activity's intent action, with the mode kept in mCreate. The view listener sends each finished
 * drawing to doCheckAndCreatePattern or doComparePattern. Create is a two-step state machine kept
 * in mFirstPattern and mPendingPattern and driven by the cancel/retry and continue/confirm
 * buttons. Compare decrypts the stored pattern in a background task and counts wrong tries. After
 * a wrong drawing, one shared Runnable resets the view. It is removed when a new drawing starts
 * and when the view is destroyed. The host must be a LockScreenActivity, which receives the
 * result.
 */
package com.zennolix.app.lock.bolo.fragment.lock;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.LockScreenActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.utils.AppLockerPreference;
import com.zennolix.app.lock.bolo.utils.LPEncrypter;
import com.haibison.android.lockpattern.util.IEncrypter;
import com.haibison.android.lockpattern.util.LoadingDialog;
import com.haibison.android.lockpattern.util.Settings;
import com.haibison.android.lockpattern.widget.LockPatternView;
import com.haibison.android.lockpattern.widget.LockPatternView.Cell;
import com.haibison.android.lockpattern.widget.LockPatternView.DisplayMode;
import com.haibison.android.lockpattern.widget.LockPatternView.OnPatternListener;

import java.util.List;

/**
 * The pattern screen of LockScreenActivity. With ACTION_CREATE_PATTERN as the activity's action a
 * new pattern is drawn, drawn again to confirm and stored; with ACTION_COMPARE_PATTERN the drawn
 * pattern is checked against the stored one. The outcome goes to the activity's
 * finishWithResultOk or finishWithNegativeResult.
 */
public class PatternLockFragment extends Fragment {

    /**
     * The activity's action is matched against ACTION_CREATE_PATTERN only; any other action, this
     * one included, gives compare mode.
     */
    public static final String ACTION_CREATE_PATTERN = PatternLockFragment.class.getName() + ".create_pattern";
    public static final String ACTION_COMPARE_PATTERN = PatternLockFragment.class.getName() + ".compare_pattern";

    /**
     * Result code when the retries ran out.
     */
    private static final int RESULT_FAILED = Activity.RESULT_FIRST_USER + 1;

    /**
     * Delay (in milliseconds) before the pattern view is reset after a wrong try.
     */
    private static final long DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW = 1000l;

    private LockPatternView mLockPatternView;
    private TextView mTextInfo;
    private Button mBtnCancel;
    private Button mBtnConfirm;

    /**
     * Fixed in onCreateView and read by every listener afterwards.
     */
    private boolean mCreate;
    private int mMinWiredDots;
    private int mMaxRetries;
    /**
     * Only wrong compares raise it. In create mode it stays 0, which is what cancel reports.
     */
    private int mRetryCount = 0;
    /**
     * The same instance encrypts patterns for storage and for the result, and decrypts the stored
     * one when comparing.
     */
    private IEncrypter mEncrypter;

    /**
     * Create: the first drawing, once confirmed with "continue"; null before.
     */
    private List<Cell> mFirstPattern;
    /**
     * Create: the pattern just drawn and accepted, waiting for the confirm button.
     */
    private List<Cell> mPendingPattern;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern_lock, container, false);

        // The activity must already be attached; the later casts also need it to be a
        // LockScreenActivity.
        mCreate = ACTION_CREATE_PATTERN.equals(getActivity().getIntent().getAction());
        mMinWiredDots = Settings.Display.getMinWiredDots(getActivity());
        mMaxRetries = Settings.Display.getMaxRetries(getActivity());
        mEncrypter = new LPEncrypter();

        mTextInfo = (TextView) view.findViewById(R.id.textview_info);
        mLockPatternView = (LockPatternView) view.findViewById(R.id.view_lock_pattern);
        mBtnCancel = (Button) view.findViewById(R.id.button_cancel);
        mBtnConfirm = (Button) view.findViewById(R.id.button_confirm);

        // Vibration follows the app's own setting, which defaults to on.
        mLockPatternView.setTactileFeedbackEnabled(AppLockerPreference.getInstance(getActivity())
                .isHepticEbabled());
        mLockPatternView.setOnPatternListener(mLockPatternViewListener);

        // Button listeners are set only for create mode, as compare has no buttons to act on.
        if (mCreate) {
            mBtnCancel.setOnClickListener(mBtnCancelOnClickListener);
            mBtnConfirm.setOnClickListener(mBtnConfirmOnClickListener);
            mTextInfo.setText(R.string.msg_draw_an_unlock_pattern);
        } else {
            // The drawn pattern is hidden while comparing when the stealth setting is on.
            mLockPatternView.setInStealthMode(PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean(getString(R.string.pkey_display_stealth_mode), false));
            // Compare mode hides the footer group, so only drawing remains.
            view.findViewById(R.id.viewgroup_footer).setVisibility(View.GONE);
            mTextInfo.setText(R.string.msg_draw_pattern_to_unlock);
        }
        // Called after mTextInfo is found, because it sets that view's colour.
        initTheme();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops any pending reset so it cannot run against the destroyed view.
        mLockPatternView.removeCallbacks(mLockPatternViewReloader);
        super.onDestroyView();
    }

    /**
     * Create: checks the drawing against the minimum dots, then against the first drawing when
     * confirming.
     */
    private void doCheckAndCreatePattern(List<Cell> pattern) {
        // Example: with a minimum of 4 dots, a 3-cell drawing shows "wrong" and the plural hint
        // for 4, then resets after 1000 ms. No create state changes.
        if (pattern.size() < mMinWiredDots) {
            mLockPatternView.setDisplayMode(DisplayMode.Wrong);
            mTextInfo.setText(getResources().getQuantityString(R.plurals.apmsg_connect_x_dots,
                    mMinWiredDots, mMinWiredDots));
            mLockPatternView.postDelayed(mLockPatternViewReloader, DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
            return;
        }

        if (mFirstPattern == null) {
            // First step: the drawing waits for "continue", and cancel turns into retry.
            mPendingPattern = pattern;
            mTextInfo.setText(R.string.msg_pattern_recorded);
            mBtnCancel.setText(R.string.cmd_retry);
            mBtnConfirm.setEnabled(true);
        } else if (mFirstPattern.equals(pattern)) {
            mPendingPattern = pattern;
            mTextInfo.setText(R.string.msg_your_new_unlock_pattern);
            mBtnConfirm.setEnabled(true);
        } else {
            // mFirstPattern is kept, so the next drawing is checked against it again.
            mLockPatternView.setDisplayMode(DisplayMode.Wrong);
            mTextInfo.setText(R.string.msg_redraw_pattern_to_confirm);
            mLockPatternView.postDelayed(mLockPatternViewReloader, DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
        }
    }

    /**
     * Compare: checks the drawing against the stored pattern, as views/PatternLockView does.
     */
    private void doComparePattern(final List<Cell> pattern) {
        if (pattern == null)
            return;

        // Captured now because getActivity may return null once the task finishes.
        final Context context = getActivity();
        new LoadingDialog<Void, Void, Boolean>(context, false) {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread. With no stored pattern the result is false and counts
                // as a wrong try.
                char[] savedPattern = Settings.Security.getPattern(context);
                return savedPattern != null
                        && pattern.equals(mEncrypter.decrypt(context, savedPattern));
            }

            @Override
            protected void onPostExecute(Boolean isCorrect) {
                super.onPostExecute(isCorrect);
                LockScreenActivity activity = (LockScreenActivity) getActivity();
                // If the fragment was detached during the check, the result is dropped.
                if (activity == null)
                    return;

                if (isCorrect) {
                    // The drawn pattern, now known to be correct, is encrypted again and passed on
                    // with its cell count.
                    activity.finishWithResultOk(pattern.size(), mEncrypter.encrypt(activity, pattern));
                } else {
                    mRetryCount++;
                    // Example: with mMaxRetries 5, the fifth wrong try finishes with count 5 and
                    // RESULT_FAILED. Tries one to four show "wrong" and reset after the delay.
                    if (mRetryCount >= mMaxRetries) {
                        activity.finishWithNegativeResult(mRetryCount, RESULT_FAILED);
                    } else {
                        mLockPatternView.setDisplayMode(DisplayMode.Wrong);
                        mTextInfo.setText(R.string.msg_try_again);
                        mLockPatternView.postDelayed(mLockPatternViewReloader,
                                DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
                    }
                }
            }
        }.execute();
    }

    /**
     * The hint for the current step.
     */
    private int getInfoText() {
        // onPatternCleared uses this to restore the hint for the current mode and step.
        if (!mCreate)
            return R.string.msg_draw_pattern_to_unlock;
        return mFirstPattern == null ? R.string.msg_draw_an_unlock_pattern
                : R.string.msg_redraw_pattern_to_confirm;
    }

    /**
     * The {@link Runnable} for reloading {@link #mLockPatternView}.
     */
    private final Runnable mLockPatternViewReloader = new Runnable() {

        @Override
        public void run() {
            // Resets the view and then calls the cleared handler directly, which restores the hint
            // and the button state.
            mLockPatternView.clearPattern();
            mLockPatternViewListener.onPatternCleared();
        }
    };

    private final OnPatternListener mLockPatternViewListener = new OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Cancels a pending reset, which would otherwise clear the new drawing partway
            // through.
            mLockPatternView.removeCallbacks(mLockPatternViewReloader);
            mLockPatternView.setDisplayMode(DisplayMode.Correct);
            mTextInfo.setText(R.string.msg_release_finger_when_done);
            if (mCreate) {
                // A new drawing drops the pending one and disables confirm until it is accepted,
                // so confirm cannot store an older drawing.
                mPendingPattern = null;
                mBtnConfirm.setEnabled(false);
                // In the first step retry turns back into cancel; in the confirm step the button
                // text is left as it is.
                if (mFirstPattern == null)
                    mBtnCancel.setText(R.string.text_btn_cancel);
            }
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mLockPatternViewReloader);
            mLockPatternView.setDisplayMode(DisplayMode.Correct);
            mTextInfo.setText(getInfoText());
            if (mCreate) {
                mPendingPattern = null;
                mBtnConfirm.setEnabled(false);
            }
        }

        @Override
        public void onPatternCellAdded(List<Cell> pattern) {

        }

        @Override
        public void onPatternDetected(List<Cell> pattern) {
            // The only place a finished drawing enters either flow.
            if (mCreate)
                doCheckAndCreatePattern(pattern);
            else
                doComparePattern(pattern);
        }
    };

    /**
     * Create: "retry" drops the drawing just recorded; "cancel" leaves the screen.
     */
    private final View.OnClickListener mBtnCancelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Retry applies only in the first step with a drawing pending. In every other case the
            // screen finishes with RESULT_CANCELED.
            if (mFirstPattern == null && mPendingPattern != null) {
                mLockPatternView.clearPattern();
                mLockPatternViewListener.onPatternCleared();
                mBtnCancel.setText(R.string.text_btn_cancel);
            } else {
                ((LockScreenActivity) getActivity()).finishWithNegativeResult(mRetryCount,
                        Activity.RESULT_CANCELED);
            }
        }
    };

    /**
     * Create: "continue" keeps the first drawing and asks for it again; "confirm" stores it.
     */
    private final View.OnClickListener mBtnConfirmOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Confirm is disabled until a drawing is pending; this also guards against a click
            // before that.
            if (mPendingPattern == null)
                return;

            if (mFirstPattern == null) {
                // Set before the cleared handler runs, so getInfoText already gives the redraw
                // hint and mPendingPattern is nulled for the second drawing.
                mFirstPattern = mPendingPattern;
                mLockPatternView.clearPattern();
                mLockPatternViewListener.onPatternCleared();
                mBtnCancel.setText(R.string.text_btn_cancel);
                mBtnConfirm.setText(R.string.cmd_confirm);
            } else {
                // The second drawing equals the first here, so the first is encrypted and stored.
                // The same char array is also handed to the activity.
                char[] pattern = mEncrypter.encrypt(getActivity(), mFirstPattern);
                Settings.Security.setPattern(getActivity(), pattern);
                ((LockScreenActivity) getActivity()).finishWithResultOk(mFirstPattern.size(), pattern);
            }
        }
    };

    /**
     * Takes the hint colour from the theme package's resource of the same entry name; a missing
     * package or resource leaves the default colour.
     */
    private void initTheme() {
        // No theme package, or this app's own package, keeps the default colours.
        String pluginPackage = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("pluginPackage", null);
        if (pluginPackage == null || pluginPackage.equals(getActivity().getPackageName()))
            return;
        try {
            Resources res = getActivity().getPackageManager().getResourcesForApplication(pluginPackage);
            // The colour is looked up by this app's entry name. If the theme lacks it,
            // getIdentifier gives 0 and getColor throws Resources.NotFoundException, which is
            // caught.
            String name = getResources().getResourceEntryName(R.color.lock_pattern_heading_text_color);
            mTextInfo.setTextColor(res.getColor(res.getIdentifier(name, "color", pluginPackage)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
        }
    }
}
