/*
 * Runs a two-tab search screen, dishes and places, fed by a query from the launching intent, the
 * search box, or a tapped popular term. Every search stores the query in the static searchString
 * and in the shared args bundle, then installs a fresh MyPagerAdapter on the pager. That adapter's
 * getItem copies searchString into args and passes the bundle to the fragment factory, so each
 * fragment receives the query when it is created. A popular-searches panel appears while text
 * changes on the dishes tab, and disappears when a search runs or back is pressed.
 */
package com.lanrera.app.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrera.app.R;
import com.lanrera.app.fragment.SearchDishesFragment;
import com.lanrera.app.fragment.SearchPlacesFragment;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomEditText;
import com.lanrera.app.widget.CustomTextView;

public class SearchResultsActivity extends ActionBarActivity implements SearchDishesFragment.OnFragmentInteractionListener, SearchView.OnSuggestionListener {

    CustomEditText searchView;
    ImageButton backButton;
    ImageView searchImg;
    PagerSlidingTabStrip tabs;
    Typeface tf;
    CustomTextView showText;
    private RelativeLayout showLayout;
    private LinearLayout searchPagePopular;
    /**
     * Static, so the query outlives this instance; MyPagerAdapter.getItem reads it when building
     * each fragment.
     */
    public static String searchString = null;
    /**
     * Starts as "" so the contentEquals check further down never sees null; it is replaced only
     * when the intent carries a query.
     */
    public static String searchItem = "";
    /**
     * A single bundle is shared by every fragment this activity creates; each search and each
     * getItem call overwrites its "param1" entry.
     */
    Bundle args;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Sets the screen name and sends a page-loading event before the layout is inflated; its
        // value is the time elapsed between setting beginTime and building the event.
        AnalyticsApplication app = new AnalyticsApplication();
        long beginTime = 0L;
        Tracker mTracker = app.getDefaultTracker(getApplication());
        mTracker.setScreenName("SearchResultsActivity");

        beginTime = System.currentTimeMillis();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Pages")
                .setValue(System.currentTimeMillis() - beginTime)
                .setAction("Search Page Loading")
                .setLabel("SearchResultsActivity")
                .build()
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        tf = Typeface.createFromAsset(this.getAssets(), "futuralt_light.ttf");


        int item = 0;
        // Tab to open first, taken from the "currentItem" extra; it defaults to 0, the dishes tab.
        item = getIntent().getIntExtra("currentItem",item);



        args = new Bundle();

