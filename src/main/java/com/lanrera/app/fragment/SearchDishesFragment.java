/*
 * Searches for dishes by keyword near the explore location and shows them in a staggered grid.
 * onCreate builds the adapter over searchFoodList and onCreateView finds the grid and its
 * empty-state view. onViewCreated runs after both, so it normalises the keyword there and starts
 * callSearchApi. ExploreSearchFoodAsyncTask posts the query off the main thread, then refills
 * searchFoodList, sets distances and reattaches the adapter. Tapping an item opens
 * ViewPostActivity for that dish.
 */
package com.lanrera.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.adapter.ExploreScreenDishFragmentAdapter;
import com.lanrera.app.dto.ExploreAdvanceSearchDTO;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.SharedDishPlacesList;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchDishesFragment extends ParentLocationFragment implements
        View.OnClickListener {

    /**
     * Key under which callers of newInstance must put the search keyword; without it no search
     * runs.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Stays null when no arguments are set, and onViewCreated then starts no search.
     */
    private String mKeyword=null;

    private OnFragmentInteractionListener mListener;

    private CustomTextView errorTextDishSearch;
    private ProgressWheel progressWheel;
    /**
     * The adapter is built over searchFoodList, so the async task changes what the grid shows by
     * mutating that list and reattaching the adapter.
     */
    StaggeredGridView gridView;
    SwipeRefreshLayout swipeRefreshLayout;
    ArrayList<DishPlaces> searchFoodList;
    ExploreScreenDishFragmentAdapter dishFragmentAdapter;

    public static SearchDishesFragment newInstance(Bundle args) {
        SearchDishesFragment fragment = new SearchDishesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchDishesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication application = new AnalyticsApplication();
        Tracker mTracker = application
                .getDefaultTracker(getActivity().getApplication());
        mTracker.setScreenName("SearchDishesFragment");

        long startTime = System.currentTimeMillis();
        // The event value is the milliseconds between startTime and the second clock read, so it
        // covers only the statements between the two reads.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Pages")
                .setValue(System.currentTimeMillis() - startTime)
                .setAction("Search Dishes Page Loading")
                .setLabel("SearchDishesFragment")
                .build());
        if (getArguments() != null) {
            mKeyword = getArguments().getString(ARG_PARAM1);
        }

        // The stored cLat and cLon preferences must hold numeric text. Double.parseDouble throws
        // NullPointerException for null and NumberFormatException otherwise, which fails onCreate.
        searchFoodList = new ArrayList<>();
        dishFragmentAdapter = new ExploreScreenDishFragmentAdapter(
                getActivity(), R.layout.explore_screen_dish_grid_item,
                searchFoodList,
                viewPostClickListener,
                Double.parseDouble(AppPreferences.getPreference("cLat")),
                Double.parseDouble(AppPreferences.getPreference("cLon")));
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search starts here rather than in onCreate because gridView and the error text exist
        // only after onCreateView.
        if (getArguments() != null) {
            mKeyword = getArguments().getString(ARG_PARAM1);

        }

        // The old results are emptied first so onPreExecute sees an empty list and shows the
        // progress wheel and searching message.
        if (mKeyword != null) {
            gridView.setVisibility(View.GONE);
            searchFoodList.clear();
            // Each run of two or more whitespace characters becomes one space: "  paneer   tikka "
            // trims to "paneer   tikka" and then becomes "paneer tikka". A single tab between
            // words stays as it is.
            mKeyword = mKeyword.trim();
            mKeyword = mKeyword.replaceAll("\\s{2,}+", " ");
            callSearchApi(mKeyword);
        }

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * The adapter fires this for grid items. It hides the soft keyboard through the clicked view's
     * window token and then opens that dish; the keyboard step is skipped when the view is null.
     */
    View.OnClickListener viewPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v!=null){
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            callViewPostFragment(v, false);

        }
    };

    /**
     * The clicked view's id is used as the position in searchFoodList, so the adapter must give
     * each item view its list position as id. The whole list goes to SharedDishPlacesList, and the
     * intent carries the small image, index and uid. The scroll-down flag comes from
     * chkIsClickComment, which the listener always passes as false.
     */
    private void callViewPostFragment(View v, boolean chkIsClickComment) {
        int index = v.getId();

        DishPlaces dishPlaces = searchFoodList.get(index);
        SharedDishPlacesList.setDishPlaces(searchFoodList);
        Intent viewPost = new Intent(getActivity(), ViewPostActivity.class);
        viewPost.putExtra("image", dishPlaces.getDishImage().getDishURL("s"));
        viewPost.putExtra("index", index);

        viewPost.putExtra(
                getActivity().getString(R.string.args_dish_place_uid),
                dishPlaces.getUid());
        viewPost.putExtra(getActivity().getString(R.string.args_scroll_down),
                chkIsClickComment);
        viewPost.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(viewPost);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The error screen is added beside the grid in the grid's parent and made its empty view,
        // so its message shows while the adapter has no items.
        View v = inflater.inflate(R.layout.search_dish_fragment, container,
                false);

        RelativeLayout dishRoot = (RelativeLayout) v.findViewById(R.id.dishRoot);
        View errorViewDishSearch = LayoutInflater.from(getActivity()).inflate(
                R.layout.error_screen, dishRoot, false);

        gridView = (StaggeredGridView) v.findViewById(R.id.dishGridView);
        errorTextDishSearch = (CustomTextView) errorViewDishSearch
                .findViewById(R.id.userMessage);
        ((ViewGroup) gridView.getParent()).addView(errorViewDishSearch);
        gridView.setEmptyView(errorViewDishSearch);
        progressWheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
        swipeRefreshLayout = (SwipeRefreshLayout) v
                .findViewById(R.id.swipeLayout);
        // Pull-to-refresh is disabled, so a swipe starts no reload.
        swipeRefreshLayout.setEnabled(false);
        return v;

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener, or attaching throws a
     * ClassCastException naming it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {

    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /*********************************************************************************************
     * Call Search API Start
     ****************************************************************************/

    private void callSearchApi(String keyWord) {
        // The network check reads the stored status rather than querying the system. Apart from
        // the offline message, every guard returns silently, including a keyword that trimming
        // reduced to empty.
        if (AppPreferences
                .getIntPreference("network_status") == NetworkUtil.TYPE_NOT_CONNECTED) {
            errorTextDishSearch.setText("Feed me your internet!");
            return;
        }
        if (Utils.getExploreSetLocation() == null || keyWord.contentEquals("")) {
            return;
        }
        // Asks for up to 2000 results from offset 0, ordered by distance from the explore
        // location. The stored device position is sent as currentLat/currentLng, and dishType and
        // cuisine are sent empty.
        HashMap<String, String> params = new HashMap<>();
        params.put("latitude",
                String.valueOf(Utils.getExploreSetLocation().getLatitude()));
        params.put("longitude",
                String.valueOf(Utils.getExploreSetLocation().getLongitude()));
        params.put("offset", String.valueOf(0));
        params.put("max", String.valueOf(2000));
        params.put("dishName", keyWord.trim());
        params.put("order",
                "distance");
        params.put("currentLat",
                AppPreferences.getPreference("cLat"));
        params.put("currentLng",
                AppPreferences.getPreference("cLon"));
        params.put("dishType", "");
        params.put("cuisine", "");

        ExploreSearchFoodAsyncTask exploreSearchFoodAsyncTask = new ExploreSearchFoodAsyncTask();
        exploreSearchFoodAsyncTask.execute(params);
    }

    private class ExploreSearchFoodAsyncTask extends
            AsyncTask<HashMap<String, String>, Void, ExploreAdvanceSearchDTO> {
        @Override
        protected ExploreAdvanceSearchDTO doInBackground(
                HashMap<String, String>... params) {
            ExploreAdvanceSearchDTO result = null;
            try {
                // Any exception here, from the network or from parsing, yields a null result.
                // onPostExecute then shows the network error message.
                String requestForServer = Utils.getJsonBodyParams(params[0]);

                String homeGetListURL = HTTPJsonPost.getExactURL(
                        Constants.SERVER_BASE_URL,
                        "dish/dishAdvanceSearch");
                HTTPJsonPost httpJsonPost = new HTTPJsonPost();
                httpJsonPost.postData(homeGetListURL, requestForServer);

                String response = httpJsonPost.postData(homeGetListURL,
                        requestForServer);
                result = POJOToJSON.fromJson(response,
                        ExploreAdvanceSearchDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wheel and the message appear only when the list is empty, which onViewCreated
            // ensures before each search.
            if (searchFoodList.size() == 0) {
                progressWheel.setVisibility(View.VISIBLE);
                errorTextDishSearch.setVisibility(View.VISIBLE);
                errorTextDishSearch
                        .setText("Searching for dishes. Dont go away yet!");
            }

        }

        @Override
        protected void onPostExecute(ExploreAdvanceSearchDTO result) {
            // The wheel is hidden in every outcome. With a non-SUCCESS status both the message and
            // the grid stay hidden.
            progressWheel.setVisibility(View.GONE);
            if (result != null) {
                errorTextDishSearch.setVisibility(View.GONE);
                try {
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                        // An empty or missing list shows the not-found text and leaves
                        // searchFoodList empty. The grid is then made visible, so its empty view
                        // shows that text.
                        if (result.getObject() == null || result.getObject().size() < 1) {
                            errorTextDishSearch.setVisibility(View.VISIBLE);
                            errorTextDishSearch
                                    .setText("We couldn't find that dish. You've entered uncharted territory.");
                        }
                        if (result.getObject() != null
                                && !result.getObject().isEmpty()) {
                            searchFoodList.clear();
                            // Only dishes with an image are kept, since callViewPostFragment reads
                            // the chosen dish's image.
                            for (DishPlaces object : result.getObject()) {
                                if (object.getDishImage() != null)
                                    searchFoodList.add(object);
                            }

                        }

                        // Distances are measured from the coordinates in the response, not from
                        // the device position. A dish whose place lacks either coordinate keeps
                        // its old distance. A dish with no place throws here, and the catch leaves
                        // the grid hidden.
                        String distance = null;
                        for (DishPlaces tempDishPlaces : searchFoodList) {
                            if (null != tempDishPlaces
                                    && tempDishPlaces.getPlace().getLatitude() != null
                                    && tempDishPlaces.getPlace().getLongitude() != null) {
                                distance = Utils.computeDistanceAndBearingV1(
                                        result.getLatitude(), result
                                                .getLongitude(), tempDishPlaces
                                                .getPlace().getLatitude(),
                                        tempDishPlaces.getPlace()
                                                .getLongitude(), getActivity());
                                tempDishPlaces.setDistance(distance);
                            }
                        }
                        // Detaching and reattaching the adapter makes the grid rebuild from the
                        // mutated list.
                        gridView.setAdapter(null);
                        gridView.setAdapter(dishFragmentAdapter);
                        gridView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                errorTextDishSearch.setText(R.string.network_error);
            }
            super.onPostExecute(result);
        }
    }



}
