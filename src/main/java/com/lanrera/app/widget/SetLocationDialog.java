/*
 * Shows a dialog where the user picks a location, either by choosing a Places autocomplete
 * suggestion or by tapping the row for the current location. The choice is saved under
 * explore-location or dish-location preference keys, depending on locationType. For "postlocation"
 * the chosen coordinates also start RestaurantListAsyncTask, whose result is written into static
 * lists and views of PostMultipleDishDetailsFragment. showPopUp reads mContext, currentLocation
 * and locationType, so the four-argument constructor must set them before it is called. Place
 * details come from a GoogleApiClient that showPopUp creates, and listeners set through
 * setExploreLocationChangedListener are called when the explore location is set.
 */
package com.lanrera.app.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.BaseActivity;
import com.lanrera.app.adapter.PlaceAutocompleteAdapter;
import com.lanrera.app.dto.RestaurantSearchDTO;
import com.lanrera.app.fragment.PostMultipleDishDetailsFragment;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pop-up for searching a location to search near
 */
public class SetLocationDialog {

    private static String TAG = "SetLocationDialog";
    private Context mContext;
    private Dialog dialog;
    private ImageView autoCompleteClearButton;
    private ProgressDialog progressDialog;
    private AutoCompleteTextView autoCompleteTextView;
    private PlaceAutocompleteAdapter mAdapter;
    /**
     * Holds the latest restaurant fetch so that getRestaurantList can cancel it before starting a
     * new one.
     */
    private RestaurantListAsyncTask restaurantListAsyncTask;
    GoogleApiClient mGoogleApiClient;
    private CustomTextView seLocationGuide;
    private ExploreLocationListener mExploreLocationListener;
    private CustomTextView searchLocationView;
    private Location currentLocation;
    /**
     * Compared in lower case against "applocation" and "postlocation"; with any other value,
     * tapping the current-location row does nothing once GPS is on, and picking a suggestion only
     * sets the text and closes the dialog.
     */
    String locationType;
    ProgressWheel setLocationProgress;
    /**
     * Sent as "max" and "offset"; nothing in this class changes them, so each request asks for the
     * first 20 results.
     */
    int pageSize = 20;
    int currentOffset = 0;
    /**
     * Used to set mContext, searchLocationView, currentLocation, locationType
     */
    public SetLocationDialog(Context context, CustomTextView viewSearchLocation, Location mCurrentLocation, String typeOfLocation) {

        // The context is later cast to Activity and to BaseActivity, so it must be a BaseActivity.
        mContext = context;
        searchLocationView = viewSearchLocation;
        currentLocation = mCurrentLocation;
        locationType = typeOfLocation;
    }

    /**
     * Leaves every field at its default, so showPopUp cannot run on an instance built this way.
     */
    public SetLocationDialog(){
    }

    public interface ExploreLocationListener {

        void exploreLocationChanged();
    }

    public void setExploreLocationChangedListener(ExploreLocationListener exploreLocationListener) {

        mExploreLocationListener = exploreLocationListener;
    }

    /**
     * Does nothing when no listener is set; called from both "applocation" paths after the new
     * location source is recorded.
     */
    public void exploreLocationChanged() {

        if (mExploreLocationListener != null) {
            mExploreLocationListener.exploreLocationChanged();
        }
    }

    /**
     * panel for getting name of a location
     */
    public void showPopUp() {

        // Only the Geo Data API is added; the same client serves the autocomplete adapter and the
        // getPlaceById lookups. connect() returns before the connection is made.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Places.GEO_DATA_API).build();
        mGoogleApiClient.connect();

        dialog = new Dialog(mContext, R.style.DialogCustomTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.set_location_dialog);

        // The attribute object is edited in place before show(), which gives a full-width window
        // that wraps its content.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.windowAnimations = R.style.AnimationPopupDialog;

        autoCompleteTextView = (AutoCompleteTextView) dialog.findViewById(R.id.editTextSearchView);
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "futuralt_light.ttf");
        autoCompleteTextView.setTypeface(tf);
        autoCompleteClearButton = (ImageView) dialog.findViewById(R.id.editTextSearchView_clear);

