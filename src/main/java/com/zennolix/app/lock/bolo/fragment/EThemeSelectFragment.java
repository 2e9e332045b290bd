/*
 * Shows installed themes as a swipeable pager of large previews with a page indicator. The theme
 * list and the starting page arrive in the arguments. The buttons apply the shown theme, share it,
 * rate it or uninstall it, all keyed on selectedPage. Applying stores the theme's package under
 * "pluginPackage", refreshes the ThemesFragment tagged "externalThemes", shows a tick toast and
 * goes back after two seconds. Between onStart and onStop a receiver listens for
 * "APP_PACKAGE_REMOVED", and if the removed package is in the list, it swaps this screen for a new
 * ThemesFragment. Each page is a PlaceholderFragment that reads pNames and imageLoader from this
 * fragment.
 */
package com.zennolix.app.lock.bolo.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.adsManager.AdvManager;
import com.zennolix.app.lock.bolo.lazyloader.ThemeImageLoader;
import com.zennolix.app.lock.bolo.model.ThemeItem;
import com.zennolix.app.lock.bolo.services.ScreenRecieverService;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.zennolix.app.lock.bolo.vault.widget.PointerPopupWindow;
import com.zennolix.app.lock.bolo.widget.CircleButton;
import com.zennolix.app.lock.bolo.widget.CirclePageIndicator;
import com.zennolix.app.lock.bolo.widget.TickDrawable;

import java.util.ArrayList;
import java.util.List;

public class EThemeSelectFragment extends Fragment {

