/*
 * Loads the installed apps through LoadAppList and shows the progress in a pie view. When loading
 * ends, it shows the apps on a two-page pager: page 0 lists every app and page 1 lists the second
 * list the loader returns. onProgress passes each value to a Handler as a message. onLoadComplete
 * refills the two observable lists and only then gives the pager its adapter. The switch and the
 * pager mirror each other: flipping the switch selects page 1 or page 0, and selecting a page sets
 * the switch and tells that page it is shown.
 */
package com.zennolix.app.lock.bolo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.async.LoadAppList;
import com.zennolix.app.lock.bolo.binding.ArrayListObservable;
import com.zennolix.app.lock.bolo.model.AppItem;
import com.zennolix.app.lock.bolo.widget.MySwitch;
import com.zennolix.app.lock.bolo.widget.ProgressPieView;

import java.util.List;

public class AppLockFragment extends Fragment implements
        LoadAppList.IOnAppLoadListener {

    private MySwitch wSwitch;
    private ViewPager pager;
    private ProgressPieView pvProgress;
    private IPageOnHideShow pageShowListener;
    private IPageOnHideShow pageShowListenerSystem;

    /**
     * Refilled in onLoadComplete. Page 0 holds this same list object, and
     * AppListFagment.saveToPreference reads it to store the locked set.
     */
    public final ArrayListObservable<AppItem> applications = new
            ArrayListObservable<AppItem>(AppItem.class);

    public final ArrayListObservable<AppItem> systemApps = new
            ArrayListObservable<AppItem>(AppItem.class);


    /**
     * Moves the view update onto the handler's thread, whichever thread calls onProgress. A what
     * of 100 marks a progress message and arg1 carries the percent. Any exception is dropped, such
     * as getActivity() returning null after the fragment detaches.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 100) {
                try {
                    pvProgress.setProgress(msg.arg1);
                    pvProgress.setText(msg.arg1 + " % " + getActivity().getString(R.string.text_loaded));
                } catch (Exception e) {
                }
            }
        }


        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are not brought back: they hold the loaded lists, and onLoadComplete makes
        // them anew.
        super.onCreate(null);
    }

    public void onDestroyView() {
        // Paired with the LoadAppList.initLoading call in onCreateView.
        LoadAppList.destroy();
        super.onDestroyView();
    }

    ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rooView = inflater
                .inflate(R.layout.fragment_applock, container, false);
        wSwitch = (MySwitch) rooView.findViewById(R.id.slidingSwitch);
        pager = (ViewPager) rooView.findViewById(R.id.viewPager);
        pvProgress = (ProgressPieView) rooView.findViewById(R.id.pvProgress);
        // Hidden until onLoadComplete; the progress pie shows in the meantime.
        pager.setVisibility(View.INVISIBLE);

        LoadAppList.initLoading(getActivity(), this);


        wSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked selects page 1 and unchecked selects page 0.
                pager.setCurrentItem(isChecked ? 1 : 0);
            }
        });


        return rooView;
    }

    // IOnAppLoadListener ___________________
    @Override
    public void onLoadComplete(List<AppItem> apps, List<AppItem> filteredApps) {
        // The lists are cleared and refilled in place rather than replaced, since the fields are
        // final and the page fragments hold these very objects.
        applications.clear();
        this.systemApps.clear();

        applications.addAll(apps);
        this.systemApps.addAll(filteredApps);

        pager.setVisibility(View.VISIBLE);
        pvProgress.setVisibility(View.INVISIBLE);
        // The pager gets its adapter only here, after both lists are filled, so the pages are
        // first built over loaded data.
        pager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the switch in step when the user swipes: position 1 means checked.
                wSwitch.changeState(position == 1);
                if (position == 0 && pageShowListener != null)
                    pageShowListener.onPageShow(position);
                else if (position == 1 && pageShowListenerSystem != null)
                    pageShowListenerSystem.onPageShow(position);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        pager.setCurrentItem(0);
    }

    @Override
    public void onProgress(int progress) {
        // A value of 100 is not posted; when loading ends, onLoadComplete hides the pie instead.
        // For example, progress 42 sets the pie to 42, with the text "42 % " followed by the
        // text_loaded string.
        if (progress < 100) {
            Message message = new Message();
            message.what = 100;
            message.arg1 = progress;
            handler.sendMessage(message);
        }
    }


    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the page isn't already in the child fragment
         * manager. The listener fields are set here so that onPageSelected can reach the page
         * fragments.
         */
        @Override
        public Fragment getItem(int index) {
            Fragment frFagment = new Fragment();
            if (index == 0) {
                frFagment = AppListFagment.getInstance(applications, index);
                pageShowListener = (IPageOnHideShow) frFagment;
            } else {
                frFagment = AppListFagment.getInstance(systemApps, index);
                pageShowListenerSystem = (IPageOnHideShow) frFagment;
            }

            return frFagment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages: index 0 for all apps and index 1 for systemApps.
            return 2;
        }
    }

    public interface IPageOnHideShow {
        void onPageShow(int index);
    }
}
