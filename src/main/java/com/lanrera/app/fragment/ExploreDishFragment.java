/*
 * Shows a staggered grid of dish posts around a chosen location. The user can search dishes by
 * name, switch between the full and the featured feed, and sort by recency or distance. Feed pages
 * come from ExploreDishAsyncTask, which appends to the static exploreDishPlacesList that the
 * static adapter renders; ExploreSearchFoodAsyncTask replaces that list with one result set. The
 * isInsearch, queryType and offset fields decide what refresh, sorting, scrolling and returning to
 * the screen reload. Other screens signal through preferences read in onResume, and onCreate must
 * build the list and adapter before onCreateView binds the grid.
 */
package com.lanrera.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.etsy.android.grid.StaggeredGridView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.activity.ProfileActivity;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.adapter.ExploreScreenDishListAdapter;
import com.lanrera.app.dto.ExploreAdvanceSearchDTO;
import com.lanrera.app.dto.ExploreDishDTO;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.SharedDishPlacesList;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomEditText;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson's annotation tells its mapper to skip JSON fields with no matching property. The class
 * implements SwipeRefreshLayout.OnRefreshListener and registers itself in onViewCreated, so a pull
 * on the layout calls onRefresh.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExploreDishFragment extends ParentLocationFragment implements SwipeRefreshLayout.OnRefreshListener {

    View footerView;

    boolean searchFlag;
    /**
     * Holds the "searchKeyword" argument read in onCreateView; setUserVisibleHint sends it as the
     * "query" value of the analytics event.
     */
    String keyWord = null;
    /**
     * Static so that the static notifyAdapterChanged can reach it from outside an instance;
     * onDestroy sets it to null, which is why that method checks for null.
     */
    public static ExploreScreenDishListAdapter dishFragmentAdapter;
    public static Context mContext;
    private ImageView featuredAndroid;
    public static HashMap<Integer, Bitmap> hm;

    ImageView arrow_up, testImage;

    /**
     * Lives in the empty-state view; it is shown when a search returns nothing, and tapping it
     * leaves search mode and reloads the full feed.
     */
    private CustomTextView cancelMessage;
    public static byte[] byteArray;

    public static Bitmap bmp;
    /**
     * The one list behind the grid: the adapter gets this same reference in onCreate, so clearing
     * or adding here followed by notifyDataSetChanged updates the grid. Card view ids are read as
     * positions in it, and onDestroy nulls it, hence the null checks before clears.
     */
    public static ArrayList<DishPlaces> exploreDishPlacesList;
    CustomEditText searchDish;
    LinearLayout searchesScrollView;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Item offset of the next feed page sent to the server; onScroll adds 70 per page and
     * resetOffset sets it back to 0 before every fresh load.
     */
    private int offset = 0;
    /**
     * Trimmed keyword of the latest search request; the sort listener passes it back to
     * callSearchApi to repeat the search with the new order. Starts as an empty string, not null.
     */
    String searchString = "";
    private CustomTextView errorText;
    /**
     * Set true only when callSearchApi actually sends a search (location set, trimmed keyword
     * non-empty). While true, onRefresh, the sort listener and onResume repeat the search instead
     * of loading the feed, and onScroll does no paging.
     */
    private boolean isInsearch = false;
    String query = null;
    /**
     * Gate for scroll paging: 0 until the first feed response arrives, set to 1 by each response
     * in onPostExecute and back to 0 when a page comes back empty.
     */
    int offsetBool = 0;
    /**
     * The most recent feed task, kept so that a newer feed load, a search or onDestroy can cancel
     * it.
     */
    private ExploreDishAsyncTask exploreDishAsyncTask;
    /**
     * True from the start of a feed load until its onPostExecute; onScroll checks it so that one
     * page request is in flight at a time.
     */
    private boolean queryAsyncOnprogress;
    /**
     * Either "ALL" or "featured"; sent to the server as queryType, and only "ALL" lets onScroll
     * page further.
     */
    public static String queryType;
    private ImageView cancelDishSearch;
    private Dialog filterDialog;
    private StaggeredGridView gridView;
    ProgressWheel progress;
    private CustomTextView bangaloreLocation;
    private CustomTextView delhiLocation;
    private CustomTextView chennaiLocation;
    private CustomTextView mumbaiLocation;
    private CustomTextView puneLocation;
    private CustomTextView hyderabadLocation;
    private CustomTextView goaLocation;
    private RelativeLayout locationList;

    private boolean isFirst = false;
    private static final int IO_BUFFER_SIZE = 1024 * 4;

    /**
     * This is the onClick listener to handle clicking on the User Info of the dish card view
     */
    private View.OnClickListener userInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The clicked view's id is read as a position in exploreDishPlacesList, so whatever
            // sets these ids must use list positions.
            int index = v.getId();
            DishPlaces dishPlacesTmp = exploreDishPlacesList.get(index);
            Intent profileActivityIntent = new Intent(getActivity(), ProfileActivity.class);
            profileActivityIntent.putExtra(getString(R.string.args_user_uid), dishPlacesTmp.getUser().getUid());
            profileActivityIntent.putExtra("image", dishPlacesTmp.getUser().getUserImages("s"));
            startActivity(profileActivityIntent);

        }
    };
    /**
     * This is the onClick listener to handle clicking on the each explore dish card item
     */
    View.OnClickListener viewPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses a live connectivity check rather than the stored "network_status" preference
            // that the load methods read.
            if (isInternetOn()) {
                callViewPostFragment(v, false);
            } else {
                Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
            }
        }
    };


    /**
     * The bundle may carry "searchKeyword", which onCreateView reads; any bundle, even null, is
     * passed straight to setArguments.
     */
    public static ExploreDishFragment newInstance(Bundle bundle) {
        ExploreDishFragment exploreDishFragment = new ExploreDishFragment();
        exploreDishFragment.setArguments(bundle);
        return exploreDishFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the list is created before the adapter because the adapter is handed
        // this reference and renders whatever is later added to it.
        super.onCreate(savedInstanceState);
        AnalyticsApplication application = new AnalyticsApplication();
        hm = new HashMap<>();

        // callDishGrid and callSearchApi compare against this stored value instead of asking
        // again, so they see the status as it was stored.
        AppPreferences.setIntPreference("network_status", NetworkUtil.getConnectivityStatus(getActivity()));
        exploreDishPlacesList = new ArrayList<>();
        mContext = getActivity();
        // Starting as "ALL" means the first load is the full feed with scroll paging enabled.
        queryType = "ALL";

        // The adapter receives the current latitude and longitude as double values at this moment,
        // so they reflect the location when the fragment was created.
        dishFragmentAdapter = new ExploreScreenDishListAdapter(getActivity(), R.layout.explore_screen_dish_list_odd_item, R.layout.explore_screen_dish_list_even_item, exploreDishPlacesList, viewPostClickListener, userInfoClickListener, getCurrentLocation().getLatitude(), getCurrentLocation().getLongitude());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.explore_dish_fragment, container, false);
