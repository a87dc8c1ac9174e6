/*
 * Shows the places a user follows as a paged list. onCreate builds an empty list and an adapter
 * for it, and onCreateView wires the list view, an error empty view and scroll handling, then
 * starts the first load when online and nothing is held yet. Each load goes through createParams,
 * which packs token, currentOffset, pageSize and userId into a map and runs a background task that
 * posts it as JSON and parses a FollowingRestaurantDTO. On the UI thread, results are appended to
 * the list and the adapter is told to redraw. Later pages come from onLastListItemDisplayed, and
 * onResume reloads from the start when the followedPlace preference is true.
 */
package com.lanrera.app.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.RestaurantDishActivity;
import com.lanrera.app.adapter.FollowingPlacesAdapter;
import com.lanrera.app.dto.FollowingRestaurantDTO;
import com.lanrera.app.model.FollowingRestaurant;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Lists the places a user follows, loaded from the server one page at a time as the list scrolls.
 * Each instance keeps its own list, adapter, user and views.
 */
public class FollowingPlacesFragment extends ParentFragment {


    /**
     * Rows are appended here and mAdapter is then notified; the click listener uses a row's
     * position as the index into this list.
     */
    public List<FollowingRestaurant> followingRestaurantList;
    public FollowingPlacesAdapter mAdapter;

    /**
     * Id of the user whose followed places are loaded, sent as the uid parameter; a null value is
     * sent as the text "null" by String.valueOf.
     */
    public Long userId;
    public ListView restaurantListView;
    public ProgressWheel progressWheel;

    public ProgressDialog progressDialog;
    public CustomTextView errorText;

