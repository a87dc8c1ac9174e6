/*
 * Searches for restaurants by name near the explore location and lists them. onCreate builds the
 * adapter over searchFoodList using the stored search location, and onCreateView finds the list,
 * progress wheel and an empty-state view. onViewCreated normalises the keyword and calls
 * callSearchApi, whose ExplorePlaceSearchTask posts to place/placeAdvanceSearch off the main
 * thread. Its onPostExecute refills the list, sets distances and reattaches the adapter. Tapping a
 * row opens RestaurantDishActivity for that place.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.activity.RestaurantDishActivity;
import com.lanrera.app.adapter.SearchPlacesDishFragmentAdapter;
import com.lanrera.app.dto.ExplorePlaceDTO;
import com.lanrera.app.dto.ExplorePlaceModel;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchPlacesFragment extends ParentLocationFragment {

    /**
     * Callers of newInstance must put the search keyword under this key.
     */
    private static final String ARG_PARAM1 = "param1";

    private String mKeyword;

    private CustomTextView errorTextPlaceSearch;
    private ProgressWheel progressWheel;

    ListView placesListView;
    ArrayList<ExplorePlaceModel> searchFoodList;
    private SearchPlacesDishFragmentAdapter placeFragmentAdapter;



    public static SearchPlacesFragment newInstance(Bundle args) {
        SearchPlacesFragment fragment = new SearchPlacesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchPlacesFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsApplication application = new AnalyticsApplication();
        Tracker mTracker = application.getDefaultTracker(getActivity().getApplication());
        mTracker.setScreenName("SearchPlacesFragment");

        long startTime = System.currentTimeMillis();
        // The event value is the milliseconds between startTime and the second clock read.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Pages").setValue(System.currentTimeMillis() - startTime).setAction("Search Places Page Loading").setLabel("SearchPlacesFragment").build());

        if (getArguments() != null) {
            mKeyword = getArguments().getString(ARG_PARAM1);
        }

        searchFoodList = new ArrayList<>();
        // Both search-location preferences must hold numeric text: Double.valueOf throws on null
        // or non-numeric input, failing onCreate.
        double lat = Double.valueOf(AppPreferences.getPreference("search_location_lat"));
        double lng = Double.valueOf(AppPreferences.getPreference("search_location_lng"));
        placeFragmentAdapter = new SearchPlacesDishFragmentAdapter(getActivity(), R.layout.search_screen_place_item, searchFoodList, viewPostClickListener, lat, lng);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mKeyword = getArguments().getString(ARG_PARAM1);
        }
        // The list is hidden and emptied before the search. Trimming and collapsing whitespace
        // runs turns "  thai   house " into "thai house".
        if (mKeyword != null) {
            placesListView.setVisibility(View.GONE);
            searchFoodList.clear();
            mKeyword = mKeyword.trim();
            mKeyword = mKeyword.replaceAll("\\s{2,}+", " ");
            callSearchApi(mKeyword);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    View.OnClickListener viewPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getPositionForView maps the clicked row, or a view inside it, to its position in
            // searchFoodList.
            int index = placesListView.getPositionForView(v);
            ExplorePlaceModel dishPlaces = searchFoodList.get(index);
            // A place opens only when it has a uid. A place without address1 opens without an
            // address.
            if(dishPlaces != null && dishPlaces.getPlace() != null && dishPlaces.getPlace().getUid() != null) {
                callRestaurantFragment(dishPlaces.getPlace().getUid(),dishPlaces.getPlace().getName(), dishPlaces.getPlace().getAddress1() == null ? null : dishPlaces.getPlace().getAddress1().toLowerCase(),dishPlaces.getPlace().getLatitude(),dishPlaces.getPlace().getLongitude());
            }

        }

    };

    /**
     * The uid, name, lowercased address and coordinates travel as extras. The address, latitude
     * and longitude may each be null.
     */
    private void callRestaurantFragment(Long place_uid,String name , String address , Double lat , Double lng) {
        Intent restaurantDish = new Intent(getActivity(), RestaurantDishActivity.class);
        restaurantDish.putExtra("place_uid", place_uid);
        restaurantDish.putExtra("name", name);
        restaurantDish.putExtra("address", address);
        restaurantDish.putExtra("lat", lat);
        restaurantDish.putExtra("lng", lng);
        restaurantDish.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(restaurantDish);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The error screen is added beside the list and made its empty view, so its message shows
        // while the adapter has no rows.
        View v = inflater.inflate(R.layout.explore_restaurant_fragment, container, false);

        RelativeLayout dishRoot = (RelativeLayout) v.findViewById(R.id.placeRoot);
        View errorViewplaceSearch = LayoutInflater.from(getActivity()).inflate(R.layout.error_screen, dishRoot, false);

        placesListView = (ListView)v.findViewById(R.id.placeListView);
        errorTextPlaceSearch = (CustomTextView) errorViewplaceSearch.findViewById(R.id.userMessage);
        ((ViewGroup) placesListView.getParent()).addView(errorViewplaceSearch);
        placesListView.setEmptyView(errorViewplaceSearch);
        progressWheel = (ProgressWheel) v.findViewById(R.id.progressBarPlaces);
        return v;

    }


    // Call Search API Start----------------------------------------------------------------//

    public void callSearchApi(String keyword) {

        // Each guard returns silently with no message, so the error view keeps its previous text.
        if (AppPreferences.getIntPreference("network_status") == NetworkUtil.TYPE_NOT_CONNECTED || Utils.getExploreSetLocation() == null || keyword == null || keyword.contentEquals("")) {
            return;
        }
        // Asks for at most 100 places starting at the currentOffset field, with the explore
        // location as the search origin and the trimmed name as placeName.
        HashMap<String, String> params = new HashMap<>();
        params.put("latitude", String.valueOf(Utils.getExploreSetLocation().getLatitude()));
        params.put("longitude", String.valueOf(Utils.getExploreSetLocation().getLongitude()));
        params.put("offset", String.valueOf(currentOffset));
        params.put("max", String.valueOf(100));
        params.put("placeName", keyword.trim());

        ExplorePlaceSearchTask explorePlaceSearchTask = new ExplorePlaceSearchTask();
        explorePlaceSearchTask.execute(params);


    }


    private class ExplorePlaceSearchTask extends AsyncTask<HashMap<String, String>, Void, ExplorePlaceDTO> {
        @Override
        protected ExplorePlaceDTO doInBackground(HashMap<String, String>... params) {

            ExplorePlaceDTO result = null;
            try {
                String request = Utils.getJsonBodyParams(params[0]);
                String homeGetUrl = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, "place/placeAdvanceSearch");
                HTTPJsonPost httpJsonPost = new HTTPJsonPost();
                httpJsonPost.postData(homeGetUrl, request);
                String response = httpJsonPost.postData(homeGetUrl, request);
                result = POJOToJSON.fromJson(response, ExplorePlaceDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Unlike the dish search, the wheel and searching message show before every request.
            progressWheel.setVisibility(View.VISIBLE);
            errorTextPlaceSearch.setVisibility(View.VISIBLE);
            errorTextPlaceSearch.setText("Searching for Places. Don't go away yet!");
        }

        @Override
        protected void onPostExecute(ExplorePlaceDTO result) {
            // A null result, from a failed request or a failed parse, shows the network error
            // message.
            progressWheel.setVisibility(View.GONE);
            if (result != null) {
                try {
                    // With a non-SUCCESS status the wheel is hidden and the list stays hidden.
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                        // An empty list shows the no-restaurant text; the list is then cleared and
                        // shown empty, so the empty view displays that text.
                        if (result.getObject().size() == 0) {
                            errorTextPlaceSearch.setVisibility(View.VISIBLE);
                            errorTextPlaceSearch.setText("Sorry! There is no restaurant with this name in your city");
                        }

                        if (!searchFoodList.isEmpty())
                            searchFoodList.clear();
                        // Only places with a name are kept. A model with no place throws here, and
                        // the catch leaves the list hidden.
                        for (ExplorePlaceModel object : result.getObject()) {
                            if (object.getPlace().getName() != null)
                                searchFoodList.add(object);
                        }
                        String distance = null;
                        // Distances are measured from getCurrentLocation, while the adapter got
                        // the stored search location. Places lacking either coordinate keep their
                        // old distance.
                        for (ExplorePlaceModel tempExplorePlaceModel : searchFoodList) {
                            if (null != tempExplorePlaceModel && tempExplorePlaceModel.getPlace().getLatitude() != null && tempExplorePlaceModel.getPlace().getLongitude() != null) {
                                distance = Utils.computeDistanceAndBearingV1(getCurrentLocation().getLatitude(), getCurrentLocation().getLongitude(), tempExplorePlaceModel.getPlace().getLatitude(), tempExplorePlaceModel.getPlace().getLongitude(), getActivity());
                                tempExplorePlaceModel.setDistance(distance);
                            }
                        }
                        // Detaching and reattaching the adapter makes the list rebuild from the
                        // mutated searchFoodList.
                        placesListView.setAdapter(null);
                        placesListView.setAdapter(placeFragmentAdapter);
                        placesListView.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                errorTextPlaceSearch.setText(R.string.network_error);
            }
            super.onPostExecute(result);
        }
    }



}