        // The intent query is trimmed, so "  pizza " becomes "pizza", and copied into both statics
        // so the adapter and the search box see the same text.
        if( getIntent().getExtras().getString("searchString") != null){
            searchItem = getIntent().getExtras().getString("searchString").trim();
            searchString = searchItem;
        }
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabsTitleSearchResults);
        showText = (CustomTextView) this.findViewById(R.id.showResults);
        backButton = (ImageButton)this.findViewById(R.id.backButtonSearch);
        searchImg = (ImageView) this.findViewById(R.id.searchImg);

        searchPagePopular = (LinearLayout) findViewById(R.id.searchPagePopular);
        CustomTextView searches_one = (CustomTextView) this.findViewById(R.id.searches_one);
        CustomTextView searches_two = (CustomTextView) this.findViewById(R.id.searches_two);
        CustomTextView searches_three = (CustomTextView) this.findViewById(R.id.searches_three);
        CustomTextView searches_four = (CustomTextView) this.findViewById(R.id.searches_four);
        CustomTextView searches_five = (CustomTextView) this.findViewById(R.id.searches_five);
        CustomTextView searches_six = (CustomTextView) this.findViewById(R.id.searches_six);

        // Each popular term hides the panel and runs the one-argument search, which opens the tab
        // named by the intent extra, not the tab currently shown.
        searches_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPagePopular.setVisibility(View.GONE);
                search("pizza");
            }
        });
        searches_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPagePopular.setVisibility(View.GONE);
                search("noodles");
            }
        });
        searches_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPagePopular.setVisibility(View.GONE);
                search("Chocolate");
            }
        });
        searches_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPagePopular.setVisibility(View.GONE);
                search("burger");
            }
        });
        searches_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPagePopular.setVisibility(View.GONE);
                search("biryani");
            }
        });
        searches_six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPagePopular.setVisibility(View.GONE);
                search("Chicken");
            }
        });


        showLayout = (RelativeLayout) findViewById(R.id.showLayout);
        tabs.setIndicatorColor(getResources().getColor(R.color.theme_color));

        final DisplayMetrics dm = getResources().getDisplayMetrics();

        tabs.setIndicatorHeight(8);
        tabs.setTypeface(tf, Typeface.BOLD);

        // Converts 16 dp to pixels with rounding: at density 1.5, 16*1.5+0.5 = 24.5, which the
        // cast truncates to 24.
        int size = (int) (16 * dm.density + 0.5f);
        tabs.setTextSize(size);
        final ViewPager pager = (ViewPager) findViewById(R.id.pagerSearchResults);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The starting page is chosen before the strip is bound, so the strip opens on the
        // requested tab.
        pager.setCurrentItem(item);


        tabs.setViewPager(pager);


        // Hides the soft keyboard only if some view already has focus; with no focused view there
        // is no window token to pass.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        /**
         * Show headings according to the page
         */

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The heading follows the tab order in TITLES: position 0 is dishes, and any other
            // position is places.
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    showText.setText(getResources().getString(R.string.dishes_everywhere));
                } else {
                    showText.setText(getResources().getString(R.string.places_everywhere));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }


        });

        // Sets the first heading here, since the heading otherwise changes only when the page
        // listener reports a selection.
        if (pager.getCurrentItem() == 0) {
            showText.setText(getResources().getString(R.string.dishes_everywhere));
        } else {
            showText.setText(getResources().getString(R.string.places_everywhere));
        }


        searchView = (CustomEditText) findViewById(R.id.search_action);


        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action triggers a search, and it keeps the current
                // tab. Returning false lets the editor go on with its default handling of the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchPagePopular.setVisibility(View.GONE);
                    // matches("") is true only for empty text, so a blank box hides the panel but
                    // runs no search; spaces alone still run one.
                    if (!searchView.getText().toString().matches("")) {
                        int item = pager.getCurrentItem();
                        search(searchView.getText().toString(), item);
                    }
                }
                return false;
            }

        });


        // Does the same as the keyboard search action, but first hides the keyboard, since a tap
        // on the icon does not close it.
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                searchPagePopular.setVisibility(View.GONE);
                if (!searchView.getText().toString().matches("")) {
                    int item = pager.getCurrentItem();
                    search(searchView.getText().toString(), item);
                }
            }
        });

        searchView.setText(searchItem);
        // Puts the cursor after the prefilled query so further typing appends to it.
        if(searchItem != null){
            searchView.setSelection(searchItem.length());
        }
        searchView.setTypeface(tf);
        searchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // A query supplied by the intent is run at once, so results appear on opening without any
        // input.
        if (!searchItem.contentEquals("")) {
            searchString = searchView.getText().toString();
            search(searchView.getText().toString());

        }
        // Both callbacks show the popular panel while editing on the dishes tab (index 0) and hide
        // it on the places tab.
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (pager.getCurrentItem() == 0) {
                    searchPagePopular.setVisibility(View.VISIBLE);
                } else {
                    searchPagePopular.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (pager.getCurrentItem() == 0) {
                    searchPagePopular.setVisibility(View.VISIBLE);
                } else {
                    searchPagePopular.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Only warns with a toast; the screen still loads when no network reports connected.
        if (!isInternetOn()) {
            Utils.showShortLengthToast(getBaseContext(), getString(R.string.network_error));
        }
    }
    /**
     * Serves two pages whose titles come from TITLES, so getCount is 2 and valid positions are 0
     * and 1.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = {"Dishes", "Places"};
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }
        @Override
        public Fragment getItem(int position) {
            // A position outside 0 and 1 falls through the switch and returns null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Both cases refresh "param1" from searchString just before building the
                    // fragment, so each new fragment gets the latest query.
                    args.putString("param1", searchString);
                    fragment = SearchDishesFragment.newInstance(args);
                    break;
                case 1:
                    args.putString("param1", searchString);
                    fragment = SearchPlacesFragment.newInstance(args);
                    break;
            }
            return fragment;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Not used
     */
    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    /**
     * Not used
     */
    @Override
    public boolean onSuggestionClick(int position) {
        return false;
    }

    /**
     * Shows the tabs and heading, records the query, then replaces the pager's adapter so the
     * fragments are built again with the new "param1". The tab comes from the intent's
     * "currentItem" extra: a launch with 1 brings each later popular-term search back to places.
     */
    public void search(String query) {
        tabs.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.VISIBLE);
        searchString = query;
        args.putString("param1", query);
        int item = 0;
        item = getIntent().getIntExtra("currentItem",item);
        ViewPager pager = (ViewPager) findViewById(R.id.pagerSearchResults);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(item);

        tabs.setViewPager(pager);
    }

    /**
     * Like search(query), but opens the tab the caller passes; the search box passes the page
     * currently shown.
     */
    public void search(String query, int item) {
        tabs.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.VISIBLE);
        searchString = query;
        args.putString("param1", query);
        ViewPager pager = (ViewPager) findViewById(R.id.pagerSearchResults);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(item);

        tabs.setViewPager(pager);
    }

    @Override
    public void onBackPressed() {

        // The first back press closes the popular panel while it is visible; the next one finishes
        // the activity.
        if(searchPagePopular.getVisibility() == View.VISIBLE){
            searchPagePopular.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Returns true only when the mobile network, if the device reports one, or the wifi network is
     * CONNECTED. The else-if branch returns false like the final line, so every other state,
     * CONNECTING included, gives false, as does a null ConnectivityManager.
     */
    public final boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        ConnectivityManager connec =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (connec != null &&
                ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ==
                        android.net.NetworkInfo.State.CONNECTED ) ||
                (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==
                        android.net.NetworkInfo.State.CONNECTED))) {
            // Network-Available
            return true;
        } else if (
                connec != null &&
                        ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ==
                                android.net.NetworkInfo.State.DISCONNECTED) ||
                                (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==
                                        android.net.NetworkInfo.State.DISCONNECTED))) {
            // Not connected
            return false;
        }
        // Reached when the manager is null or neither network is CONNECTED or DISCONNECTED.
        return false;
    }


}