        setLocationProgress = (ProgressWheel) dialog.findViewById(R.id.setLocationProgress);
        seLocationGuide = (CustomTextView) dialog.findViewById(R.id.seLocationGuide);

        LinearLayout userLocation = (LinearLayout) dialog.findViewById(R.id.showAroundLayout);
        userLocation.setVisibility(View.VISIBLE);

        autoCompleteTextView.setOnItemClickListener(mAutocompleteClickListener);
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while there is text; clearing it through the
                // button fires this again and hides the button.
                if (s.length() > 0) {
                    autoCompleteClearButton.setVisibility(View.VISIBLE);
                } else {
                    autoCompleteClearButton.setVisibility(View.GONE);
                }
            }
        });

        // use the current location for the bounds when searching
        LatLngBounds latLngBounds = new LatLngBounds(
                new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
                new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        // Both corners of the bounds are the same current point, so the box has no area;
        // currentLocation must be non-null by this point.
        mAdapter = new PlaceAutocompleteAdapter(mContext, mGoogleApiClient, latLngBounds, null);

        autoCompleteTextView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        autoCompleteClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoCompleteTextView.setText("");
            }
        });

        //dismiss on back press
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Only back is consumed, and it dismisses the dialog; other keys reach the views.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        userLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the GPS provider is checked; if it is off, the toast is shown and the
                // dialog stays open.
                LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

                boolean enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (enabled) {
                    if (locationType.toLowerCase().contentEquals("applocation")) {
                        // If neither fine nor coarse permission is granted, only fine is
                        // requested, with request code 1, and the dialog stays open; the answer
                        // goes to the Activity's onRequestPermissionsResult.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity) mContext,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    1);
                        } else {
                            // permission is granted
                            AppPreferences.setBoolPreference("currentLocationSet", true);//Just to check at start of the app if locations is set using GPS or not
                            exploreLocationChanged();
                            dialog.dismiss();
                            autoCompleteTextView.setText("");
                        }
                    } else if (locationType.toLowerCase().matches("postlocation")) {
                        // Copies the cached current address into the view and the dish keys;
                        // coordinates and the restaurant fetch follow only when currentLocation
                        // exists, and the dialog is dismissed either way.
                        searchLocationView.setText(AppPreferences.getPreference("current_address_text"));
                        AppPreferences.setPreference("dish_location_text", AppPreferences.getPreference("current_address_text"));
                        if (currentLocation != null) {
                            double lat = currentLocation.getLatitude();
                            double lng = currentLocation.getLongitude();
                            // The dish location has its own keys; the explore location is untouched.
                            AppPreferences.setPreference("dish_location_lat", String.valueOf(lat));
                            AppPreferences.setPreference("dish_location_lng", String.valueOf(lng));
                            getRestaurantList(lat, lng);
                        }
                        dialog.dismiss();
                        autoCompleteTextView.setText("");
                    }
                } else {
                    Utils.showShortLengthToast(mContext, "Switch on your Location Service!");
                }
            }
        });

        // A tap outside the dialog cancels it without changing any preference.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that displays Place suggestions.
     * It gets the place ID from the adapter for the selected item position.
     * It then uses the ID to get place details
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            View focusView = dialog.getCurrentFocus();
            if (focusView != null) {
                focusView.clearFocus();
            }
            //Retrieve the place ID of the selected item from the Adapter
            // the AutocompletePrediction class contains the place ID as well as details of the place name and address, so we can display the primary and secondary text in the app
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);

            Log.i(TAG, "Autocomplete item selected: " + primaryText);

            // Once the place ID is known we can use it to try and retrieve the Place details. Use the getPlaceById method from the GeoDataApi to retrieve the Place details.
            // To process the result, set the mUpdatePlaceDetailsCallback result callback which will be called with a PlaceBuffer result when the API call completes.
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);

            // The callback runs later, when the lookup finishes; the dialog stays open until then,
            // and mUpdatePlaceDetailsCallback dismisses it.
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

            // Throws ClassCastException unless the context is a BaseActivity.
            BaseActivity activity = (BaseActivity) mContext;
            activity.stopUpdates();
        }
    };

    /**
     * Callback for results from a Places Geo Data Api query that uses the first place result.
     * This handles successful and unsuccessful results. On success, update the autocomplete text view with place details
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {

        @Override
        public void onResult(PlaceBuffer places) {

            // The buffer is released on both the failure path and the success path, which ends
            // with release before dismiss.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            String locationName;
            // Avoids repeating the name: name "Name" with address "Street, City" gives "Name,
            // Street, City", but address "Name, Street" already starts with the name and is used
            // alone.
            if (!((String) place.getAddress()).startsWith((String) place.getName())) {
                locationName = place.getName() + ", " + place.getAddress();
            } else {
                locationName = (String) place.getAddress();
            }
            autoCompleteTextView.setText(locationName);

            // Coordinates are stored as the decimal text of the doubles, for example "48.85".
            String latitude = String.valueOf(place.getLatLng().latitude);
            String longitude = String.valueOf(place.getLatLng().longitude);

            if (locationType.toLowerCase().contentEquals("applocation")) {
                // The "Change location" marker carries the user id only when login was not
                // skipped; otherwise it sends just "Logged in" = "false".
                if (!AppPreferences.getBoolPreference("skippedLogin")) {
                    ArrayList<Pair<String, String>> props = new ArrayList<Pair<String, String>>();
                    Pair<String, String> prop1 = new Pair<>("User id", AppPreferences.getPreference("login_uid"));
                    props.add(prop1);
                    Pair<String, String> prop2 = new Pair<>("Logged in", "true");
                    props.add(prop2);
                    Utils.sendAnalyticsMarker("Change location", props, mContext);
                } else {
                    ArrayList<Pair<String, String>> props = new ArrayList<Pair<String, String>>();
                    Pair<String, String> prop1 = new Pair<>("Logged in", "false");
                    props.add(prop1);
                    Utils.sendAnalyticsMarker("Change location", props, mContext);
                }

                // Clearing the featured flags makes listings show all nearby entries for the new
                // location.
                AppPreferences.setBoolPreference("featured", false);//Show all near by places
                AppPreferences.setBoolPreference("featuredPlaces", false);//Special preference to manipulate listing of Featured Places
                AppPreferences.setBoolPreference("featuredPeople", false);//Special preference to manipulate listing of Featured People

                // false marks the location as chosen by hand, the opposite of the GPS path in
                // showPopUp.
                AppPreferences.setBoolPreference("currentLocationSet", false);//Just to check at start of the app if locations is set using GPS or not
                // The explore location is stored before the listener call, so the call comes after
                // the new values are in place.
                Utils.setExploreLocation(latitude, longitude);
                exploreLocationChanged();
                // The preference keeps the raw address, while the view shows locationName, which
                // may have the name in front.
                AppPreferences.setPreference("search_location_text", place.getAddress().toString());
                searchLocationView.setText(locationName);
            } else if (locationType.toLowerCase().contentEquals("postlocation")) {
                AppPreferences.setPreference("dish_location_text", place.getAddress().toString());
                AppPreferences.setPreference("dish_location_lat", latitude);
                AppPreferences.setPreference("dish_location_lng", longitude);
                // The coordinates are read back from the preferences just written and parsed;
                // Double.parseDouble on String.valueOf gives back the same double.
                getRestaurantList(Double.parseDouble(AppPreferences.getPreference("dish_location_lat")), Double.parseDouble(AppPreferences.getPreference("dish_location_lng")));
                searchLocationView.setText(locationName);
            }
            places.release();
            dialog.dismiss();
        }
    };

    /***
     * Get Restaurants around the given location
     */
    public void getRestaurantList(Double latitude, Double longitude) {

        HashMap<String, String> params = new HashMap<String, String>();
        // Callers in this class always pass boxed values, but either argument may be null, and
        // that shows a toast and sends no request.
        if (latitude != null && longitude != null) {
            params.put("token", AppPreferences.getPreference("pref_token"));
            params.put("latitude", "" + latitude);
            params.put("longitude", "" + longitude);
            params.put("offset", String.valueOf(currentOffset));
            params.put("max", String.valueOf(pageSize));

            if (restaurantListAsyncTask != null) {
                // cancel(true) may interrupt the running task, and a cancelled AsyncTask skips
                // onPostExecute, so only the newest response fills the restaurant list.
                restaurantListAsyncTask.cancel(true);
            }
            restaurantListAsyncTask = new RestaurantListAsyncTask();
            restaurantListAsyncTask.execute(params);
        } else {
            Utils.showShortLengthToast(mContext, "Location is not set");
        }
    }

    /**
     * Fetches restaurants near a location
     */
    private class RestaurantListAsyncTask extends AsyncTask<HashMap<String, String>, Void, RestaurantSearchDTO> {

        protected RestaurantSearchDTO doInBackground(
                HashMap<String, String>... params) {

            RestaurantSearchDTO result = null;
            // Only the first map passed to execute is used; it is turned into the JSON body.
            String jsonData = Utils.getJsonBodyParams(params[0]);

            String service = "place/getPlaceByDistance";
            String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, service);

            try {
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                // Any exception from the post or the parsing is caught and leaves result null,
                // which onPostExecute treats as no data.
                String responseJson = jsonPost.postData(url, jsonData);
                result = POJOToJSON.fromJson(responseJson, RestaurantSearchDTO.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPreExecute() {

            // Runs on the main thread before the request; the ProgressDialog is created once and
            // then shown again on later fetches if it is hidden.
            PostMultipleDishDetailsFragment.restaurantFetchProgress.setVisibility(View.VISIBLE);
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("Fetching Restaurants' list...");
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.setMessage("Fetching Restaurants' list...");
                progressDialog.show();
            }
            super.onPreExecute();
        }

        protected void onPostExecute(RestaurantSearchDTO result) {

            // The shared list is cleared before the result is checked, so a null, FAILURE or other
            // response leaves it empty.
            PostMultipleDishDetailsFragment.placesList.clear();
            PostMultipleDishDetailsFragment.restaurantFetchProgress.setVisibility(View.GONE);
            if (result != null) {
                if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                    PostMultipleDishDetailsFragment.placesList.addAll(result.getObject());
                    // With an empty result or no list view, only the progress dialog is closed;
                    // otherwise the list and the bottom layout are shown.
                    if (PostMultipleDishDetailsFragment.placesList.isEmpty() || PostMultipleDishDetailsFragment.autocompleteListView == null) {
                        progressDialog.dismiss();
                    } else {
                        PostMultipleDishDetailsFragment.autocompleteListView.setVisibility(View.VISIBLE);
                        PostMultipleDishDetailsFragment.bottomLayout.setVisibility(View.VISIBLE);
                    }
                    PostMultipleDishDetailsFragment.mAdapter.notifyDataSetChanged();
                    PostMultipleDishDetailsFragment.setListViewHeightBasedOnChildren(PostMultipleDishDetailsFragment.autocompleteListView);
                    // Hides the list again when the response had no restaurants.
                    if (PostMultipleDishDetailsFragment.placesList.size() < 1) {
                        PostMultipleDishDetailsFragment.autocompleteListView.setVisibility(View.GONE);
                    }
                } else if (result.getStatus().equalsIgnoreCase("FAILURE")) {
                    Utils.showShortLengthToast(mContext, "Could not find restaurants nearby");
                }
            }
            // Closes the progress dialog on every path, including a null result or an unknown
            // status.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }
}