    private ViewPager mPager;
    private CirclePageIndicator indicator;
    private PageAdapter mAdapter;
    private Toast toast;
    /**
     * Index of the shown theme in pNames. The buttons read it, so it must stay within 0 to
     * pNames.size() - 1.
     */
    private int selectedPage;
    private View vUnInstall;
    /**
     * Starts empty and is replaced in onCreate by the list from the arguments.
     */
    private List<ThemeItem> pNames = new ArrayList<ThemeItem>();
    private TextView tvTitle;
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // "APP_PACKAGE_REMOVED" is an action string of this app, registered in onStart,
                // with the package name in the "pname" extra.
                if (intent.getAction().equals("APP_PACKAGE_REMOVED")) {
                    if (intent.getExtras() != null) {
                        String pckg = intent.getExtras().getString("pname");
                        if (pckg != null)
                            for (ThemeItem name : pNames) {
                                // Only removals of a listed theme matter. After the first match
                                // this screen is replaced, so the loop stops.
                                if (name._appPackage.equals(pckg)) {
                                    MainActivity activity = (MainActivity) getActivity();
                                    activity.showTitle();
                                    // commitAllowingStateLoss lets the replace go through even
                                    // when the activity has already saved its state, where commit
                                    // would throw.
                                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new ThemesFragment(), "externalThemes").commitAllowingStateLoss();
                                    break;
                                }

                            }
                    }


                }
            } catch (Exception e) {
            }

        }
    };
    private ThemeImageLoader imageLoader;
    /**
     * Default shared preferences; save() writes the chosen theme's package here.
     */
    private SharedPreferences preferences;

    /**
     * The list and page go in the arguments, so a fragment the framework recreates has them too.
     */
    public static EThemeSelectFragment getInstance(List<ThemeItem> list, int selectedPage) {
        EThemeSelectFragment fragment = new EThemeSelectFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because a Bundle needs a Serializable value, so ThemeItem must
        // be Serializable too. The copy also keeps later changes to the caller's list out.
        args.putSerializable("pNames", new ArrayList<ThemeItem>(list));
        args.putInt("selectedPage", selectedPage);
        fragment.setArguments(args);

        return fragment;
    }

    public EThemeSelectFragment() {
        // Empty constructor required for fragment subclasses
    }

    ;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast relies on getInstance having stored an ArrayList of ThemeItem under
        // "pNames".
        pNames = (List<ThemeItem>) getArguments().getSerializable("pNames");
        selectedPage = getArguments().getInt("selectedPage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_etheme_views,
                container, false);
        MainActivity activity = (MainActivity) getActivity();
        // The title is hidden while this screen shows; the receiver calls showTitle before it
        // swaps in ThemesFragment.
        activity.hideTitle();
        this.imageLoader = new ThemeImageLoader(getActivity(), R.drawable.theme_bg);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        initView(rootView);

        return rootView;
    }

    ;

    private PointerPopupWindow create() {
        // Builds the tip that showAsPointer attaches to the add-theme image in initView.
        PointerPopupWindow p = new PointerPopupWindow(getActivity(), 170);


        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setText("Get more themes free");
        textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
        textView.setTextColor(Color.parseColor("#f5f5f5"));
        textView.setPadding(5, 5, 5, 5);
        p.setContentView(textView);
        p.setAlignMode(PointerPopupWindow.AlignMode.DEFAULT);
        p.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v_top_tip_bg));
        p.setPointerImageRes(R.drawable.v_ic_popup_pointer1);


        return p;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            IntentFilter in = new IntentFilter();
            in.addAction("APP_PACKAGE_REMOVED");
            // From API 33, a receiver registered at runtime must state whether it is exported.
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Older versions instead
            // require senders to hold ScreenRecieverService.BROADCAST_PERMISSION.
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(receiver, in, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(receiver, in, ScreenRecieverService.BROADCAST_PERMISSION, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        try {
            // Registered again in onStart. unregisterReceiver throws if the receiver is not
            // registered; that case is ignored.
            getActivity().unregisterReceiver(receiver);

        } catch (Exception e) {
        }

        super.onStop();
    }

    /**
     * ACTION_DELETE with a "package:" URI opens the system uninstall prompt for that package. A
     * failure to start it is dropped.
     */
    private void unInstall(String pName) {
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + pName));
            startActivity(intent);
        } catch (Exception e) {
        }

    }

    private void initView(View v) {
        indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        mAdapter = new PageAdapter(getChildFragmentManager());
        mPager = (ViewPager) v.findViewById(R.id.viewPager);
        tvTitle = (TextView) v.findViewById(R.id.textThemeName);
        vUnInstall = v.findViewById(R.id.cancel);


        mPager.setAdapter(mAdapter);
        try {
            // The transformer is made by reflection from its class. The true argument draws pages
            // in reverse order, as depth effects need.
            mPager.setPageTransformer(true, new TransformerItem(DepthPageTransformer.class).clazz.newInstance());
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }

        v.findViewById(R.id.imgAddTheme).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AdvManager.showMoreOurApps();
            }
        });
        // Throws if selectedPage is outside pNames, so getInstance must get a valid index into a
        // non-empty list.
        tvTitle.setText(pNames.get(selectedPage)._appName);

        // The theme whose package is this app itself is the built-in one. It can't be uninstalled,
        // so the uninstall button is disabled and greyed.
        if (pNames.get(selectedPage)._appPackage.equals(getActivity().getPackageName())) {
            vUnInstall.setEnabled(false);
            if (vUnInstall instanceof CircleButton)
                ((CircleButton) vUnInstall).setColor(Color.GRAY);

        } else {
            vUnInstall.setEnabled(true);
            ((CircleButton) vUnInstall).setColor(Color.parseColor("#f7420d"));
        }

        // The indicator is bound to the pager, and page changes below are observed through the
        // indicator's listener.
        indicator.setViewPager(mPager);
        create().showAsPointer(v.findViewById(R.id.imgAddTheme));
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // selectedPage follows every page change, so the buttons act on the theme in view.
                // The title and uninstall state are redone here by the same rule as in the setup
                // above.
                selectedPage = position;
                tvTitle.setText(pNames.get(position)._appName);
                if (pNames.get(selectedPage)._appPackage.equals(getActivity().getPackageName())) {
                    vUnInstall.setEnabled(false);
                    if (vUnInstall instanceof CircleButton)
                        ((CircleButton) vUnInstall).setColor(Color.GRAY);
                } else {
                    vUnInstall.setEnabled(true);
                    ((CircleButton) vUnInstall).setColor(Color.parseColor("#f7420d"));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        v.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDone(v);
            }
        });
        v.findViewById(R.id.shareTheme).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pName = pNames.get(selectedPage)._appPackage;
                if (pName.equals(getActivity().getPackageName())) {
                    // Sharing the built-in theme shares the app itself; any other theme shares its
                    // own theme app.
                    AdvManager.shareApps();
                } else {
                    AdvManager.shareThemeApps(pNames.get(selectedPage));
                }
            }
        });


        v.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pName = pNames.get(selectedPage)._appPackage;
                if (pName.equals(getActivity().getPackageName())) {
                    // Rating goes to the app itself for the built-in theme, and to the theme's
                    // package otherwise.
                    AdvManager.rateUs();
                } else {
                    AdvManager.rateTheme(pNames.get(selectedPage)._appPackage);
                }


            }
        });


        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pName = pNames.get(selectedPage)._appPackage;
                // The uninstall action does nothing for the built-in theme, matching the disabled
                // button.
                if (!pName.equals(getActivity().getPackageName())) {
                    unInstall(pNames.get(selectedPage)._appPackage);
                }
            }
        });
        // initToast builds the toast that save() shows, so it must run before done can be
        // pressed.
        initToast();
        // Opens on the page passed to getInstance; the title and button state were set for that
        // page above.
        mPager.setCurrentItem(selectedPage);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void save() {
        // commit writes synchronously, so the new "pluginPackage" is stored before
        // ThemesFragment.refresh runs below.
        preferences.edit().putString("pluginPackage", pNames.get(selectedPage)._appPackage).commit();
        try {
            // If no fragment has the tag "externalThemes", this is null and the resulting
            // exception is caught, so the refresh is skipped.
            ThemesFragment fragment = (ThemesFragment) getActivity().getSupportFragmentManager().findFragmentByTag("externalThemes");
            fragment.refresh();
        } catch (Exception e) {
        }


        toast.show();
        // Waits 2000 ms so the toast can be seen before going back. A finishing activity is
        // skipped, and any exception, such as a null activity after detach, is dropped.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!getActivity().isFinishing()) {
                        ((MainActivity) getActivity()).onBackPressed();
                    }
                } catch (Exception e) {
                }

            }
        }, 2000);

    }

    public void onDone(View v) {
        save();
    }

    ;

    public void onCancel(View v) {
        ((MainActivity) getActivity()).onBackPressed();
    }

    ;

    @SuppressLint("NewApi")
    private void initToast() {

        toast = new Toast(getActivity());
        // The LinearLayout serves only to give the inflated view layout parameters; attachToRoot
        // is false, so the view is not added to it.
        View v = getActivity().getLayoutInflater().inflate(R.layout.toast, new LinearLayout(getActivity()), false);
        View view = v.findViewById(R.id.view);
        TickDrawable tickPlusDrawable = new TickDrawable(
                getResources().getDimensionPixelSize(R.dimen.stroke_width),
                Color.parseColor("#64ae00"), Color.WHITE);
        // setBackground only exists from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(tickPlusDrawable);
        } else {
            view.setBackground(tickPlusDrawable);
        }
        toast.setView(v);

        toast.setGravity(Gravity.CENTER, 0, 0);

    }


    /**
     * The state adapter keeps only page state for pages out of view, which suits a list as long as
     * the theme list. Each page gets its position in the arguments, so a page the framework
     * recreates still knows its position.
     */
    private final class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt(PlaceholderFragment.EXTRA_POSITION, position);
            PlaceholderFragment fragment = new PlaceholderFragment();
            fragment.setArguments(bundle);
            return fragment;


        }

        @Override
        public int getCount() {
            // One page per theme; an empty list gives no pages.
            return pNames.size();
        }

    }


    private static final class TransformerItem {

        final Class<? extends ViewPager.PageTransformer> clazz;
        final String title;

        public TransformerItem(Class<? extends ViewPager.PageTransformer> clazz) {
            this.clazz = clazz;
            // Keeps the transformer's simple class name as its toString text.
            title = clazz.getSimpleName();
        }

        @Override
        public String toString() {

            return title;
        }

    }

    /**
     * Public and static, as the fragment manager requires; it reads pNames and imageLoader of the
     * EThemeSelectFragment whose child it is.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Private, but reachable from the enclosing class's PageAdapter, since nested classes
         * share private access.
         */
        private static final String EXTRA_POSITION = "EXTRA_POSITION";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // The position indexes the parent's pNames, so the parent must still hold the list the
            // adapter counted.
            int position = getArguments().getInt(EXTRA_POSITION);
            EThemeSelectFragment parent = (EThemeSelectFragment) getParentFragment();
            ImageView img = new ImageView(getActivity());
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image key is "large_theme:" followed by the theme's package name; the parent's
            // loader fills the image view.
            parent.imageLoader.DisplayImage("large_theme:" + parent.pNames.get(position)._appPackage, img);
            return img;


        }

    }


}
