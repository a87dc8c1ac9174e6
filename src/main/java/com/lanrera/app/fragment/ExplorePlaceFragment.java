/*
 * Shows a paged list of nearby places and lets the user filter it between featured and all places,
 * search it by place name, call a place or open its detail screen. Loading runs through two
 * background tasks: ExplorePlaceAsyncTask posts the browse query that callPlaceList builds and
 * adds each page to the list, while ExplorePlaceSearchTask posts a name search from callSearchApi
 * and replaces the list. Both tasks fill the same explorePlaceList, which the static adapter is
 * bound to, so every change to the list is followed by notifyDataSetChanged. The flags isInsearch
 * and asyncOnProgress, the static isNull and the offset field together decide whether scrolling
 * may fetch another page. Shared preferences hold the filter choice, the search location and the
 * network status that these paths read.
 */
package com.lanrera.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.RestaurantDishActivity;
import com.lanrera.app.adapter.ExploreScreenPlacesListAdapter;
import com.lanrera.app.dto.ExplorePlaceDTO;
import com.lanrera.app.dto.ExplorePlaceModel;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomEditText;
import com.lanrera.app.widget.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class ExplorePlaceFragment extends ParentLocationFragment {
    private ListView placeListView;
    private CustomEditText search;
    private ImageView featuredAndroid;
    private RelativeLayout placesListViewLayout;
    private ProgressWheel progressBar;
    private CustomTextView errorText;
    private View errorView;
    private ImageView searchHomeImg;
    private ImageView arrowUp;

    /**
     * Backing list for the adapter. This same instance is handed to the adapter in onCreate, so it
     * is cleared and refilled in place and never reassigned.
     */
    private ArrayList<ExplorePlaceModel> explorePlaceList;
    private ExplorePlaceAsyncTask explorePlaceAsyncTask;
    /**
     * Set from a list task's onPreExecute until its onPostExecute ends. The scroll listener checks
     * it so that one page is not requested twice.
     */
    private boolean asyncOnProgress = false;
    /**
     * Static so that the static notifyDataSetChanged can reach it. Each onCreate replaces it with
     * an adapter over that instance's list.
     */
    public static ExploreScreenPlacesListAdapter placeFragmentAdapter;
    /**
     * Set true when a page comes back empty or a load returns nothing, which stops the scroll
     * listener from asking for more pages. A non-empty page sets it back to false.
     */
    public static boolean isNull;
    /**
     * Copied from the tapped place just before callRestaurantFragment, so it travels as an intent
     * extra.
     */
    private String phoneNo;
    /**
     * Copied along with phoneNo and passed as the followFlag extra.
     */
    private boolean followFlag;
    public Dialog filterDialog;
    RelativeLayout locationList;
    CustomTextView bangaloreLocation, delhiLocation, chennaiLocation, mumbaiLocation, puneLocation, hyderabadLocation, goaLocation;
    CustomTextView searchView;
    public boolean searchData = false;
    /**
     * Index of the first place to request. When it is 0, the reply replaces the list instead of
     * being added to it.
     */
    public int offset = 0;
    private ImageView cancelPlaceSearch;
    /**
     * True while name-search results are shown. It blocks paging, and it makes onResume repeat the
     * search instead of reloading the browse list.
     */
    private boolean isInsearch = false;
    String queryType;
    /**
     * Position in explorePlaceList of the last place that was tapped or called. onActivityResult
     * uses it to update that place's follow state.
     */
    int index;
    /**
     * Passed as the searchKeyword argument when setCity rebuilds the home tab.
     */
    private String query = null;

    View.OnClickListener placeNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getPositionForView counts the search header added in initializeViews as position 0,
            // so one is subtracted. For example, a tap on the row at list position 3 opens
            // explorePlaceList item 2.
            index = placeListView.getPositionForView(v);
            index--;
            ExplorePlaceModel dishPlaces = explorePlaceList.get(index);
            phoneNo = dishPlaces.getPlace().getPhone();
            followFlag = dishPlaces.getIsFollowing();
            // The detail screen is opened only for a place that has a uid.
            if (dishPlaces != null && dishPlaces.getPlace() != null && (dishPlaces.getPlace().getUid() != null))
                callRestaurantFragment(dishPlaces.getPlace().getUid(),
                        dishPlaces.getPlace().getName(),
                        dishPlaces.getPlace().getAddress1(),
                        dishPlaces.getPlace().getLatitude(),
                        dishPlaces.getPlace().getLongitude());
        }
    };

    View.OnClickListener dishImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    View.OnClickListener callRestaurantListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's id is used as the index into explorePlaceList.
            index = v.getId();
            ExplorePlaceModel dishPlaces = explorePlaceList.get(index);
            phoneNo = dishPlaces.getPlace().getPhone();
            // When a number exists, an analytics event is logged. It is tagged with the stored
            // login_uid, or with a skipped-login flag when none is stored. The dialer then opens
            // prefilled with the tel: URI. ACTION_DIAL only fills in the number and does not place
            // the call.
            if (phoneNo != null) {
                ArrayList<android.util.Pair<String, String>> props = new ArrayList<>();
                android.util.Pair<String, String> secondPair = null;
                if (AppPreferences.prefContains("login_uid")) {
                    secondPair = new android.util.Pair<String, String>("User id", AppPreferences.getPreference("login_uid"));
                } else {
                    secondPair = new android.util.Pair<>("Skipped Login", "true");
                }
                props.add(secondPair);
                Utils.sendAnalyticsMarker("Call - restaurant", props, getActivity());
                Uri number = Uri.parse("tel:" + phoneNo);
                Intent dial = new Intent(Intent.ACTION_DIAL, number);
                startActivity(dial);
            } else {
                // With no number, the failure event also carries the place uid, and a toast tells
                // the user.
                ArrayList<android.util.Pair<String, String>> props = new ArrayList<>();
                android.util.Pair<String, String> secondPair = null;
                if (AppPreferences.prefContains("login_uid")) {
                    secondPair = new android.util.Pair<String, String>("User id", AppPreferences.getPreference("login_uid"));
                } else {
                    secondPair = new android.util.Pair<>("Skipped Login", "true");
                }
                props.add(secondPair);
                android.util.Pair<String, String> pair = new android.util.Pair<String, String>("Restaurant id", String.valueOf(dishPlaces.getPlace().getUid()));
                props.add(pair);
                Utils.sendAnalyticsMarker("Call - restaurant failure", props, getActivity());
                Utils.showShortLengthToast(getActivity(), "No contact number available");
            }
        }
    };

    public static ExplorePlaceFragment newInstance(Bundle args) {
        ExplorePlaceFragment fragment = new ExplorePlaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        explorePlaceList = new ArrayList<>();
        // The saved filter choice picks the first query: "featured" when the featuredPlaces
        // preference is true, and "ALL" otherwise.
        if (AppPreferences.getBoolPreference("featuredPlaces")) {
            queryType = "featured";
        } else {
            queryType = "ALL";
        }
        // The adapter is built once here, before any view exists. It receives two row layouts, the
        // shared list, the tap and call listeners, and the coordinates of the current location.
        placeFragmentAdapter = new ExploreScreenPlacesListAdapter(getActivity(),
                R.layout.explore_place_list_item, R.layout.explore_place_list_item_with_dishes, explorePlaceList,
                placeNameClickListener, callRestaurantListener, getCurrentLocation().getLatitude(), getCurrentLocation().getLongitude());
    }

    /**
     * Opens the detail activity for one place. phoneNo and followFlag must already hold that
     * place's values. The activity is started through the parent fragment with request code 2.
     */
    private void callRestaurantFragment(Long place_uid, String name, String address, Double lat, Double lng) {
        Intent intent = new Intent(getActivity(), RestaurantDishActivity.class);
        intent.putExtra("place_uid", place_uid);
        intent.putExtra("name", name);
        intent.putExtra("address", address);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("phoneNo", phoneNo);
        intent.putExtra("followFlag", followFlag);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getParentFragment().startActivityForResult(intent, 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.explore_restaurant_fragment, container, false);
        initializeViews(v);
        // Each newly created view starts a load using the current offset and query type.
        callPlaceList(queryType);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInsearch) {
        }
        // This runs only when the locationChanged preference is set. In search mode with non-blank
        // text, it hides the keyboard and repeats the trimmed search at the new location.
        // Otherwise it empties the list, sets the funnel icon for the saved filter, resets offset
        // to 0 and reloads the first page.
        if (AppPreferences.getBoolPreference("locationChanged")) {
            if (isInsearch) {
                if (search.getText() != null && !search.getText().toString().matches("") &&
                        !search.getText().toString().trim().matches("")) {
                    View viewFocus = getActivity().getCurrentFocus();
                    if (viewFocus != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                    }
                    if (isInternetOn()) {
                        callSearchApi(search.getText().toString().trim());
                    } else {
                        errorText.setText(getString(R.string.network_error));
                        Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
                    }

                }
            } else {
                placeListView.setVisibility(View.VISIBLE);
                explorePlaceList.clear();
                placeFragmentAdapter.notifyDataSetChanged();
                offset = 0;
                if (AppPreferences.getBoolPreference("featuredPlaces")) {
                    featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel_orange));
                } else {
                    featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel));
                }
                if (AppPreferences.getBoolPreference("featuredPlaces")) {
                    queryType = "featured";
                } else {
                    queryType = "ALL";
                }

                callPlaceList(queryType);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 brings the place's new follow state in the followFlag extra. That state is
        // applied to the row at index, and then the list slides in over 350 ms; the animation is
        // cleared when it ends.
        if (resultCode == 2) {
            if (data != null) {
                explorePlaceList.get(index).setIsFollowing(data.getBooleanExtra("followFlag", false));
                placeFragmentAdapter.notifyDataSetChanged();
            }
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    placesListViewLayout.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setDuration(350);
            placesListViewLayout.startAnimation(animation);
        }
    }

    /**
     * Refreshes the adapter of the most recently created instance, because the field is static.
     */
    public static void notifyDataSetChanged() {
        placeFragmentAdapter.notifyDataSetChanged();
    }

    /**
     * Detaching and reattaching the adapter rebuilds the rows and returns the list to the top. The
     * up-arrow button relies on this.
     */
    public void resetListView() {
        placeListView.setAdapter(null);
        placeListView.setAdapter(placeFragmentAdapter);
    }

    private void initializeViews(View v) {
        placeListView = (ListView) v.findViewById(R.id.placeListView);
        RelativeLayout dishRoot = (RelativeLayout) v.findViewById(R.id.placeRoot);
        // Inflated with the root as parent only so that it gets RelativeLayout params, which the
        // next line centers. It is attached to the list's parent further down.
        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_screen, dishRoot, false);
        ((RelativeLayout.LayoutParams) errorView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        placesListViewLayout = (RelativeLayout) v.findViewById(R.id.placeListViewLayout);
        arrowUp = (ImageView) v.findViewById(R.id.arrow_up);
        progressBar = (ProgressWheel) v.findViewById(R.id.progressBarPlaces);
        errorText = (CustomTextView) errorView.findViewById(R.id.userMessage);
        locationList = (RelativeLayout) errorView.findViewById(R.id.locationList);
        // Each city label in the empty view calls setCity with fixed coordinates and a display
        // name. This gives the user somewhere to go when no places are found.
        bangaloreLocation = (CustomTextView) errorView.findViewById(R.id.bangaloreLocation);
        delhiLocation = (CustomTextView) errorView.findViewById(R.id.delhiLocation);
        chennaiLocation = (CustomTextView) errorView.findViewById(R.id.chennaiLocation);
        mumbaiLocation = (CustomTextView) errorView.findViewById(R.id.mumbaiLocation);
        puneLocation = (CustomTextView) errorView.findViewById(R.id.puneLocation);
        hyderabadLocation = (CustomTextView) errorView.findViewById(R.id.hyderabadLocation);
        goaLocation = (CustomTextView) errorView.findViewById(R.id.goaLocation);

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
                setCity(13.042560, 80.20793, "Chennai, Tamil Nadu, India");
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

        ((ViewGroup) placeListView.getParent()).addView(errorView);
        // As the list's empty view, the error view shows whenever the adapter has no rows. It
        // carries both the status text and the city choices.
        placeListView.setEmptyView(errorView);

        // The search box, filter button and cancel icon live in a list header. The header is added
        // before setAdapter, which older ListView versions require.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.search_box_places, null);
        searchHomeImg = (ImageView) headerView.findViewById(R.id.searchHomeImg);
        search = (CustomEditText) headerView.findViewById(R.id.search);
        featuredAndroid = (ImageView) headerView.findViewById(R.id.fiterPlaces);
        cancelPlaceSearch = (ImageView) headerView.findViewById(R.id.cancelPlaceSearch);
        placeListView.addHeaderView(headerView);
        placeListView.setAdapter(placeFragmentAdapter);
        arrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetListView();
            }
        });
        // Leaves search mode: it clears the box, takes the query type from the saved filter,
        // empties the list and loads the first browse page.
        cancelPlaceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPlaceSearch.setVisibility(View.GONE);
                if (
                        AppPreferences.getBoolPreference("featuredPlaces")) {
                    queryType = "featured";
                } else {
                    queryType = "ALL";
                }
                search.setText("");
                isInsearch = false;
                resetOffset();
                offset = 0;
                explorePlaceList.clear();
                placeFragmentAdapter.notifyDataSetChanged();
                callPlaceList(queryType);
            }
        });
        // On the keyboard's search action, the keyboard is hidden and the raw text is searched
        // when the device is online. Returning false lets the editor's default handling run as
        // well.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && search.getText() != null) {
                    View viewFocus = getActivity().getCurrentFocus();
                    if (viewFocus != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                    }
                    if (isInternetOn()) {
                        callSearchApi(search.getText().toString());
                    } else {
                        Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
                    }
                }
                return false;
            }
        });
        // matches with this plain-word pattern is true only for exactly "featured". The orange
        // funnel marks the featured filter.
        if (queryType.matches("featured")) {
            featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel_orange));
        } else {
            featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel));
        }
        featuredAndroid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
        // The search icon runs the same steps as the keyboard's search action.
        searchHomeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (search.getText() != null) {
                    View viewFocus = getActivity().getCurrentFocus();
                    if (viewFocus != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                    }
                    if (isInternetOn()) {
                        callSearchApi(search.getText().toString());
                    } else {
                        Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
                    }
                }
            }
        });
        // Load the next page when the list nears its end
        placeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The up-arrow appears once more than six rows have scrolled past the top.
                if (firstVisibleItem > 6) {
                    arrowUp.setVisibility(View.VISIBLE);
                } else {
                    arrowUp.setVisibility(View.GONE);
                }
                // A page is requested when the last visible row is within 20 rows of the end. This
                // happens only in browse mode, with rows already loaded, no load running and the
                // last page not empty. Example: with the header plus 50 places, totalItemCount is
                // 51. Visible rows 25 through 31 give 25 + 7 = 32 ≥ 31, so a load with offset 50
                // starts.
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 2 * 10)
                        && !isNull && !isInsearch && explorePlaceList.size() > 0 && !asyncOnProgress) {
                    // The next page starts right after the places already held.
                    offset = explorePlaceList.size();
                    callPlaceList(queryType);
                }
            }
        });

    }

    /**
     * Reports connected only when the mobile or Wi-Fi network is CONNECTED. Every other
     * state, or a missing ConnectivityManager, gives false.
     */
    public final boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        boolean connected = false;
        ConnectivityManager connec =
                (ConnectivityManager) getActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connec != null) {
            // The mobile entry is null-checked because getNetworkInfo returns null for a network
            // type the device does not support.
            if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                    (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                //we are connected to a network
                connected = true;
            } else if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED) ||
                    (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED)) {
                connected = false;
            }
        }
        return connected;
    }

    /**
     * Saves the chosen city as the explore location and as the search label text, then replaces
     * the container with a new HomeTabFragment that carries query and queryType. The whole tab
     * therefore reloads at that spot. When offline, only a toast is shown. The city list is hidden
     * in both cases.
     */
    public void setCity(double latitude, double longitude, String add) {
        locationList.setVisibility(View.GONE);
        if (isInternetOn()) {
            CustomTextView searchLocationView = (CustomTextView) getActivity().findViewById(R.id.searchLocationView);
            Utils.setExploreLocation(String.valueOf(latitude), String.valueOf(longitude));
            searchLocationView.setText(add);
            AppPreferences.setPreference("search_location_text", add);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putString("searchKeyword", query);
            args.putString("queryType", queryType);
            fragmentManager.beginTransaction().replace(R.id.container, HomeTabFragment.newInstance(args)).commit();
        } else {
            Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
        }
    }

    /**
     * Builds a new dialog on each call. Only the filter tab is reachable: the sort header is
     * hidden below, and its radio buttons get a typeface but no listener.
     */
    public void showFilterDialog() {
        filterDialog = new Dialog(getActivity(), R.style.DialogCustomTheme);
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(R.layout.filter_and_sort_dialog);
        WindowManager.LayoutParams windowParams = filterDialog.getWindow().getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final CustomTextView filterText = (CustomTextView) filterDialog.findViewById(R.id.filterText);
        final CustomTextView sortText = (CustomTextView) filterDialog.findViewById(R.id.sortText);
        final LinearLayout filterLayout = (LinearLayout) filterDialog.findViewById(R.id.filterLayout);
        final LinearLayout sortbyLayout = (LinearLayout) filterDialog.findViewById(R.id.sortbyLayout);
        final View filterSelect = filterDialog.findViewById(R.id.filterSelect);
        final View sortSelect = filterDialog.findViewById(R.id.sortSelect);
        final ImageView filterIcon = (ImageView) filterDialog.findViewById(R.id.filterIcon);
        final ImageView sortIcon = (ImageView) filterDialog.findViewById(R.id.sortIcon);
        ImageView cancelImage = (ImageView) filterDialog.findViewById(R.id.cancelImage);
        final RelativeLayout filterOptionsLayout = (RelativeLayout) filterDialog.findViewById(R.id.filterOptionsLayout);
        final RelativeLayout sortByOptionsLayout = (RelativeLayout) filterDialog.findViewById(R.id.sortByOptionsLayout);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "futuralt_light.ttf");
        RadioGroup filterRadioGroup = (RadioGroup) filterDialog.findViewById(R.id.filterRadioGroup);
        RadioGroup sortbyRadioGroup = (RadioGroup) filterDialog.findViewById(R.id.sortbyRadioGroup);
        final RadioButton featuredButton = (RadioButton) filterDialog.findViewById(R.id.featuredButton);
        final RadioButton showAllButton = (RadioButton) filterDialog.findViewById(R.id.showAllButton);
        RadioButton recentSort = (RadioButton) filterDialog.findViewById(R.id.recentSort);
        RadioButton distanceSort = (RadioButton) filterDialog.findViewById(R.id.distanceSort);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
            }
        });
        // Tapping the filter header shows its options and colors it as the active tab.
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
        sortbyLayout.setVisibility(View.GONE);
        featuredButton.setTypeface(tf);
        showAllButton.setTypeface(tf);
        recentSort.setTypeface(tf);
        distanceSort.setTypeface(tf);
        // The preselected button follows the "featuredPlaces" preference, which the listener below
        // also writes.
        if (AppPreferences.getBoolPreference("featuredPlaces")) {
            featuredButton.setChecked(true);
        } else {
            showAllButton.setChecked(true);
        }
        // The listener is attached after the preselection above, so setChecked there does not
        // start a reload. A change saves the new choice, updates queryType and the funnel icon,
        // empties the list, reloads from the first page and closes the dialog.
        filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (featuredButton.isChecked()) {
                    AppPreferences.setBoolPreference("featuredPlaces", true);
                    queryType = "featured";
                    featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel_orange));
                } else if (showAllButton.isChecked()) {
                    AppPreferences.setBoolPreference("featuredPlaces", false);
                    queryType = "ALL";
                    featuredAndroid.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.funnel));
                }
                explorePlaceList.clear();
                placeFragmentAdapter.notifyDataSetChanged();
                // The filtered list starts again from its first page.
                offset = 0;
                callPlaceList(queryType);
                filterDialog.dismiss();
            }
        });
        filterDialog.setCanceledOnTouchOutside(true);
        filterDialog.show();

    }

    /**
     * The network check reads the stored network_status preference, not the live connection.
     * Coordinates come from the saved search location. Featured loads ask for 25 places and other
     * loads ask for 50. When offline, only the error text changes.
     */
    private void callPlaceList(String queryType) {
        if (AppPreferences.getIntPreference("network_status") !=
                NetworkUtil.TYPE_NOT_CONNECTED) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", AppPreferences.getPreference("pref_token"));
            params.put("latitude", AppPreferences.getPreference("search_location_lat"));
            params.put("longitude", AppPreferences.getPreference("search_location_lng"));
            params.put("queryType", queryType);
            params.put("offset", String.valueOf(offset));
            if (!queryType.matches("featured")) {
                params.put("max", String.valueOf(50));
            } else {
                params.put("max", String.valueOf(25));
            }
            // A new task is made on each call because an AsyncTask can run only once. The
            // reference is kept so that callSearchApi can cancel a running load.
            explorePlaceAsyncTask = new ExplorePlaceAsyncTask();
            explorePlaceAsyncTask.execute(params);
        } else {
            errorText.setText("Feed me your internet!");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records pager position 1 each time this page becomes visible.
        if (isVisibleToUser) {
            AppPreferences.setIntPreference("pagerPosition", 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private class ExplorePlaceAsyncTask extends AsyncTask<HashMap<String, String>, Void, ExplorePlaceDTO> {

        /**
         * Posts the parameters as a JSON body to the explore endpoint and maps the reply. Any
         * exception leaves dto null, and onPostExecute treats that as the last page.
         */
        @Override
        protected ExplorePlaceDTO doInBackground(HashMap<String, String>... params) {

            ExplorePlaceDTO dto = null;

            try {
                String json = Utils.getJsonBodyParams(params[0]);
                String homeGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,
                        "place/getExplorePlaces");
                HTTPJsonPost httpJsonPost = new HTTPJsonPost();
                String response = httpJsonPost.postData(homeGetListURL, json);
                dto = POJOToJSON.fromJson(response, ExplorePlaceDTO.class);

            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return dto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks a load as running and hides the city choices while the progress wheel and
            // status text are shown.
            asyncOnProgress = true;
            locationList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            errorText.setText("Finding nearby restaurants");
        }

        @Override
        protected void onPostExecute(ExplorePlaceDTO result) {

            if (result != null) {
                try {
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                        searchData = false;
                        // With offset 0, the list is cleared before adding, so a first page
                        // replaces old rows and later pages are appended.
                        if (offset == 0) {
                            explorePlaceList.clear();
                            placeFragmentAdapter.notifyDataSetChanged();
                        }
                        explorePlaceList.addAll(result.getObject());
                        if (placeFragmentAdapter != null) {
                            placeFragmentAdapter.notifyDataSetChanged();
                        }
                        // An empty page sets isNull, which stops scroll loads. For example, a
                        // reply with 0 places after a first page of 50 keeps those 50 rows and
                        // ends paging.
                        if (result.getObject() != null) {
                            if (result.getObject().size() == 0) {
                                isNull = true;
                            } else {
                                isNull = false;
                            }
                        }
                    } else if (result.getStatus().equalsIgnoreCase(
                            getActivity().getString(R.string.response_failure))) {
                        // A failure status shows the server's message, and when that message says
                        // the token does not exist, the user is logged out.
                        Utils.showShortLengthToast(getActivity(), result.getMessage());
                        if (result.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")) {
                            logout();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null result also counts as the last page.
                isNull = true;
            }
            try {
                // In both network states, an empty list hides the list view and offers the city
                // choices in the empty view.
                if (AppPreferences.getIntPreference("network_status")
                        != NetworkUtil.TYPE_NOT_CONNECTED) {
                    if (explorePlaceList.isEmpty()) {
                        placeListView.setVisibility(View.GONE);
                        errorText.setText("This doesn't look too promising. Try a different locality, maybe?");
                        locationList.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (explorePlaceList.isEmpty()) {
                        placeListView.setVisibility(View.GONE);
                        errorText.setText("This doesn't look too promising. Try a different locality, maybe?");
                        locationList.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared only after the result is applied, so the scroll listener cannot request
            // again mid-update. The wheel is hidden along with it.
            asyncOnProgress = false;
            progressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    /**
     * Logs the search analytics event first, even when no search follows. A search starts only
     * when the stored network status is connected, an explore location is set and the text is not
     * empty. It then enters search mode, cancels a running list load, clears the list and swaps
     * the filter button for the cancel icon. Finally it requests up to 100 places matching the
     * trimmed name, starting at currentOffset.
     */
    public void callSearchApi(String search) {
        ArrayList<android.util.Pair<String, String>> props = new ArrayList<>();
        android.util.Pair<String, String> pair = new android.util.Pair<String, String>("query", search);
        android.util.Pair<String, String> secondPair = null;
        if (AppPreferences.prefContains("login_uid")) {
            secondPair = new android.util.Pair<String, String>("User id",
                    AppPreferences.getPreference("login_uid"));
        } else {
            secondPair = new android.util.Pair<>("Skipped Login", "true");
        }
        props.add(pair);
        props.add(secondPair);
        Utils.sendAnalyticsMarker("Search - place", props, getActivity());
        if (AppPreferences.getIntPreference("network_status") != NetworkUtil.TYPE_NOT_CONNECTED) {
            if (Utils.getExploreSetLocation() != null) {
                if (search != null && !search.contentEquals("")) {
                    isInsearch = true;
                    // A list load still running would replace the search results when it ends.
                    if (explorePlaceAsyncTask != null) {
                        explorePlaceAsyncTask.cancel(true);
                    }
                    resetOffset();
                    explorePlaceList.clear();
                    placeFragmentAdapter.notifyDataSetChanged();
                    cancelPlaceSearch.setVisibility(View.VISIBLE);
                    featuredAndroid.setVisibility(View.GONE);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("latitude", String.valueOf(Utils.getExploreSetLocation().getLatitude()));
                    params.put("longitude", String.valueOf(Utils.getExploreSetLocation().getLongitude()));
                    params.put("offset", String.valueOf(currentOffset));
                    params.put("max", String.valueOf(100));
                    params.put("placeName", search.trim());
                    ExplorePlaceSearchTask explorePlaceSearchTask = new ExplorePlaceSearchTask();
                    explorePlaceSearchTask.execute(params);
                }
            }
        }
    }

    /**
     * Runs one place-name search. Any exception gives a null result, which shows the network error
     * message.
     */
    private class ExplorePlaceSearchTask extends AsyncTask<HashMap<String, String>, Void, ExplorePlaceDTO> {

        @Override
        protected ExplorePlaceDTO doInBackground(HashMap<String, String>... params) {

            ExplorePlaceDTO dto = null;

            try {
                // The same parameter-map-to-JSON step as the list task, sent to the advanced
                // search endpoint. The reply is mapped into the same DTO type that the list uses.
                String json = Utils.getJsonBodyParams(params[0]);
                String placeSearchURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,
                        "place/placeAdvanceSearch");
                HTTPJsonPost httpJsonPost = new HTTPJsonPost();
                String response = httpJsonPost.postData(placeSearchURL, json);
                response = httpJsonPost.postData(placeSearchURL, json);
                dto = POJOToJSON.fromJson(response, ExplorePlaceDTO.class);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return dto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is emptied before the request so that the empty view shows the searching
            // message.
            explorePlaceList.clear();
            placeFragmentAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Searching for Places. Don't go away yet!");
        }

        @Override
        protected void onPostExecute(ExplorePlaceDTO result) {

            // The wheel is hidden first, whatever the outcome.
            progressBar.setVisibility(View.GONE);
            if (result != null) {
                try {
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                        // A successful empty reply puts a not-found message in the empty view. The
                        // list is then rebuilt from the reply, skipping places that have no name,
                        // and made visible again.
                        if (result.getObject().size() == 0) {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText("Sorry! We couldn't find the place you were looking for");
                        }
                        if (!explorePlaceList.isEmpty()) {
                            explorePlaceList.clear();
                        }
                        for (ExplorePlaceModel object : result.getObject()) {
                            if (object.getPlace().getName() != null) {
                                explorePlaceList.add(object);
                            }
                        }
                        placeFragmentAdapter.notifyDataSetChanged();
                        placeListView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null result, from any exception in doInBackground, shows the network error
                // text.
                errorText.setText(R.string.network_error);
            }
            super.onPostExecute(result);
        }
    }

}
