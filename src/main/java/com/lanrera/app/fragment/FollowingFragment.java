/*
 * Hosts two swipeable tabs, People and Places, listing what one user follows, each page being a
 * fragment built for that user id. The pager uses the child fragment manager, with tab titles and
 * page positions fixed by MyPagerAdapter. A suggested-users button, which opens
 * SuggestedUsersFragment over this screen, is shown only on the People tab and only when the
 * signed-in user views their own list. The "followedPlace" preference is cleared on creation; when
 * it is set, the Places page's onResume is called on the next tab change, which clears the flag,
 * and on this fragment's onResume, which leaves it set. Each tab change also sends an analytics
 * event naming the tab.
 */
package com.lanrera.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.widget.CustomTextView;

/**
 * A Following tab {@link Fragment} subclass.
 * Use the {@link FollowingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FollowingFragment extends ParentFragment {

    private static final String ARG_PARAM1 = "param1";
    /**
     * Kept as a field so the page-change listener and onResume can reach the existing Places page.
     */
    MyPagerAdapter adapter;
    ImageView icon;
    private Long uId;

    ImageButton suggestedUsers;
    CustomTextView headerText;

    private Typeface tf;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FollowingFragment.
     */
    public static FollowingFragment newInstance(Long uId) {
        FollowingFragment fragment = new FollowingFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, uId);
        fragment.setArguments(args);
        return fragment;
    }

    public FollowingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the flag at creation means only place follows made after this point cause a
        // Places refresh.
        AppPreferences.setBoolPreference("followedPlace",false);

        // Font loaded from the app's assets, used in bold for the tab titles.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "futuralt_light.ttf");

        if (getArguments() != null) {
            uId = getArguments().getLong(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v=inflater.inflate(R.layout.fragment_following, container, false);
        headerText=(CustomTextView)v.findViewById(R.id.backToolbarText);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

        suggestedUsers = (ImageButton)v.findViewById(R.id.suggestedUsers);
        ImageButton backButton=(ImageButton)v.findViewById(R.id.backButton);
        icon=(ImageView)v.findViewById(R.id.toolbarIcon);

        icon.setImageDrawable(null);
        headerText.setText("Following");



        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabsFollowing);
        tabs.setTypeface(tf, Typeface.BOLD);
        // Converts 16 dp to pixels, adding 0.5 to round: density 2.0 gives 32.5, cast to 32;
        // density 1.5 gives 24.5, cast to 24.
        int dp16 = (int)((16 * dm.density) + 0.5);
        tabs.setTextSize(dp16);
        final ViewPager pager = (ViewPager) v.findViewById(R.id.pagerFollowing);
        tabs.setIndicatorHeight(8);
        adapter = new MyPagerAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);

        tabs.setViewPager(pager);
        // String.valueOf turns the id into text so it can match the stored login id, for example
        // 42 into "42"; a skipped login or another user's id hides the button.
        if (AppPreferences.getBoolPreference("skippedLogin") || !String.valueOf(uId).equals(AppPreferences.getPreference("login_uid"))) {
            suggestedUsers.setVisibility(View.GONE);
        }
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {

                // Position 1 is Places; the button belongs only to the People tab.
                if (position == 1){
                    suggestedUsers.setVisibility(View.GONE);

                    AnalyticsApplication analyticsApplication = new AnalyticsApplication();
                    Tracker mTracker = analyticsApplication.getDefaultTracker(getActivity().getApplication());
                    mTracker.setScreenName("FollowingFragment");
                    long startTime = System.currentTimeMillis();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Pages")
                            .setValue(System.currentTimeMillis() - startTime)
                            .setAction("Following Places Page Loading")
                            .setLabel("FollowingPlacesFragment")
                            .build());
                }
                else {
                    // Suggested users are offered only on the logged-in user's own list
                    if(!AppPreferences.getBoolPreference("skippedLogin") && String.valueOf(uId).equals(AppPreferences.getPreference("login_uid"))) {
                        suggestedUsers.setVisibility(View.VISIBLE);
                    }
                    AnalyticsApplication analyticsApplication = new AnalyticsApplication();
                    Tracker mTracker = analyticsApplication.getDefaultTracker(getActivity().getApplication());
                    mTracker.setScreenName("FollowingFragment");
                    long startTime = System.currentTimeMillis();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Pages")
                            .setValue(System.currentTimeMillis() - startTime)
                            .setAction("Following Users Page Loading")
                            .setLabel("FollowingUsersFragment")
                            .build());
                }
                // A pending place follow makes the shown Places page refresh on the next tab change,
                // and the flag is cleared afterwards.
                if(AppPreferences.getBoolPreference("followedPlace")){
                    // With FragmentStatePagerAdapter, instantiateItem returns the Places fragment
                    // the pager already holds, so its onResume reloads the visible page.
                    Fragment f=(Fragment) adapter.instantiateItem(pager, 1);
                    f.onResume();
                    AppPreferences.setBoolPreference("followedPlace",false);

                }

            }
        });
        suggestedUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The suggested-users screen replaces the root layout and goes on the back stack,
                // so the back button pops it and returns here.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_down_back, R.anim.slide_down_back, R.anim.slide_up_back).replace(R.id.followingRootLayout,
                        SuggestedUsersFragment.newInstance()).addToBackStack(null).commit();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(AppPreferences.getBoolPreference("followedPlace")){
            // The Places page the pager already shows, not a new one.
            Fragment f=(Fragment) adapter.instantiateItem((ViewGroup) getView().findViewById(R.id.pagerFollowing), 1);
            f.onResume();

        }
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Title order matches the positions handled in getItem: 0 is People, 1 is Places.
         */
        private final String[] TITLES = { "People", "Places" };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
        @Override
        public int getCount() {
            // Two pages, so getItem and getPageTitle only ever see positions 0 and 1.
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The default branch returns null; with two pages it is never reached.
            ParentFragment fragment;
            switch (position) {
                case 0:
                    fragment =  FollowingUsersFragment.newInstance(uId);
                    break;
                case 1:
                    fragment = FollowingPlacesFragment.newInstance(uId);
                    break;
                default:
                    fragment = null;
            }
            return fragment;
        }


    }



}