    /**
     * Stores the id in the arguments under "userId", which onCreate reads back; a null uId fails
     * when it is unboxed to long by putLong.
     */
    public static FollowingPlacesFragment newInstance(Long uId) {
        FollowingPlacesFragment frag = new FollowingPlacesFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("userId", uId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, userId stays null.
            userId = getArguments().getLong("userId");
        }
        followingRestaurantList = new ArrayList<>();

        // The click listener is a field initializer, so it already exists when the adapter is
        // built here.
        mAdapter = new FollowingPlacesAdapter(getActivity(), R.layout.following_places_item, followingRestaurantList,restaurantInfoClickListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_following_places, container, false);
        restaurantListView = (ListView) v.findViewById(R.id.followingPlacesListView);
        progressWheel = (ProgressWheel) v.findViewById(R.id.progressPlaces);

        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.followingPlacesRoot);
        // The error screen is inflated against the root only for its layout params, then added to
        // the list's parent so it can serve as the list's empty view.
        View errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_screen, rl, false);
        errorText = (CustomTextView) errorView.findViewById(R.id.userMessage);
        ((ViewGroup)restaurantListView.getParent()).addView(errorView);

        restaurantListView.setAdapter(mAdapter);
        // While the adapter has no rows, the list shows errorView in its place, and that is where
        // errorText messages appear.
        restaurantListView.setEmptyView(errorView);
        restaurantListView.setOnScrollListener(this);
        pageSize = 20;
        // Offline, nothing is requested. Online, the first load runs only if no places are held,
        // so recreating the view over a list that is already filled does not fetch again.
        if (AppPreferences.getIntPreference("network_status") == NetworkUtil.TYPE_NOT_CONNECTED) {
        } else if (followingRestaurantList.isEmpty()) {
            restaurantListView.setVisibility(View.VISIBLE);
            // Clearing the flag here keeps the onResume that follows from loading the same first
            // page a second time.
            AppPreferences.setBoolPreference("followedPlace",false);
            resetOffset();
            createParams();
        }
        return v;
    }

    @Override
    public void onResume() {
        pageSize = 20;
        // A true followedPlace flag is cleared before the reload so it happens once; the list is
        // emptied and the adapter notified before the fetch starts from the reset offset.
        if(AppPreferences.getBoolPreference("followedPlace")){
            AppPreferences.setBoolPreference("followedPlace", false);
            followingRestaurantList.clear();
            mAdapter.notifyDataSetChanged();
            resetOffset();
            createParams();
        }
        super.onResume();
    }


    View.OnClickListener restaurantInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the clicked view, which may sit inside a row, to that row's position in the
            // list.
            final int index = restaurantListView.getPositionForView(v);
            // The place's uid, name, first address line, coordinates, phone and follow state are
            // passed as extras.
            Intent in = new Intent(getActivity(), RestaurantDishActivity.class);
            in.putExtra("place_uid", followingRestaurantList.get(index).getPlace().getUid());
            in.putExtra("name",followingRestaurantList.get(index).getPlace().getName());
            in.putExtra("address",followingRestaurantList.get(index).getPlace().getAddress1());
            in.putExtra("lat",followingRestaurantList.get(index).getPlace().getLatitude());
            in.putExtra("lng",followingRestaurantList.get(index).getPlace().getLongitude());
            in.putExtra("phoneNo",followingRestaurantList.get(index).getPlace().getPhone());
            in.putExtra("followFlag",followingRestaurantList.get(index).getIsFollowing());
            in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(in);
        }
    };

    @Override
    protected void onLastListItemDisplayed(int totalItemCount, int lastItem) {
        // Passes the count of places already held to nextOffset, then requests the page at the
        // resulting currentOffset.
        nextOffset(followingRestaurantList.size());
        createParams();
    }

    /**
     * Each call starts a new background task; max is the page size of 20 set in onCreateView and
     * onResume.
     */
    private void createParams(){
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", AppPreferences.getPreference("pref_token"));
        hashMap.put("offset", String.valueOf(currentOffset));
        hashMap.put("max", String.valueOf(pageSize));
        hashMap.put("uid", String.valueOf(userId));
        new followinRestaurantAsyncTask().execute(hashMap);
    }

    private class followinRestaurantAsyncTask extends AsyncTask<HashMap<String, String>, Void, FollowingRestaurantDTO> {
        @Override
        protected FollowingRestaurantDTO doInBackground(HashMap<String, String>... hashParams) {
            // Runs off the UI thread: builds the JSON body from the map, posts it to
            // place/getFollowingResturants and maps the reply to a DTO.
            try {
                String jsonRequest = Utils.getJsonBodyParams(hashParams[0]);
                String restaurantURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, "place/getFollowingResturants");
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String result = jsonPost.postData(restaurantURL, jsonRequest);

                return POJOToJSON.fromJson(result, FollowingRestaurantDTO.class);
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any network or parsing failure is only printed, and null is returned, which
                // onPostExecute shows as a network error.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wheel shows only while at most one place is loaded, so loading later pages under
            // a filled list does not show it.
            if (followingRestaurantList.size() <= 1) {
                progressWheel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(FollowingRestaurantDTO followingRestaurantDTO) {
            // The user left the screen while the request ran; the fragment has no activity now.
            if (getActivity() == null) {
                return;
            }
            FollowingRestaurantDTO restaurantResults = followingRestaurantDTO;
            progressWheel.setVisibility(View.GONE);
            if (restaurantResults != null) {
                if (restaurantResults.getStatus().equalsIgnoreCase("SUCCESS")) {
                    // Each successful page is appended; an empty page leaves the list as it was.
                    followingRestaurantList.addAll(restaurantResults.getObject());
                    if (followingRestaurantList.size() != 0) {

                        // For the first page, the adapter is set on the list again before the
                        // redraw.
                        if (currentOffset == 0) {
                            restaurantListView.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Reached only when the list was empty and this page also had no places;
                        // the text shows in the empty view.
                        errorText.setText("Not Following a Place yet.");
                    }

                } else if (restaurantResults.getStatus().equalsIgnoreCase(getActivity().getString(R.string.response_failure))) {
                    // A failure reply with this message leads to logout; any other failure leaves
                    // the screen unchanged.
                    if (restaurantResults.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")) {
                        logout();
                    }
                }
            } else {
                // The empty view shows it while no place is loaded.
                errorText.setText(R.string.network_error);
            }
            try {
                // In either network state, an empty list ends with the list view hidden;
                // exceptions from this step are only printed.
                if (AppPreferences.getIntPreference("network_status") == NetworkUtil.TYPE_NOT_CONNECTED) {
                    if(followingRestaurantList.isEmpty()){
                        restaurantListView.setVisibility(View.GONE);
                    }
                }else{
                    if(followingRestaurantList.isEmpty()){
                        restaurantListView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(followingRestaurantDTO);
        }
    }
}