// Must run before setListeners, because initViews assigns gridView, which setListeners uses.
initViews(v);
        if (getArguments() != null) {
            keyWord = getArguments().getString("searchKeyword");

            if (keyWord != null) {
              searchFlag = true;
            }
        }


        // onViewCreated, which the framework calls after onCreateView, sets another scroll
        // listener on the same grid.
        setListeners();
        pageSize=50;
        return v;
    }

    @Override
    public void onRefresh() {

        // In search mode with text in the box the search is repeated from offset 0; an emptied box
        // or being out of search both fall back to the same feed reload.
        if(isInsearch){//isinSearch


            if (searchDish.getText() != null) {


                // matches("") is a regex match of the whole text against an empty pattern, true
                // only for "". Text of only spaces such as "  " counts as non-empty here, but
                // callSearchApi trims it to "" and then sends nothing.
                if(!(searchDish.getText().toString().matches(""))) {

                    if (exploreDishPlacesList != null) {
                        exploreDishPlacesList.clear();
                        dishFragmentAdapter.notifyDataSetChanged();
                    }

                    resetOffset();
                    callSearchApi(searchDish.getText().toString());

                }

                 else{//empty text

                    // Leaving search mode: clearing the box fires the text watcher, which shows
                    // the suggestion row, so the row is hidden again right after.
                    isInsearch = false;
                    searchDish.setText("");
                    searchesScrollView.setVisibility(View.GONE);
                    cancelDishSearch.setVisibility(View.GONE);
                    if (!swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(true);

                    }
                    swipeRefreshLayout.setColorSchemeResources(
                            R.color.theme_color);

                    gridView.setVisibility(View.VISIBLE);
                    if (exploreDishPlacesList != null) {
                        exploreDishPlacesList.clear();
                        dishFragmentAdapter.notifyDataSetChanged();
                    }

                    resetOffset();
                    // Reloads with the current queryType, so a featured filter stays in force
                    // after a refresh.
                    callDishGrid(queryType, offset);

                }

            }

        }
         else{//not in search

            isInsearch = false;
            searchDish.setText("");
            searchesScrollView.setVisibility(View.GONE);
            cancelDishSearch.setVisibility(View.GONE);
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);

            }
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.theme_color);

            gridView.setVisibility(View.VISIBLE);
            if (exploreDishPlacesList != null) {
                exploreDishPlacesList.clear();
                dishFragmentAdapter.notifyDataSetChanged();
            }

            resetOffset();
            callDishGrid(queryType, offset);

        }

        // The loads above run asynchronously and show their own progress wheel, so the pull
        // indicator is stopped as soon as they have been started.
        swipeRefreshLayout.setRefreshing(false);

    }
    /**
     * Every fresh load calls this first so that onPostExecute sees offset 0 and replaces the list
     * instead of appending to it.
     */
    @Override
    public void resetOffset() {
        offset = 0;
    }
    /**
     * Called as this page becomes visible or hidden; it logs an analytics event and records in
     * HomeTabFragment.isInHome whether this page is the one shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //send to analytics - Explore Dishes
            ArrayList<Pair<String, String>> eventParams = new ArrayList<Pair<String, String>>();
            Pair<String, String> params1 = new Pair<String, String>("query", keyWord);
            // This first value is always replaced below by either the user id or the skipped-login
            // marker.
            Pair<String, String> params2 = new Pair<String, String>("query", keyWord);
            if (AppPreferences.prefContains("login_uid")) {
                params2 = new
                        Pair<String, String>("User id", AppPreferences.getPreference("login_uid"));
            } else {
                params2 = new
                        Pair<String, String>("Skipped Login", "true");
            }
            eventParams.add(params1);
            eventParams.add(params2);
            Utils.sendAnalyticsMarker("Explore dishes", eventParams, getActivity());
            HomeTabFragment.isInHome = 1;
            // Stores 0 as the "pagerPosition" preference whenever this page becomes visible.
            AppPreferences.setIntPreference("pagerPosition", 0);

        } else {
            HomeTabFragment.isInHome = 0;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            //find SwipeRefreshLayout
            swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeLayout);
            swipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
            swipeRefreshLayout.setOnRefreshListener(this);

        // The listener has three jobs: allow pull-to-refresh only at the top, show the up arrow
        // once scrolled down, and request the next feed page near the end.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {



                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {

                    // Pull-to-refresh is only enabled while the grid sits at its top, so the pull
                    // gesture does not compete with scrolling the grid up. The top is read from the
                    // first row itself: the grid's running distance drifts as pages load.
                    int dist = gridView.getDistanceToTop();
                    // visibleItemCount == 0 covers an empty grid, where getChildAt(0) would return
                    // null; the check short-circuits before that call.
                    if (firstVisibleItem == 0 && (visibleItemCount == 0 || gridView.getChildAt(0).getTop() == 0)) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }

                    // Below -350 the arrow shows and the suggestion row hides; between -350 and 0
                    // the arrow hides but the suggestion row keeps whatever visibility it had.
                    if (dist < -350) {
                        arrow_up.setVisibility(View.VISIBLE);
                        searchesScrollView.setVisibility(View.GONE);

                    } else {
                        arrow_up.setVisibility(View.GONE);

                    }


                    // matches("ALL") is a whole-string regex match, so this is true only for
                    // exactly "ALL", not for "featured".
                    if (isInsearch == false && queryType.matches("ALL")) {
                        // Paging starts when the last visible position is within 10 of the total,
                        // at least one response has arrived, the list is not empty, and no load is
                        // running. For example, with 60 items it fires once firstVisibleItem +
                        // visibleItemCount reaches 50. Each trigger moves offset by the page size
                        // of 70 that every request asks for.
                        if ((firstVisibleItem + visibleItemCount >= totalItemCount - 10) && offsetBool > 0 && exploreDishPlacesList != null && exploreDishPlacesList.size() > 0 && !queryAsyncOnprogress) {
                            offset = offset + 70;
                            searchesScrollView.setVisibility(View.GONE);
                            System.out.println("on scroll");
                            // callDishGrid sets queryAsyncOnprogress, so later scroll events fail
                            // the check above until this page's response has been handled.
                            callDishGrid("ALL",offset);
                        }
                    }

                }


            });
        }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first feed load starts here, after onCreateView, because the task's onPreExecute
        // uses progress, errorText and locationList that initViews assigns.
        super.onActivityCreated(savedInstanceState);
        isInsearch = false;
        callDishGrid(queryType, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFirst){
            isFirst =false;

        }


    }

    /**
     * Detaching and reattaching the adapter makes the grid lay out again from its first item,
     * which is how the up arrow returns to the top; the list data is untouched.
     */
    public void resetGridView(){
        gridView.setAdapter(null);
        gridView.setAdapter(dishFragmentAdapter);
    }



    private void initViews(View v) {
        gridView = (StaggeredGridView) v.findViewById(R.id.dishGridView);
        RelativeLayout dishRoot = (RelativeLayout) v.findViewById(R.id.dishRoot);
        // Inflating with dishRoot as parent but without attaching gives the view
        // RelativeLayout.LayoutParams, which the next line casts and centres; the view is then
        // added next to the grid and set as its empty view.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.error_screen, dishRoot, false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorText = emptyView.findViewById(R.id.userMessage);
        cancelMessage = emptyView.findViewById(R.id.cancelMessage);
        bangaloreLocation =emptyView.findViewById(R.id.bangaloreLocation);
        delhiLocation =emptyView.findViewById(R.id.delhiLocation);
        chennaiLocation =emptyView.findViewById(R.id.chennaiLocation);
        mumbaiLocation =emptyView.findViewById(R.id.mumbaiLocation);
        puneLocation =emptyView.findViewById(R.id.puneLocation);
        hyderabadLocation =emptyView.findViewById(R.id.hyderabadLocation);
        goaLocation =emptyView.findViewById(R.id.goaLocation);
        locationList =emptyView.findViewById(R.id.locationList);
        ((ViewGroup)gridView.getParent()).addView(emptyView);
        // Each city shortcut calls setCity with fixed coordinates and the label shown in the
        // location bar; the list of shortcuts is shown when a feed load returns nothing.
        bangaloreLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCity(12.970657, 77.641395, "Bengaluru, Karnataka, India");
            }
        });
        delhiLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCity(28.612776, 77.231232, "New Delhi, Delhi, India");
            }
        });
        chennaiLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCity(13.04256, 80.20793, "Chennai, Tamil Nadu, India");
            }
        });
        mumbaiLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCity(19.145131, 72.885312, "Mumbai, Maharashtra, India");
            }
        });
        puneLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCity(18.504706, 73.862268, "Pune, Maharashtra, India");
            }
        });
        hyderabadLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCity(17.428679, 78.439619, "Hyderabad, Telangana, India");
            }
        });
        goaLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCity(15.541302, 73.760439, "Goa, Goa, India");
            }
        });

        // The search header is inflated with no parent and added as the grid's header further
        // down, so the search box scrolls with the dishes.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.search_dishes_dialog, null);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.explore_dishes_footer, null);
        final CustomEditText search = headerView.findViewById(R.id.search);
        // search and searchDish are the same view from the same header id; the listeners here use
        // the local final, while other methods use the field.
        searchDish = headerView.findViewById(R.id.search);
        searchesScrollView = headerView.findViewById(R.id.searchesScrollView);
        final CustomTextView searches_one = headerView.findViewById(R.id.searches_one);
        final CustomTextView searches_two = headerView.findViewById(R.id.searches_two);
        final CustomTextView searches_three = headerView.findViewById(R.id.searches_three);
        final CustomTextView searches_four = headerView.findViewById(R.id.searches_four);
        final CustomTextView searches_five = headerView.findViewById(R.id.searches_five);
        final CustomTextView searches_six = headerView.findViewById(R.id.searches_six);
        final ImageView searchHomeImg = headerView.findViewById(R.id.searchHomeImg);
        featuredAndroid = headerView.findViewById(R.id.featuredAndroid);
        cancelDishSearch = headerView.findViewById(R.id.cancelDishSearch);


        // Both cancel controls do the same reset: leave search mode, set the "recent" preference
        // to false, set queryType to "ALL", clear the list and reload the feed from offset 0.
        cancelMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDishSearch.setVisibility(View.GONE);
                queryType = "ALL";
                AppPreferences.setBoolPreference("recent", false);
                isInsearch = false;
                // setText("") fires the text watcher, which shows the suggestion row, so the row
                // is hidden on the next line.
                search.setText("");
                searchesScrollView.setVisibility(View.GONE);
                resetOffset();
                if (exploreDishPlacesList != null) {
                    exploreDishPlacesList.clear();
                    dishFragmentAdapter.notifyDataSetChanged();
                }

                featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel));
                callDishGrid(queryType, offset);
            }
        });
        cancelDishSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDishSearch.setVisibility(View.GONE);
                queryType = "ALL";
                AppPreferences.setBoolPreference("recent", false);
                isInsearch = false;
                search.setText("");
                searchesScrollView.setVisibility(View.GONE);
                resetOffset();
                if (exploreDishPlacesList != null) {
                    exploreDishPlacesList.clear();
                    dishFragmentAdapter.notifyDataSetChanged();
                }

                featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel));
                callDishGrid(queryType, offset);
            }
        });
        searches_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each suggestion fills the box and puts the cursor after the word: the selection
                // equals the word's length, 5 for "pizza", 7 for "noodles", 9 for "Chocolate".
                searchDish.setText("pizza");
                searchDish.setSelection(5);
                searchWithString("pizza");
            }
        });

        searches_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDish.setText("noodles");
                searchDish.setSelection(7);
                searchWithString("noodles");
            }
        });

        searches_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDish.setText("Chocolate");
                searchDish.setSelection(9);
                searchWithString("Chocolate");
            }
        });

        searches_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDish.setText("burger");
                searchDish.setSelection(6);
                searchWithString("burger");

            }
        });

        searches_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDish.setText("biryani");
                searchDish.setSelection(7);
                searchWithString("biryani");

            }
        });
        searches_six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDish.setText("Chicken");
                searchDish.setSelection(7);
                searchWithString("Chicken");
            }
        });

        // The plain funnel marks the unfiltered feed; the filter listener and onResume switch it
        // to the orange funnel while the "featured" preference is true.
        featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel));
        featuredAndroid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.sendAnalyticsMarker("Filter dialog opened", getActivity());
                showFilterDialog();
            }
        });

        searchHomeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The suggestion row is hidden before the connectivity check, so it also closes
                // when offline.
                searchesScrollView.setVisibility(View.GONE);
                if (search.getText() == null) {
                } else {
                    // The keyboard is closed through the window token of whatever view holds
                    // focus; with no focused view it is left as is.
                    View v = getActivity().getCurrentFocus();
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    if (isInternetOn()) {

                        // An empty or blank box still reaches callSearchApi, which logs the
                        // analytics event and then sends nothing because the trimmed text is
                        // empty.
                        callSearchApi(search.getText().toString());
                    } else {
                        Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
                    }

                }
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; other editor actions fall
                // through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (search.getText() == null) {

                    } else {

                        View v1 = getActivity().getCurrentFocus();
                        if (v1 != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                        }
                        if (isInternetOn()) {
                            searchesScrollView.setVisibility(View.GONE);
                            callSearchApi(search.getText().toString());
                        } else {
                            Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
                        }


                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                searchesScrollView.setVisibility(View.VISIBLE);
                // Returning false lets the touch reach the EditText, so it still gains focus and
                // places the cursor.
                return false;
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires for every change, including programmatic setText, which is why the paths
                // that set the text hide the suggestion row again afterwards.
                searchesScrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

      // Both views come from the fragment's root layout, not the header; testImage is the target
      // Glide loads each new dish image into.
      arrow_up = v.findViewById(R.id.arrow_up);
        testImage= v.findViewById(R.id.testImage);

        gridView.addHeaderView(headerView);

        gridView.setAdapter(dishFragmentAdapter);
        gridView.setEmptyView(emptyView);


        progress =v.findViewById(R.id.progress_wheel);
     // The wheel stays visible until the first feed response, whose onPostExecute hides it.
     progress.setVisibility(View.VISIBLE);



        arrow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
         resetGridView();
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();

    }
    /**
     * Logs a search analytics event, then starts a search only if the stored network status is
     * connected, an explore location is set and the trimmed keyword is non-empty. The event is
     * sent even when no search follows.
     */
    private void callSearchApi(String keyword) {
        ArrayList<Pair<String, String>> eventParams = new ArrayList<Pair<String, String>>();

        Pair<String, String> params1 = new Pair<String, String>("query", keyword);
        Pair<String, String> params2;
        if (AppPreferences.prefContains("login_uid")) {
            params2 = new Pair<String, String>("User id", AppPreferences.getPreference("login_uid"));
        } else {
            params2 = new Pair<String, String>("Skipped Login", "true");
        }
        eventParams.add(params1);
        eventParams.add(params2);
        Utils.sendAnalyticsMarker("Search - dish", eventParams, getActivity());

        // Trimming here means "  pizza " is sent as "pizza", and the same trimmed value is what
        // the sort listener repeats.
        searchString = keyword.trim();

        if (AppPreferences.getIntPreference("network_status") == NetworkUtil.TYPE_NOT_CONNECTED) {
            errorText.setText("Feed me your internet!");
        } else {
            if (Utils.getExploreSetLocation() != null && !searchString.contentEquals("")) {
                isInsearch = true;
                // A feed load still running would replace the search results when it ends.
                if (exploreDishAsyncTask != null) {
                    exploreDishAsyncTask.cancel(true);
                    queryAsyncOnprogress = false;
                }
                resetOffset();
                if (exploreDishPlacesList != null) {
                    exploreDishPlacesList.clear();
                    dishFragmentAdapter.notifyDataSetChanged();
                }
                cancelDishSearch.setVisibility(View.VISIBLE);
                // A search ignores the featured filter, so the funnel is shown plain while
                // searching.
                featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel));
                HashMap<String, String> params = new HashMap<String, String>();

                    // The search centres on the location returned by Utils.getExploreSetLocation,
                    // while the feed reads the "search_location_lat" and "search_location_lng"
                    // preferences.
                    params.put("latitude", String.valueOf(Utils.getExploreSetLocation().getLatitude()));
                    params.put("longitude", String.valueOf(Utils.getExploreSetLocation().getLongitude()));


                params.put("currentLat", AppPreferences.getPreference("cLat"));
                params.put("currentLng", AppPreferences.getPreference("cLon"));
                // A search is one request for up to 2000 results from offset 0; onScroll does no
                // paging while isInsearch is true.
                params.put("offset", String.valueOf(0));

                // The order comes from the "recent" preference: true asks for "latest", false for
                // "distance".
                if (AppPreferences.getBoolPreference("recent"))
                    params.put("order", "latest");
                else
                    params.put("order", "distance");

                params.put("max", String.valueOf(2000));

                params.put("dishName", searchString);
                // Dish type and cuisine are sent as empty strings, so only the dish name narrows
                // the search.
                params.put("dishType", "");
                params.put("cuisine", "");

                // Unlike the feed task, the search task is not kept in a field.
                ExploreSearchFoodAsyncTask exploreSearchFoodAsyncTask = new ExploreSearchFoodAsyncTask();
                exploreSearchFoodAsyncTask.execute(params);

            }
        }

    }

    /**
     * Builds a new dialog on each call with two tabs, filter and sort; tapping a tab header shows
     * its options and recolours both headers and icons.
     */
    public void showFilterDialog() {
        filterDialog = new Dialog(getActivity(), R.style.DialogCustomTheme);
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(R.layout.filter_and_sort_dialog);
        WindowManager.LayoutParams wmlp = filterDialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final CustomTextView filterText = filterDialog.findViewById(R.id.filterText);
        final CustomTextView sortText = filterDialog.findViewById(R.id.sortText);
        final LinearLayout filterLayout = filterDialog.findViewById(R.id.filterLayout);
        final LinearLayout sortbyLayout = filterDialog.findViewById(R.id.sortbyLayout);
        final View filterSelect = filterDialog.findViewById(R.id.filterSelect);
        final View sortSelect = filterDialog.findViewById(R.id.sortSelect);
        final ImageView filterIcon = filterDialog.findViewById(R.id.filterIcon);
        final ImageView sortIcon = filterDialog.findViewById(R.id.sortIcon);
        final ImageView cancelImage = filterDialog.findViewById(R.id.cancelImage);
        final RelativeLayout filterOptionsLayout = filterDialog.findViewById(R.id.filterOptionsLayout);
        final RelativeLayout sortByOptionsLayout = filterDialog.findViewById(R.id.sortByOptionsLayout);
        // The typeface is loaded from the app's assets each time the dialog opens.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "futuralt_light.ttf");
        RadioGroup filterRadioGroup = filterDialog.findViewById(R.id.filterRadioGroup);
        RadioGroup sortbyRadioGroup = filterDialog.findViewById(R.id.sortbyRadioGroup);
        final RadioButton featuredButton = filterDialog.findViewById(R.id.featuredButton);
        final RadioButton showAllButton = filterDialog.findViewById(R.id.showAllButton);
        final RadioButton recentSort = filterDialog.findViewById(R.id.recentSort);
        final RadioButton distanceSort = filterDialog.findViewById(R.id.distanceSort);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
            }
        });
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterOptionsLayout.setVisibility(View.VISIBLE);
                sortByOptionsLayout.setVisibility(View.GONE);
                filterSelect.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_color));
                sortSelect.setBackgroundColor(getActivity().getResources().getColor(R.color.ap_light_gray));
                filterLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                sortbyLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.ap_light_gray));
                filterText.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
                sortText.setTextColor(getActivity().getResources().getColor(R.color.text_color));
                filterIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel_orange));
                sortIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.sort));


            }
        });
        sortbyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterOptionsLayout.setVisibility(View.GONE);
                sortByOptionsLayout.setVisibility(View.VISIBLE);
                filterSelect.setBackgroundColor(getActivity().getResources().getColor(R.color.ap_light_gray));
                sortSelect.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_color));
                filterLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.ap_light_gray));
                sortbyLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                filterText.setTextColor(getActivity().getResources().getColor(R.color.text_color));
                sortText.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
                filterIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel));
                sortIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.sort_orange));

            }
        });
        // While searching, only the sort tab is offered, because search requests carry no
        // queryType and so the featured filter would not apply.
        if (isInsearch) {
            filterRadioGroup.setEnabled(false);
            filterLayout.setVisibility(View.GONE);
            filterOptionsLayout.setVisibility(View.GONE);
            sortByOptionsLayout.setVisibility(View.VISIBLE);
            filterSelect.setBackgroundColor(getActivity().getResources().getColor(R.color.ap_light_gray));
            sortSelect.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_color));
            filterLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.ap_light_gray));
            sortbyLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            filterText.setTextColor(getActivity().getResources().getColor(R.color.text_color));
            sortText.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
            filterIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel));
            sortIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.sort_orange));
        }
        featuredButton.setTypeface(tf);
        showAllButton.setTypeface(tf);
        recentSort.setTypeface(tf);
        distanceSort.setTypeface(tf);

        showAllButton.setTypeface(tf);
        recentSort.setTypeface(tf);
        distanceSort.setTypeface(tf);
        // The radios are preset before their listeners are attached below, so this
        // initial state does not trigger a reload.
        if (AppPreferences.getBoolPreference("featured")) {
            featuredButton.setChecked(true);
        } else {
            showAllButton.setChecked(true);
        }
        if (AppPreferences.getBoolPreference("recent")) {
            recentSort.setChecked(true);
        } else {
            distanceSort.setChecked(true);
        }
        // A change of filter stores the "featured" preference, sets queryType to match, logs
        // analytics, then reloads the feed from offset 0 and closes the dialog.
        filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (featuredButton.isChecked()) {
                    AppPreferences.setBoolPreference("featured", true);
                    // A queryType other than "ALL" turns off scroll paging in onScroll.
                    queryType = "featured";
                    Pair<String, String> params2;
                    if (AppPreferences.prefContains("login_uid")) {
                        params2 = new Pair<String, String>("User id", AppPreferences.getPreference("login_uid"));
                    } else {
                        params2 = new Pair<String, String>("Skipped Login", "true");
                    }
                    ArrayList<Pair<String, String>> eventParams = new ArrayList<Pair<String, String>>();
                    eventParams.add(params2);
                    Utils.sendAnalyticsMarker("Featured filter applied", eventParams, getActivity());

                } else if (showAllButton.isChecked()) {
                    Pair<String, String> params2;
                    if (AppPreferences.prefContains("login_uid")) {
                        params2 = new Pair<String, String>("User id", AppPreferences.getPreference("login_uid"));
                    } else {
                        params2 = new Pair<String, String>("Skipped Login", "true");
                    }
                    ArrayList<Pair<String, String>> eventParams = new ArrayList<Pair<String, String>>();
                    eventParams.add(params2);
                    Utils.sendAnalyticsMarker("Show-all filter applied", eventParams, getActivity());
                    AppPreferences.setBoolPreference("featured", false);
                    queryType = "ALL";
                }

                // The funnel icon follows the stored preference, orange while featured is on.
                if (AppPreferences.getBoolPreference("featured")) {
                    featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel_orange));
                } else {
                    featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel));
                }
                resetOffset();
                if (exploreDishPlacesList != null) {
                    exploreDishPlacesList.clear();
                    dishFragmentAdapter.notifyDataSetChanged();
                }
                // Always a feed reload, never a search; the filter tab is hidden while searching.
                callDishGrid(queryType, offset);
                filterDialog.dismiss();
            }
        });
        // A change of sort stores the "recent" preference before any reload, because callDishGrid
        // and callSearchApi read the order from that preference when they build the request.
        sortbyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (recentSort.isChecked()) {
                    AppPreferences.setBoolPreference("recent", true);
                    Pair<String, String> params2;
                    if (AppPreferences.prefContains("login_uid")) {
                        params2 = new Pair<String, String>("User id", AppPreferences.getPreference("login_uid"));
                    } else {
                        params2 = new Pair<String, String>("Skipped Login", "true");
                    }
                    ArrayList<Pair<String, String>> eventParams = new ArrayList<Pair<String, String>>();
                    eventParams.add(params2);
                    Utils.sendAnalyticsMarker("SortBy - recent", eventParams, getActivity());
                } else if (distanceSort.isChecked()) {
                    Pair<String, String> params2;
                    if (AppPreferences.prefContains("login_uid")) {
                        params2 = new Pair<String, String>("User id", AppPreferences.getPreference("login_uid"));
                    } else {
                        params2 = new Pair<String, String>("Skipped Login", "true");
                    }
                    ArrayList<Pair<String, String>> eventParams = new ArrayList<Pair<String, String>>();
                    eventParams.add(params2);
                    Utils.sendAnalyticsMarker("SortBy - distance", eventParams, getActivity());
                    AppPreferences.setBoolPreference("recent", false);
                }
                if (AppPreferences.getBoolPreference("featured")) {
                    featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel_orange));
                } else {
                    featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel));
                }
                // In search mode the stored keyword is searched again; callSearchApi clears the
                // list and resets the offset itself, so that is not done here.
                if (isInsearch) {

                    if(searchString!=null){
                        callSearchApi(searchString);}


                } else {
                    resetOffset();
                    if (exploreDishPlacesList != null) {
                        exploreDishPlacesList.clear();
                        dishFragmentAdapter.notifyDataSetChanged();
                    }
                    callDishGrid(queryType, offset);
                }
                filterDialog.dismiss();
            }
        });


        // Tapping outside closes the dialog without changing filter or sort.
        filterDialog.setCanceledOnTouchOutside(true);
        filterDialog.show();
    }


    /**
     * Applies changes that other screens report through preferences: a new location, a deleted
     * dish, and a like or comment made on the post opened from this grid. Each flag is cleared
     * before it is acted on, so it takes effect once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isInsearch){

        }
        // After a location change the current search is repeated at the new place; with an empty
        // search box, or when not searching, the feed is reloaded from offset 0.
        if (AppPreferences.getBoolPreference("locationChanged") == true) {
            AppPreferences.setBoolPreference("locationChanged", false);
            if (isInsearch) {

                if(searchDish.getText()!=null) {
                    if (!(searchDish.getText().toString().matches(""))) {

                        if (exploreDishPlacesList != null) {
                            exploreDishPlacesList.clear();
                            dishFragmentAdapter.notifyDataSetChanged();
                        }
                        resetOffset();
                        callSearchApi(searchDish.getText().toString().trim());

                    }
                    else{
                        isInsearch = false;
                        searchDish.setText("");
                        searchesScrollView.setVisibility(View.GONE);
                        cancelDishSearch.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        if (exploreDishPlacesList != null) {
                            exploreDishPlacesList.clear();
                            dishFragmentAdapter.notifyDataSetChanged();
                        }

                        resetOffset();
                        callDishGrid(queryType, offset);
                    }
                }

            } else {
                isInsearch = false;
                gridView.setVisibility(View.VISIBLE);
                if (exploreDishPlacesList != null) {
                    exploreDishPlacesList.clear();
                    dishFragmentAdapter.notifyDataSetChanged();
                }

                // Outside search a location change also drops the featured filter, although the
                // "featured" preference and the funnel icon below are left as stored.
                queryType = "ALL";
                if (featuredAndroid != null) {
                    if (AppPreferences.getBoolPreference("featured")) {
                        featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel_orange));
                    } else {
                        featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel));
                    }
                }
                resetOffset();

                callDishGrid(queryType, offset);
            }
        }





        // After a dish is deleted, any search is dropped and the full feed reloads from offset 0.
        if (AppPreferences.getBoolPreference("dishDeleted") == true) {
            AppPreferences.setBoolPreference("dishDeleted", false);
            isInsearch = false;
            gridView.setVisibility(View.VISIBLE);
            if (exploreDishPlacesList != null) {
                exploreDishPlacesList.clear();
                dishFragmentAdapter.notifyDataSetChanged();
            }
            resetOffset();

            queryType = "ALL";
            callDishGrid(queryType, offset);
        }
        // callViewPostFragment stores the position of the opened post under "index"; the code
        // treats -1 as no stored position.
        int index = AppPreferences.getIntPreference("index");

        if (index != -1) {
            // The size check skips the update when the list has since been reloaded to fewer items
            // than the stored position.
            if (AppPreferences.getBoolPreference("isLiked") && exploreDishPlacesList.size() > index) {
                AppPreferences.setBoolPreference("isLiked", false);
                long numLikes = AppPreferences.getLongPreference("numLikes");
                // The like count is replaced with the value the post screen stored, not adjusted
                // by a difference.
                exploreDishPlacesList.get(index).setDishLovesCount(numLikes);
                dishFragmentAdapter.notifyDataSetChanged();
            }

            if (AppPreferences.getBoolPreference("commentMade") && exploreDishPlacesList.size() > index) {
                AppPreferences.setBoolPreference("commentMade", false);
                long comments = exploreDishPlacesList.get(index).getDishCommentsCount();
                long _commentsMade = AppPreferences.getLongPreference("numCommentMade");
                comments = comments + _commentsMade;
                if (comments >= 0)
                    exploreDishPlacesList.get(index).setDishCommentsCount(AppPreferences.getLongPreference("numCommentMade"));
                dishFragmentAdapter.notifyDataSetChanged();
            }

        }

    }
    /**
     * Hides the city shortcuts and, when online, stores the city as the explore location, shows
     * its label in the activity's location bar and saves it as "search_location_text". The
     * container then gets a new HomeTabFragment carrying the keyword and queryType, replacing this
     * screen rather than reloading it.
     */
    public void setCity(double lat, double lon, String location){
        locationList.setVisibility(View.GONE);
        if(isInternetOn()){
            CustomTextView searchLocationView = (CustomTextView) getActivity().findViewById(R.id.searchLocationView);
            String latString = String.valueOf(lat);
            String lonString = String.valueOf(lon);
            Utils.setExploreLocation(latString,lonString);
            searchLocationView.setText(location);
            AppPreferences.setPreference("search_location_text", location);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putString("searchKeyword", query);
            args.putString("queryType", queryType);
            fragmentManager.beginTransaction().replace(R.id.container, HomeTabFragment.newInstance(args)).commit();
        }
        else{
            // Offline, only a toast is shown; the city shortcuts stay hidden.
            Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
        }
    }
    private void setListeners() {
        // Registers the fragment itself as the grid's scroll listener; onViewCreated later sets
        // its own anonymous listener on the same grid.
        gridView.setOnScrollListener(this);
    }



    /**
     * Opens the post whose list position is the clicked view's id, handing the whole list to
     * SharedDishPlacesList and the chosen item's ids, names, counts and image in the intent.
     */
    private void callViewPostFragment(View v, boolean scrollKeyboard) {
        searchesScrollView.setVisibility(View.GONE);
        // Nothing opens while the list is empty or null, and the bound check below skips ids at or
        // past the list size.
        if (exploreDishPlacesList == null || exploreDishPlacesList.size() == 0)
            return;
        int index = v.getId();
        if (index < exploreDishPlacesList.size()) {
            DishPlaces dishPlacesTmp = exploreDishPlacesList.get(index);
            SharedDishPlacesList.setDishPlaces(exploreDishPlacesList);
            Intent viewPostActivityIntent = new Intent(getActivity(), ViewPostActivity.class);
            viewPostActivityIntent.putExtra(getActivity().getString(R.string.args_dish_place_uid), dishPlacesTmp.getUid());
            viewPostActivityIntent.putExtra("index", index);
            viewPostActivityIntent.putExtra("restId", dishPlacesTmp.getPlace().getUid());
            viewPostActivityIntent.putExtra("restName", dishPlacesTmp.getPlace().getName());
            viewPostActivityIntent.putExtra("numLikes", dishPlacesTmp.getDishLovesCount());
            viewPostActivityIntent.putExtra("numComments", dishPlacesTmp.getDishCommentsCount());
            // The position is stored so that onResume can update this item's like and comment
            // counts on return.
            AppPreferences.setIntPreference("index", index);
            viewPostActivityIntent.putExtra("name", dishPlacesTmp.getDish().getDishName());
            viewPostActivityIntent.putExtra(getActivity().getString(R.string.args_scroll_down), scrollKeyboard);
            viewPostActivityIntent.putExtra("image", dishPlacesTmp.getDishImage().getDishURL("s"));
            // Started through the parent fragment with request code 1, so this fragment must be
            // nested in another; getParentFragment() returns null otherwise.
            getParentFragment().startActivityForResult(viewPostActivityIntent, 1);
            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }

    }


    /**
     * Shared by the suggestion chips: closes the keyboard, hides the suggestion row and searches
     * for the given word, or shows a toast when offline.
     */
    public void searchWithString(String string) {
        if (isInternetOn()) {
            View v = getActivity().getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            searchesScrollView.setVisibility(View.GONE);
            callSearchApi(string);
        } else {
            Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tests the result code, not the request code; a result code of 1 slides the grid in.
        if (resultCode == 1) {
            Animation mLoadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
            mLoadAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {


                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Clearing the animation at its end detaches the finished animation from the
                    // grid.
                    gridView.clearAnimation();
                }
            });
            // Overrides whatever duration the slide_in_up resource declares with 350 ms.
            mLoadAnimation.setDuration(350);
            gridView.startAnimation(mLoadAnimation);
        }
    }

    /**
     * Builds the request for one feed page from the caller's queryType and offset plus the stored
     * token, search location, current position and sort order, then replaces any running feed task
     * with a new one. When the stored network status is not connected it only sets the error text.
     */
    public void callDishGrid(String queryType, int curOffset) {
        if (AppPreferences.getIntPreference("network_status") == NetworkUtil.TYPE_NOT_CONNECTED) {

            errorText.setText(getActivity().getResources().getString(R.string.no_network));
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", AppPreferences.getPreference("pref_token"));

            params.put("latitude", AppPreferences.getPreference("search_location_lat"));
            params.put("longitude", AppPreferences.getPreference("search_location_lng"));


            params.put("currentLat", AppPreferences.getPreference("cLat"));
            params.put("currentLng", AppPreferences.getPreference("cLon"));
            params.put("offset", String.valueOf(curOffset));
            // Each page asks for 70 items, which is the step onScroll adds to offset.
            params.put("max", String.valueOf(70));

            if (AppPreferences.getBoolPreference("recent"))
                params.put("order", "latest");
            else {
                params.put("order", "distance");
            }
            params.put("queryType", queryType);

            // Cancelling the previous task and clearing the flag means the check below passes and
            // a new load always starts, so the latest request wins.
            if (exploreDishAsyncTask != null) {
                exploreDishAsyncTask.cancel(true);
                queryAsyncOnprogress = false;
            }
            if (queryAsyncOnprogress == false) {
                queryAsyncOnprogress = true;
                // The task gets the fragment's offset field, which onPostExecute compares to 0:
                // paging raises it to 70, 140 and so on before calling, so those pages append,
                // while fresh loads reset it to 0 first, so they replace the list.
                exploreDishAsyncTask = new ExploreDishAsyncTask("ALL", offset);

                // THREAD_POOL_EXECUTOR lets the load run in parallel with other AsyncTasks instead
                // of queuing behind them on the default serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    exploreDishAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                else
                    exploreDishAsyncTask.execute(params);
            }

        }

    }

    /**
     * Loads the explore dishes and adds them to the grid's list.
     */
    private class ExploreDishAsyncTask extends AsyncTask<HashMap<String, String>, Void, ExploreDishDTO> {
        /**
         * The offset this task's page was requested for, compared to 0 in onPostExecute.
         */
        private String queryType;
        private int offset;

        public ExploreDishAsyncTask(String queryType, int offset) {
            this.queryType = queryType;
            this.offset = offset;
        }

        @Override
        protected ExploreDishDTO doInBackground(HashMap<String, String>... params) {
            String responseJsonString = null;
            ExploreDishDTO model = null;


            try {
                String homeFeedJsonRequestParams = Utils.getJsonBodyParams(params[0]);

                String homeGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,
                        "dish/getExploreDishesAndroid");

                // These checks skip the network call and the parsing once the task has been
                // cancelled by a newer callDishGrid, a search or onDestroy.
                if (!isCancelled()) {
                    HTTPJsonPost myhttp = new HTTPJsonPost();
                    responseJsonString = myhttp.postData(homeGetListURL, homeFeedJsonRequestParams);
                }

                if (!isCancelled())
                    model = POJOToJSON.fromJson(responseJsonString, ExploreDishDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A cancelled task returns null here, and AsyncTask then calls onCancelled instead of
            // onPostExecute, so a cancelled load never touches the list.
            return model;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            queryAsyncOnprogress = true;
            locationList.setVisibility(View.GONE);
            // The wheel and loading text show only when the list is empty, so a page appended
            // while scrolling does not cover the dishes already shown.
            if (exploreDishPlacesList != null && exploreDishPlacesList.isEmpty()) {
                progress.setVisibility(View.VISIBLE);
                errorText.setText(getActivity().getResources().getString(R.string.explore_dishes_loading));
            }
            cancelMessage.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(ExploreDishDTO result) {
            // Clearing the flag allows the next page request, and offsetBool 1 marks that a
            // response has arrived.
            queryAsyncOnprogress = false;
            offsetBool = 1;
            if (result != null) {
                try {

                    // The status comparison ignores case.
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {

                        if (result.getObject().size() == 0) {
                            // An empty page is the end of the list: scroll paging stops until the
                            // list loads again.
                            offsetBool = 0;
                            //if the list is empty show the error text
                            if (exploreDishPlacesList.size() == 0) {
                                errorText.setVisibility(View.VISIBLE);
                                locationList.setVisibility(View.VISIBLE);
                                errorText.setText("This doesn't look too promising. Try a different locality, maybe?");
                            }

                        } else {
                            // A first page replaces whatever the list still holds, such as items
                            // from an earlier load.
                            if (offset == 0) {
                                if (exploreDishPlacesList != null) {
                                    exploreDishPlacesList.clear();
                                    dishFragmentAdapter.notifyDataSetChanged();
                                }
                            }


                            for (DishPlaces s : result.getObject()) {

                                // Items without a dish image are left out, so a page of 70 may add
                                // fewer; offset still advances by 70 because it counts the
                                // server's items.
                                if (s.getDishImage() != null) {
                                    exploreDishPlacesList.add(s);
                                    // Each load writes into the single testImage view;
                                    // DiskCacheStrategy.ALL also stores the image in Glide's disk
                                    // cache.
                                    Glide.with(getActivity()).load(s.getDishImage().getDishURL("s")).diskCacheStrategy(DiskCacheStrategy.ALL).into(testImage);
                                }
                            }

                            // A successful non-empty page records the time and the current
                            // position it was loaded from.
                            AppPreferences.setLongPreference("last_updated_time", System.currentTimeMillis());
                            AppPreferences.setPreference("last_location_lat", AppPreferences.getPreference("cLat"));
                            AppPreferences.setPreference("last_location_lng", AppPreferences.getPreference("cLon"));
                            if (dishFragmentAdapter != null)
                                dishFragmentAdapter.notifyDataSetChanged();

                        }
                    } else if (result.getStatus().equalsIgnoreCase(getActivity().getString(R.string.response_failure))) {
                        // Only this exact message, compared ignoring case, leads to the inherited
                        // logout().
                        if (result.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")) {
                            logout();
                        }
                    }
                } catch (Exception e) {
                    // Exceptions while reading the result, for example a null status or object
                    // list, are printed and the list is left as it is.
                    e.printStackTrace();
                }

            }

            try {
                // In either network state an empty list hides the grid, leaving the error view;
                // onRefresh, onResume and the search results set the grid visible again.
                if (AppPreferences.getIntPreference("network_status") == NetworkUtil.TYPE_NOT_CONNECTED) {
                    if (exploreDishPlacesList != null && exploreDishPlacesList.isEmpty()) {
                        gridView.setVisibility(View.GONE);
                    }
                } else {
                    if (exploreDishPlacesList != null && exploreDishPlacesList.isEmpty()) {
                        gridView.setVisibility(View.GONE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The wheel is hidden whether the load succeeded, failed or returned nothing.
            progress.setVisibility(View.GONE);

            super.onPostExecute(result);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling means the pending result is dropped instead of reaching onPostExecute on a
        // destroyed fragment.
        if (exploreDishAsyncTask != null)
            exploreDishAsyncTask.cancel(true);

        // The list and adapter are static, so they are nulled here; every instance's onCreate
        // creates fresh ones.
        exploreDishPlacesList = null;
        viewPostClickListener = null;
        dishFragmentAdapter = null;


        super.onDestroy();
    }

    /**
     * Lets other classes refresh the grid without holding this fragment; it does nothing after
     * onDestroy has nulled the adapter.
     */
    public static void notifyAdapterChanged() {
        if (dishFragmentAdapter != null)
            dishFragmentAdapter.notifyDataSetChanged();
    }


    /**
     * Unlike the stored "network_status" preference, this asks the ConnectivityManager at call
     * time. States other than CONNECTED, such as CONNECTING, count as offline, and a null
     * ConnectivityManager gives false.
     */
    public final boolean isInternetOn() {
        ConnectivityManager connec =
                (ConnectivityManager) getActivity().
                        getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connec != null) {
            // Only the mobile and Wi-Fi networks are checked, and either being connected counts as
            // online.
            if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                    connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                return true;

            } else if (
                    (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED) ||
                            connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs one dish-name search against the advance-search endpoint and replaces the grid's list
     * with the results.
     */
    private class ExploreSearchFoodAsyncTask extends AsyncTask<HashMap<String, String>, Void, ExploreAdvanceSearchDTO> {

        @Override
        protected ExploreAdvanceSearchDTO doInBackground(HashMap<String, String>... params) {
            String responseJsonString = null;
            ExploreAdvanceSearchDTO model = null;
            try {
                // Any failure while posting or parsing is printed and gives a null result, handled
                // in onPostExecute.
                String exploreFoodRequestParams = Utils.getJsonBodyParams(params[0]);

                String searchFoodURL = HTTPJsonPost
                        .getExactURL(Constants.SERVER_BASE_URL,
                                "dish/dishAdvanceSearch");
                HTTPJsonPost myhttp = new HTTPJsonPost();
                responseJsonString = myhttp.postData(searchFoodURL,
                        exploreFoodRequestParams);

                model = POJOToJSON.fromJson(responseJsonString,
                        ExploreAdvanceSearchDTO.class);


            } catch (Exception e) {

                e.printStackTrace();
            }
            return model;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The old dishes are cleared before the request, so the searching message in the empty
            // view is what shows while it runs.
            if (exploreDishPlacesList != null) {
                exploreDishPlacesList.clear();
                dishFragmentAdapter.notifyDataSetChanged();
            }
            cancelMessage.setVisibility(View.GONE);
            locationList.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Searching for dishes. Dont go away yet!");

        }

        @Override
        protected void onPostExecute(ExploreAdvanceSearchDTO result) {
            progress.setVisibility(View.GONE);
            // With a successful status the grid is made visible even when the result is empty, and
            // a status other than success changes nothing but the progress wheel.
            if (result != null) {
                try {
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (result.getObject().size() < 1) {


                            // The empty-result message comes with cancelMessage, whose tap leaves
                            // search mode and reloads the full feed.
                            errorText.setText("We couldn't find that dish. You've entered uncharted territory.");
                            cancelMessage.setVisibility(View.VISIBLE);
                        }
                        if (result.getObject() == null || result.getObject().isEmpty()) {

                        } else {
                            // The list is cleared again before adding, so results replace anything
                            // loaded while the search ran.
                            if (exploreDishPlacesList != null) {
                                exploreDishPlacesList.clear();
                                dishFragmentAdapter.notifyDataSetChanged();
                            }
                            // As in the feed, entries without a dish image are skipped.
                            for (DishPlaces s : result.getObject()) {
                                if (s.getDishImage() != null)
                                    exploreDishPlacesList.add(s);
                            }

                        }

                        gridView.setVisibility(View.VISIBLE);
                        dishFragmentAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The request or its parsing failed.
                errorText.setText(R.string.network_error);
            }
            super.onPostExecute(result);
        }

    }

}
