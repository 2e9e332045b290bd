/*
 * Lets the user page through seven built-in lock-screen backgrounds and save one as the "bg"
 * preference. A ViewPager shows one PlaceholderFragment per entry of bgs, Next/Prev buttons move
 * it with wrap-around, and the page indicator's listener keeps selectedPage in step with the
 * visible page. Done writes bgs[selectedPage], shows a tick toast and closes the screen two
 * seconds later through the activity's back handling, while Cancel closes it at once without
 * saving.
 */
package com.zennolix.app.lock.bolo.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.zennolix.app.lock.bolo.widget.CirclePageIndicator;
import com.zennolix.app.lock.bolo.widget.TickDrawable;

public class ThemeSelectFragment extends Fragment {

    /**
     * Shared by the adapter, the preview pages and save(): the page index is the array index, so
     * the page count and the saved value both come from here.
     */
    private static int[] bgs = new int[]{R.drawable.lock_bg_1, R.drawable.lock_bg_2, R.drawable.lock_bg_3,
            R.drawable.lock_bg_4, R.drawable.lock_bg_5, R.drawable.lock_bg_6, R.drawable.lock_bg_7};
    private PageAdapter mAdapter;
    private ViewPager mPager;

    private CirclePageIndicator indicator;

    private SharedPreferences preferences;
    /**
     * Index into bgs of the page last reported as selected; it starts at 0 so Done without any
     * swipe saves the first background.
     */
    private int selectedPage;

    private Toast toast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme_select, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        initView(rootView);
        return rootView;
    }

    private void initView(View v) {
        selectedPage = 0;

        indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        mAdapter = new PageAdapter(getChildFragmentManager());

        mPager = (ViewPager) v.findViewById(R.id.viewPager);
        mPager.setAdapter(mAdapter);
        // The transformer is created by reflection through its class object; if that fails, the
        // error is only printed and the pager keeps its default page animation.
        try {
            mPager.setPageTransformer(true, new TransformerItem(AccordionTransformer.class).clazz.newInstance());
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }

        v.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = mPager.getCurrentItem();
                index++;
                // Wraps forward: on the last of the seven pages (index 6) the increment gives 7,
                // which equals getCount(), so the pager jumps back to page 0.
                if (index >= mAdapter.getCount()) {
                    index = 0;
                }
                mPager.setCurrentItem(index, true);
            }
        });

        v.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = mPager.getCurrentItem();
                index--;
                // Wraps backward: on page 0 the decrement gives -1, so the pager goes to
                // getCount() - 1, the last page.
                if (index < 0) {
                    index = mAdapter.getCount() - 1;
                }

                mPager.setCurrentItem(index, true);
            }
        });

        indicator.setViewPager(mPager);

        // The indicator is bound to the pager first, and this listener records each newly selected
        // position so save() writes the background currently on screen.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        v.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDone(view);
            }
        });

        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel(view);
            }
        });

        // The toast is built once here so save() only has to show it.
        initToast();
        indicator.setCurrentItem(0);

        MainActivity.showMessage(R.string.msg_info_swipe_theme, Style.INFO);
    }

    /**
     * commit() writes the preference synchronously before the toast shows. The Handler is created
     * on the thread running the Done click, so the close runs there too. After 2000 ms the
     * activity may be gone or finishing, so it is checked first and any exception from the close
     * is swallowed.
     */
    private void save() {
        preferences.edit().putInt("bg", bgs[selectedPage]).commit();
        toast.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ((MainActivity) getActivity()).onBackPressed();
                    }
                } catch (Exception e) {
                }
            }
        }, 2000);
    }

    /**
     * If showMessage throws, save() is skipped and nothing is stored, since both share one try
     * block whose exceptions are ignored.
     */
    public void onDone(View v) {
        try {
            MainActivity.showMessage(R.string.msg_confirm_save_successfully, Style.CONFIRM);
            save();
        } catch (Exception e) {
            // ignore.
        }
    }

    /**
     * Leaves without writing anything, so the stored background stays as it was.
     */
    public void onCancel(View v) {
        ((MainActivity) getActivity()).onBackPressed();
    }

    /**
     * Creates a fresh preview page for each position on request; the state-saving base class may
     * destroy pages that are off screen and recreate them through getItem.
     */
    private static final class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // The position travels in the arguments bundle so a recreated page can still find its
            // background.
            bundle.putInt(PlaceholderFragment.EXTRA_POSITION, position);
            PlaceholderFragment fragment = new PlaceholderFragment();

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return bgs.length;
        }
    }

    /**
     * Must stay public and static with a no-argument constructor so the framework can recreate it;
     * it reads only its position argument and shows bgs[position] on the sample lock view.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String EXTRA_POSITION = "EXTRA_POSITION";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int position = getArguments().getInt(EXTRA_POSITION);
            View v = inflater.inflate(R.layout.fragment_lock_sample, container, false);
            v.findViewById(R.id.lock).setBackgroundResource(bgs[position]);
            return v;
        }
    }

    /**
     * Pairs a transformer class with its simple class name, which toString returns.
     */
    private static final class TransformerItem {
        final Class<? extends ViewPager.PageTransformer> clazz;
        final String title;

        public TransformerItem(Class<? extends ViewPager.PageTransformer> clazz) {
            this.clazz = clazz;
            title = clazz.getSimpleName();
        }

        @Override
        public String toString() {
            return title;
        }
    }

    private void initToast() {

        toast = new Toast(getActivity());
        // A throwaway LinearLayout is passed as the parent only so the layout's own parameters are
        // resolved; attachToRoot is false, so the view stays unattached until setView.
        View v = getActivity().getLayoutInflater().inflate(R.layout.toast, new LinearLayout(getActivity()), false);

        View view = v.findViewById(R.id.view);

        TickDrawable tickPlusDrawable = new TickDrawable(getResources().getDimensionPixelSize(R.dimen.stroke_width),
                Color.parseColor("#64ae00"), Color.WHITE);

        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(tickPlusDrawable);
        } else {
            view.setBackground(tickPlusDrawable);
        }

        toast.setView(v);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }
}
