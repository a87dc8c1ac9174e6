/*
 * Tracks the device location with a fused location client, keeps the most accurate fix from each
 * short burst of updates, and stores it as "cLat"/"cLon" preferences before reverse geocoding it
 * into address text. The location fields are static, so every activity built on this class shares
 * one current fix, one burst timer and one updates flag. The flow runs in order: onCreate builds
 * the client and request, onStart or startUpdates connects, onConnected requests updates,
 * onLocationChanged ends the burst, and setCurrentLocation records the fix and starts
 * GetAddressTask. onPause stops the updates again. The rest handles the place picker: a dialog per
 * picked place, then an AsyncTask that posts the place to the server and writes the reply into
 * PostMultipleDishDetailsFragment's static fields.
 */
package com.lanrera.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.lanrera.app.R;
import com.lanrera.app.dto.AddGooglePlacesDTO;
import com.lanrera.app.dto.location.AutoCompleteLocationSearchDTO;
import com.lanrera.app.dto.location.Result;
import com.lanrera.app.fragment.PostMultipleDishDetailsFragment;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.LocationService;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomEditText;
import com.lanrera.app.widget.CustomTextView;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Serves as its own fused-location listener and connection callback, and answers LocationService
 * calls from fragments through getCurrentLocation and the register methods.
 */
public class BaseActivity extends AppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,LocationService {
	
	/**
	 * Request code for the runtime permission prompt in startPeriodicUpdates, matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int ACCESS_FINE_LOCATION = 50;
	private GoogleApiClient mLocationClient;


	private LocationRequest mLocationRequest;

	/**
	 * Most accurate fix seen so far. It is static, so it survives from one burst and one activity
	 * instance to the next, and setCurrentLocation receives it when a burst ends.
	 */
	private static Location bestLatLng;
	/**
	 * Gates the location-settings dialog in onStart. It is cleared once the dialog has been tried
	 * and set back to true in onDestroy, so each activity lifetime asks at most once.
	 */
	public static boolean isLocationDialogShown = true;
	/**
	 * Accuracy baseline in the Location accuracy units. last_accuracy starts here, so a fix is
	 * recorded only when its accuracy is below 100.
	 */
	private static final float MAX_ACCURACY = 100;
	/**
	 * Threshold that checkLocationDistant compares with the value returned by
	 * Utils.computeDistanceAndBearing.
	 */
	private static final double MIN_DISPLACEMENT = 2.5;
	/**
	 * Best accuracy of the current burst. onLocationChanged lowers it and puts it back to
	 * MAX_ACCURACY when the burst ends.
	 */
	private static float last_accuracy = MAX_ACCURACY;
	private static int nTries = 5;
	private static final int MAX_TRIES = 5;
	/**
	 * currentLocation is the last fix accepted by setCurrentLocation, and lastLocation is the one
	 * accepted before it. checkLocationDistant compares the two.
	 */
	private static Location currentLocation,lastLocation;
	/**
	 * A recorded fix whose accuracy is below this value ends the burst at once.
	 */
	private static final float MIN_ACCURACY = 35;
	/**
	 * elapsedRealtime of the last accepted fix or of the last onPause. Zero makes
	 * checkLocationStale report stale once the device has been up for more than 20 minutes.
	 */
	private static long lastLocationTime = 0;
	/**
	 * Start of the current update burst, set by onCreate and startUpdates. onLocationChanged ends
	 * the burst 2500 ms after this moment.
	 */
	private static long timeOut = 0;
	private LocationManager manager;
	
	
	/**
	 * True while startUpdates considers periodic updates requested. It is static, so it is shared
	 * by every instance, and onPause and stopUpdates clear it.
	 */
	public static boolean mUpdatesRequested = false;
	
	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;
	
	boolean isShown = false;
	private static boolean continueUpdates = false;
	static final int REQUEST_LOCATION = 199;

	/**
	 * The last dialog of each kind is kept in a field so that its own click listeners can dismiss
	 * it.
	 */
	Dialog addExistingPlace;
	Dialog addExistingAddress;
	Dialog addLatlng;

	/**
	 * The single listener that receives every raw fix forwarded by onLocationChanged.
	 * registerLocationListener replaces any earlier one.
	 */
	private LocationListener outerLocationListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only built here. onStart and startUpdates connect it, and onConnected then requests
		// updates.
		mLocationClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		
		// Starts the first burst's 2.5-second window.
		timeOut = SystemClock.elapsedRealtime();

		mLocationRequest = LocationRequest.create();

		// Updates come about every 10 s, never faster than every 5 s, at high accuracy.
		// showLocationDialog checks the device settings against this same request.
		mLocationRequest.setInterval(10000L);

		mLocationRequest.setFastestInterval(5000L);

		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		
		// Reset because the flag is static and may still be true from another instance of this
		// class.
		mUpdatesRequested = false;
		
		mPrefs = getSharedPreferences("SharedPrefrence", MODE_PRIVATE);
	    mEditor = mPrefs.edit();
	    manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
	    // Clears the per-launch flags before updates start.
	    AppPreferences.setBoolPreference("minAccuracyReached", false);
        AppPreferences.setBoolPreference("LocationPermissionAsked", false);
        AppPreferences.setPreference("false","false");
		
        // The client is not connected yet at this point, so startPeriodicUpdates can only ask for
        // the permission or do nothing. The flag is still set to true, and the real request comes
        // from onConnected.
        startUpdates();

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reconnects the client if it is not connected. The connection is asynchronous, and
		// onConnected follows later.
		if(mLocationClient != null && !mLocationClient.isConnected()) {
			mLocationClient.connect();
		}
		// The settings dialog is tried only when GPS is off and this lifetime has not yet tried
		// it. When GPS is on, the fix is refreshed instead.
		if(!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && isLocationDialogShown){
			// Asks again unless the user has refused before, that is, only when "locationRefused"
			// is absent or false.
			if(!AppPreferences.prefContains("locationRefused") || !AppPreferences.getBoolPreference("locationRefused")) {
				try {
					showLocationDialog();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// Cleared after the attempt, whatever the dialog's outcome.
				isLocationDialogShown = false;
			}
		}else {
			if(!isInternetOn()){
				Toast.makeText(getBaseContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
			}else{
				// Refresh the location when the last fix is older than 20 minutes
				if( (SystemClock.elapsedRealtime() - lastLocationTime)>1200000L ) {
					// Starts a fresh burst because lastLocationTime, stamped by onPause or the
					// last accepted fix, is more than 1,200,000 ms old.
					startUpdates();
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Removes the updates and disconnects only when the flag is clear. onPause normally clears
		// it before this point.
		if(!mUpdatesRequested && mLocationClient.isConnected()) {
			stopPeriodicUpdates();
			// After disconnect() is called, the client is considered "dead".
			mLocationClient.disconnect();
		}
		// Reset so that the next activity may try the settings dialog again.
		isLocationDialogShown = true;
		super.onDestroy();
	}

    public void showLocationDialog() throws InvocationTargetException {
	    // A separate client used only for the settings check. It is connected here and never kept
	    // in a field.
	    GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
	    googleApiClient.connect();

	    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
			    .addLocationRequest(mLocationRequest);
	    builder.setAlwaysShow(true);

	    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
			    .checkLocationSettings(googleApiClient, builder.build());
	    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

		    @Override
		    public void onResult(LocationSettingsResult result) {
			    final Status status = result.getStatus();

			    // Only RESOLUTION_REQUIRED is handled. For any other status code the callback does
			    // nothing.
			    switch (status.getStatusCode()) {
				    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
					    try {
						    // Ask the user to turn on location; handled in onActivityResult
						    status.startResolutionForResult(BaseActivity.this, 1000);
					    } catch (IntentSender.SendIntentException e) {
					    }
					    break;
			    }
		    }
	    });
    }
	
	@Override
	protected void onResume(){
		super.onResume();
		if(!isInternetOn()){
			Toast.makeText(getBaseContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Stamps the pause time so that an onStart more than 20 minutes later refreshes the
        // location.
        lastLocationTime = SystemClock.elapsedRealtime();
		// Stops updates while the activity is hidden and clears the flag, so that the next
		// startUpdates requests them again.
		if(mUpdatesRequested) {
			continueUpdates = true;
			stopPeriodicUpdates();
			mUpdatesRequested = false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case ACCESS_FINE_LOCATION:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppPreferences.setBoolPreference("LocationPermissionRefused", false);
                    // The permission now exists, so the burst is restarted.
                    startUpdates();
				} else {
                    AppPreferences.setBoolPreference("LocationPermissionRefused", true);
				}
				return;
		}
	}
	/**
	 * Acts only after the user has refused location. It copies the saved search coordinates into
	 * "cLat"/"cLon" when both are present. When neither current key exists, it writes the fixed
	 * default pair to both the current and the search keys.
	 */
	public void setDefaultLocation() {
		if(AppPreferences.getBoolPreference("locationRefused")) {
			if (AppPreferences.prefContains("search_location_lat") && AppPreferences.prefContains("search_location_lng")
					&& AppPreferences.getPreference("search_location_lat") != null && AppPreferences.getPreference("search_location_lng") != null) {
				AppPreferences.setPreference("cLat", AppPreferences.getPreference("search_location_lat"));
				AppPreferences.setPreference("cLon", AppPreferences.getPreference("search_location_lng"));
			}
			// Uses the default pair only when both current keys are absent, so an existing
			// cLat/cLon is never overwritten here.
			if (!AppPreferences.prefContains("cLat") && !AppPreferences.prefContains("cLon")
					&& AppPreferences.getPreference("cLat") == null && AppPreferences.getPreference("cLon") == null) {
				AppPreferences.setPreference("cLat", String.valueOf(12.970486));
				AppPreferences.setPreference("cLon", String.valueOf(77.641356));
				AppPreferences.setPreference("search_location_lat", String.valueOf(12.970486));
				AppPreferences.setPreference("search_location_lng", String.valueOf(77.641356));
			}
		}
	}

	/**
	 * The same fill-in as setDefaultLocation, but it runs whether or not location was refused.
	 */
	public void setDefault() {
		if (AppPreferences.prefContains("search_location_lat") && AppPreferences.prefContains("search_location_lng")
				&& AppPreferences.getPreference("search_location_lat") != null && AppPreferences.getPreference("search_location_lng") != null) {
			AppPreferences.setPreference("cLat", AppPreferences.getPreference("search_location_lat"));
			AppPreferences.setPreference("cLon", AppPreferences.getPreference("search_location_lng"));
		}
		if (!AppPreferences.prefContains("cLat") && !AppPreferences.prefContains("cLon")
				&& AppPreferences.getPreference("cLat") == null && AppPreferences.getPreference("cLon") == null) {
			AppPreferences.setPreference("cLat", String.valueOf(12.970486));
			AppPreferences.setPreference("cLon", String.valueOf(77.641356));
			AppPreferences.setPreference("search_location_lat", String.valueOf(12.970486));
			AppPreferences.setPreference("search_location_lng", String.valueOf(77.641356));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 1000 is the request code that showLocationDialog passes to startResolutionForResult.
			case 1000:
				switch (resultCode) {
					case Activity.RESULT_OK: {
                        // The user turned location on, so the refusal flag is cleared and a new
                        // burst starts.
                        AppPreferences.setBoolPreference("locationRefused",false);
						startUpdates();
						break;
					}
					case Activity.RESULT_CANCELED: {
                        // Remembered so that onStart does not show the settings dialog again.
                        AppPreferences.setBoolPreference("locationRefused",true);
						break;
					}
					default:{
						break;
					}
				}
				break;
			// 9000 is the request code used by onConnectionFailed and showErrorDialog. No result
			// is acted on.
			case 9000:
				switch (resultCode) {
					case Activity.RESULT_OK: {
						break;
					}
				}
				break;
		}
	}


    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows the error dialog, if
     * one exists, and returns false, so startUpdates and stopUpdates skip the fused API.
     */
    private boolean servicesConnected() throws InvocationTargetException {
		boolean isConnected = false;
		int resultCode =GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (ConnectionResult.SUCCESS == resultCode) {
			isConnected = true;
		} else {
			// With request code 0, this dialog's result reaches onActivityResult but matches
			// neither handled case.
			int requestCode = 0;
			Dialog dialog = GooglePlayServicesUtil
					.getErrorDialog(resultCode, this,
	 requestCode);
			if (dialog != null) {
				ErrorDialogFragment errorFragment = new ErrorDialogFragment();
				errorFragment.setDialog(dialog);
				errorFragment.show(getSupportFragmentManager(), "Lanrera");
			}
		}

		return isConnected;
	}

	/**
	 * Wraps a Play services dialog in a DialogFragment. setDialog must be called before show,
	 * because onCreateDialog returns only the stored dialog.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		private Dialog mDialog = null;
		public ErrorDialogFragment() {
			super();
		}
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}
	/**
	 * To get address for given location coordinates 
	 * @param location {@link Location}
	 */    
	public void getAddress(Location location) {
        // In Gingerbread and later, use Geocoder.isPresent() to see if a geocoder is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !Geocoder.isPresent()) {
            // No geocoder is present. Issue an error message
            Toast.makeText(this, R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
            return;
        }

        // A null location falls back to getCurrentLocation, which works through the stored
        // preferences down to a fixed default position.
        if (location != null) {
             new GetAddressTask(this).execute(location);
        }else{
        	new GetAddressTask(this).execute(getCurrentLocation());
        }
    }

	/**
	 * Geocodes the shared currentLocation rather than a given one, and runs func once the address
	 * has been stored.
	 */
	public void getAddress(Callable func){
		// In Gingerbread and later, use Geocoder.isPresent() to see if a geocoder is available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !Geocoder.isPresent()) {
			// No geocoder is present. Issue an error message
			Toast.makeText(this, R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
			return;
		}

		if (currentLocation != null) {
			new GetAddressTaskCallBack(this,func).execute(currentLocation);
		}else{
			new GetAddressTaskCallBack(this,func).execute(getCurrentLocation());
		}
	}

/**
 * A subclass of AsyncTask that calls getFromLocation() in the
 * background and falls back to the Google Maps geocoding service
 * when no address is found.
 */
	protected class GetAddressTask extends AsyncTask<Location, Void, String> {

    /*
     * The context used to create the Geocoder.
     */
        Context localContext;

        /**
         * The context is kept for building the Geocoder in the background thread.
         */
        public GetAddressTask(Context context) {
            super();
            localContext = context;
        }

    /**
     * Get a geocoding service instance, pass latitude and longitude to it, format the returned
     * address, and return the address to the UI thread.
     */
        @Override
        protected String doInBackground(Location... params) {

            // Only the first location passed to execute is geocoded.
            Location location = params[0];

            // Set the default, in case something goes wrong
            String addressText = "";

            // Create a list to contain the result address
            List<Address> addresses = null;

            // Asks the platform geocoder for at most one address.
            try {

                Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());

                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException exception1) {

                // Catch network or other I/O problems
                Log.e("Lanrera", getString(R.string.IO_Exception_getFromLocation));
                exception1.printStackTrace();

            } catch (Exception exception2) {

                // Catch incorrect latitude or longitude values
                String errorString = getString(
                        R.string.illegal_argument_exception,
                        location.getLatitude(),
                        location.getLongitude()
                );
                // Log the error
                Log.e("Lanrera", errorString);
                // Any other failure, such as out-of-range coordinates, is logged only. addresses
                // stays null, so the web lookup below is tried instead.
                exception2.printStackTrace();
            }
            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {

                // Get the first address
                Address address = addresses.get(0);
        /*
         * Format the first line of address (if available),
         * city, and country name.
         */
                addressText = getString(R.string.address_output_string,
                        // If there's a street address, add it
                        address.getMaxAddressLineIndex() >= 0 ?
                                address.getAddressLine(0) : "",
                        // Locality is usually a city
                        address.getLocality(),
                        // The country of the address
                        address.getCountryName()
                );
                // Return the text
                return addressText;
            } else {
                // Web fallback, which returns null when no neighborhood result is found or the
                // request fails.
                addressText = fetchCityNameUsingGoogleMap(location);
                // Return the text
                return addressText;
            }
        }

    /**
     * Stores the resolved address in the preferences.
     */
        @Override
        protected void onPostExecute(String address) {

            // Only real text is kept as the current address. Null, empty and error strings
            // containing "Geocoder" or "No address" are skipped.
            if (address != null && !address.equalsIgnoreCase("") &&
                    !address.contains("Geocoder") && !address.contains("No address")) {
                AppPreferences.setPreference("current_address_text", address);

            }
            // The search text is always overwritten, even with null or an empty string.
            AppPreferences.setPreference("search_location_text", address);

        }

        /**
         * Builds a geocode query from the coordinates with English results, fetches it with
         * HTTPJsonPost.getData, maps the JSON to AutoCompleteLocationSearchDTO and picks a
         * neighborhood address. Any exception is swallowed and yields null.
         */
        private String fetchCityNameUsingGoogleMap(Location location)
        {
            String googleMapUrl = "http://maps.googleapis.com/maps/api/geocode/json?latlng="+location.getLatitude()+","+location.getLongitude()+"&sensor=false&language=en";

            String toReturn = null;
            try {
                HTTPJsonPost objHttpJsonPost = (HTTPJsonPost) JsonPostFactory
                        .getJsonPost();
                String googleMapResponse = HTTPJsonPost.getData(googleMapUrl);
                AutoCompleteLocationSearchDTO mapAddressDto = POJOToJSON
                        .fromJson(googleMapResponse,
                                AutoCompleteLocationSearchDTO.class);
                toReturn = getNeighbourhoodAddress(mapAddressDto);
            } catch (Exception e) //all exceptions are caught so that none propagates up to the caller
			{
                e.printStackTrace();
            }
            return toReturn;
        }

        /**
         * Returns the formatted address of the first result that has a "neighborhood" type,
         * ignoring case, or null when none has one. For example, results typed [route] and then
         * [neighborhood, political] yield the second one's address.
         */
        private String getNeighbourhoodAddress(AutoCompleteLocationSearchDTO l) {
            for (Result result : l.getResults()) {
                for (String type : result.getTypes()) {
                    if (type.equalsIgnoreCase("neighborhood")) {
                        return result.getFormatted_address();
                    }
                }
            }
            return null;
        }
	}

	/**
	 * Same geocoding as GetAddressTask, followed by a caller-supplied action.
	 */
	protected class GetAddressTaskCallBack extends GetAddressTask{
		Callable callback;
		public GetAddressTaskCallBack(Context context,Callable callback){
			super(context);
			this.callback = callback;
		}
		/**
		 * Stores the resolved address, then runs the callback.
		 */
		@Override
		protected void onPostExecute(String address) {
			// super runs first, so the preferences already hold the new address when the callback
			// reads them. Exceptions from the callback are only logged.
			super.onPostExecute(address);
			try {
				callback.call();
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each call restarts the 2.5-second burst window, even when updates are already flowing.
	 */
	public void startUpdates() {
		timeOut = SystemClock.elapsedRealtime();
		if(mLocationClient!=null && !mLocationClient.isConnected()) {
			mLocationClient.connect();
		}
		// The flag prevents a second request while one is active.
		if(!mUpdatesRequested) {
			try {
				if (servicesConnected()) {
					startPeriodicUpdates();
					// Set even when the client is still connecting and nothing was requested yet.
					mUpdatesRequested = true;
				}
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The flag is cleared even when Play services are unavailable and no removal happens.
	 */
	public void stopUpdates() {
		try {
			if(servicesConnected()) {
				stopPeriodicUpdates();
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		mUpdatesRequested = false;
	}
	/**
	 * True when no fix has been accepted yet or when more than 1,200,000 ms (20 minutes) have
	 * passed since the last accepted fix or pause.
	 */
	public boolean checkLocationStale() {
		return currentLocation ==null || (SystemClock.elapsedRealtime() - lastLocationTime)>1200000L;
	}
	/**
	 * Zeroing the timestamp makes the next checkLocationStale true on any device up for more than
	 * 20 minutes.
	 */
	public void clearLocationStale() {
		lastLocationTime = 0;
	}
	/**
	 * Compares the previously accepted fix with the current one.
	 */
	public boolean checkLocationDistant() {
		return checkLocationDistant(lastLocation);
	}
	public void clearLocationDistant() {
		lastLocation = null;
		currentLocation = null;
	}
	/**
	 * Reports distant when either location is missing. Otherwise it is true only when the computed
	 * distance exceeds MIN_DISPLACEMENT.
	 */
	public boolean checkLocationDistant(Location location) {
		boolean toReturn = true;
		if(currentLocation!=null && location!=null) {
			double d = Utils.computeDistanceAndBearing(currentLocation.getLatitude(), currentLocation.getLongitude()
					,location.getLatitude(), location.getLongitude());
			toReturn = (d>MIN_DISPLACEMENT);
		}
		return toReturn;
	}
	/**
	 * Forces both the stale and distant checks to report true.
	 */
	public void clearLocation() {
		clearLocationStale();
		clearLocationDistant();
	}
	@Override
	public void onConnected(Bundle bundle) {
		// Requests updates on connect only when no fix has been accepted yet. Later refreshes go
		// through startUpdates.
		if(currentLocation == null){
			startPeriodicUpdates();
		}
	}
	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Resolvable failures launch Play services' own resolution screen with code 9000. Any
		// other failure shows the error dialog.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			try {
				showErrorDialog(connectionResult.getErrorCode());
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * Writes only the "cLat"/"cLon" preferences. currentLocation is left unchanged.
	 */
	public void updateCurrentLocation(Location bestLatLng) {
		AppPreferences.setPreference("cLat"
				,String.valueOf(bestLatLng.getLatitude()));
		AppPreferences.setPreference("cLon"
				,String.valueOf(bestLatLng.getLongitude()));
	}
	@Override
	public void onLocationChanged(Location location) {
	    // accuracy stays at 100 unless this fix improves on the burst, so a fix that does not
	    // improve can end the burst only through the timeout.
	    float accuracy = MAX_ACCURACY;
		if(location.getAccuracy() < last_accuracy) {
			last_accuracy = location.getAccuracy();
			bestLatLng = location;
			accuracy = location.getAccuracy();
			updateCurrentLocation(bestLatLng);
			Utils.setExploreLocation(Double.toString(location.getLatitude()) , Double.toString(location.getLongitude()));
		}
		// Stop once the fix is accurate enough or after 2.5 seconds
		if(accuracy <MIN_ACCURACY || (SystemClock.elapsedRealtime() - timeOut)>2500L ) {
            AppPreferences.setBoolPreference("minAccuracyReached",true);
			stopUpdates();
			// bestLatLng may still be null or an older fix. setCurrentLocation ignores null and
			// any fix equal to the current one.
			setCurrentLocation(bestLatLng);
			// Reset so that the next burst again starts from the 100 baseline.
			last_accuracy = MAX_ACCURACY;
		}else {
            AppPreferences.setBoolPreference("minAccuracyReached",false);

		}
		// Passes the fix on to the fragment that registered for updates.
		if(outerLocationListener!=null) {
			outerLocationListener.onLocationChanged(location);
		}
	}


	/**
	 * There are three cases. With the permission granted, updates are requested only if the client
	 * is connected. Without it, the permission is requested once per process through the static
	 * Utils flag. After that, the refusal is recorded.
	 */
	public void startPeriodicUpdates() {

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			if (mLocationClient != null) {
				try {
					if (mLocationClient.isConnected()) {
						LocationServices.FusedLocationApi
								.requestLocationUpdates(mLocationClient, mLocationRequest, this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        } else if(! Utils.LocationPermissionAsked) {
			String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
			ActivityCompat.requestPermissions(this, permissions, ACCESS_FINE_LOCATION);
			Utils.LocationPermissionAsked = true;
		}else{
            AppPreferences.setBoolPreference("LocationPermissionRefused", true);

        }


	}
	/**
	 * Removing updates needs a connected client. Errors are logged and ignored.
	 */
	public void stopPeriodicUpdates() {
		if (mLocationClient != null) {
			try {
				if (mLocationClient.isConnected()) {
					LocationServices.FusedLocationApi.removeLocationUpdates(
							mLocationClient, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Uses code 9000 so that any result reaches the 9000 branch of onActivityResult.
     */
    private void showErrorDialog(int errorCode) throws InvocationTargetException {
		Dialog errorDialog =
				GooglePlayServicesUtil.getErrorDialog(errorCode,
						this,
						9000);
		if (errorDialog != null) {
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(errorDialog);
			errorFragment.show(getSupportFragmentManager(), "Lanrera");
		}
	}
	@Override
	public Location getCurrentLocation() {
	    Location location= null;
	    if(currentLocation!=null) {
	        location = currentLocation;

        }else if(AppPreferences.prefContains("cLat") && AppPreferences.getPreference("cLat")!=null
                && AppPreferences.prefContains("cLat") && AppPreferences.getPreference("cLat")!=null) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(AppPreferences.getPreference("cLat")));
            location.setLongitude(Double.parseDouble(AppPreferences.getPreference("cLon")));
            updateCurrentLocation(location);
        }else if(AppPreferences.prefContains("search_location_lat") && AppPreferences.getPreference("search_location_lat")!=null
                && AppPreferences.prefContains("search_location_lat") && AppPreferences.getPreference("search_location_lat")!=null) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(AppPreferences.getPreference("search_location_lat")));
            location.setLongitude(Double.parseDouble(AppPreferences.getPreference("search_location_lng")));
            currentLocation = location;
            currentLocation = location;
        } else{
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(12.970486);
            location.setLongitude(77.641356);
            AppPreferences.setPreference("cLat", Double.toString(12.970486));
            AppPreferences.setPreference("cLon", Double.toString(77.641356));
            currentLocation = location;
        }

		return location;
	}

	/**
	 * Falls back to the default pair when either preference is missing or not a number, since
	 * Double.parseDouble then throws.
	 */
	private Location getLastAppLocation() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		try {
			l.setLatitude(Double.parseDouble(AppPreferences.getPreference("cLat")));
			l.setLongitude(Double.parseDouble(AppPreferences.getPreference("cLon")));
		}
		catch (Exception e) {
			l.setLatitude(12.970486);
			l.setLongitude(77.641356);
		}
		return l;

	}
	
	/**
	 * Accepts only a non-null fix that differs from the current one. It geocodes the fix, stamps
	 * the time, saves the coordinates and shifts the old current fix into lastLocation. Exceptions
	 * are logged only.
	 */
	public void setCurrentLocation(Location location) {
		try {
			if (location!=null && !location.equals(currentLocation)) {
				getAddress(location);
				lastLocationTime = SystemClock.elapsedRealtime();
				Utils.setExploreLocation(Double.toString(location.getLatitude()) , Double.toString(location.getLongitude()));
				AppPreferences.setPreference("cLat", Double.toString(location.getLatitude()));
				AppPreferences.setPreference("cLon", Double.toString(location.getLongitude()));
				lastLocation = currentLocation;
				currentLocation = location;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	@Override
	public void registerLocationListener(LocationListener l) {
		outerLocationListener = l;
	}
	@Override
	public void unRegisterLocationListener(LocationListener l) {
		if(outerLocationListener!=null && outerLocationListener.equals(l)) {
			outerLocationListener = null;
		}
	}

	/**
	 * Sends five key-value pairs to Utils.identifyUser. The login type itself is used as a key
	 * whose value is the current time, formatted as MM/dd/yyyy HH:mm:ss in the default locale.
	 */
	public void identifyUser(String id, String emailOfUser, String username, String logintype, String signUpType) {
		String formattedDate = null;
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Date today = Calendar.getInstance().getTime();
		formattedDate = df.format(today);
		Pair<String, String> emailProperty = new Pair<String, String>("email", emailOfUser);
		Pair<String, String> usernameProperty = new Pair<String, String>("userName", username);
		Pair<String, String> logiptypeProperty = new Pair<String, String>(logintype, formattedDate);
		Pair<String, String> signUpProperty = new Pair<String, String>("signUpType", signUpType);
		Pair<String, String> pathInServer = new Pair<String, String>("id", id);
		ArrayList<Pair<String, String>> properties = new ArrayList<Pair<String, String>>();
		properties.add(emailProperty);
		properties.add(usernameProperty);
		properties.add(logiptypeProperty);
		properties.add(signUpProperty);
		properties.add(pathInServer);
		Utils.identifyUser(id, properties, getBaseContext(), logintype);
	}
	/**
	 * True when the mobile network, if one exists, or Wi-Fi is CONNECTED. In any other state the
	 * result stays false.
	 */
	public boolean isInternetOn() {
		boolean isConnected = false;

		ConnectivityManager connec = (ConnectivityManager)getBaseContext().getSystemService(
				BaseActivity.CONNECTIVITY_SERVICE);
		if(connec != null){
			// ARE WE CONNECTED TO THE NET
			if ( (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED) ||
					connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTED ) {
				isConnected = true;
			}
			// NOT CONNECTED TO THE NET
			else if (
					(connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.DISCONNECTED)  ||
							connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.DISCONNECTED  ) {
				isConnected = false;
			}
		}

		return isConnected;
	}

    //code for places picker


	/**
	 * Opens the dialog for a place the place picker returned. Only its first type decides: the
	 * listed types are existing places, 1029 a bare position, and 1021 or any other type an address.
	 * A place with no types adds nothing.
	 */
	public void addPickedPlace(Place place) {
		for (int type : place.getPlaceTypes()) {
			switch (type) {
				case 79:
				case 15:
				case 38:
				case 60:
				case 61:
				case 9:
					AddExistingPlace(place);
					break;
				case 1029:
					AddLatLng(place);
					break;
				default:
					AddExistingAddress(place);
					break;
			}
			// This break leaves the for loop, because the breaks inside the switch only leave the
			// switch.
			break;
		}
	}
	/**
	 * A confirmation dialog. Confirming posts the place with its own name and address through
	 * addPlace(Place).
	 */
	public void AddExistingPlace(final Place place) {
        final Place plac = place;
        addExistingPlace = new Dialog(this, R.style.DialogCustomTheme);
        addExistingPlace.setContentView(R.layout.add_existing_place);
        final CustomTextView cancel = (CustomTextView) addExistingPlace.findViewById(R.id.cancelAdd);
        CustomTextView message = (CustomTextView) addExistingPlace.findViewById(R.id.addMessage);
        CustomTextView add = (CustomTextView) addExistingPlace.findViewById(R.id.addPlace);
        message.setText("Are you sure you want to tag "+place.getName().toString() + "?");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExistingPlace.dismiss();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPlace(plac);
                addExistingPlace.dismiss();
            }
        });
        // Only the buttons close the dialog. A tap outside does not.
        addExistingPlace.setCanceledOnTouchOutside(false);
        addExistingPlace.show();

    }

	/**
	 * The address field is prefilled from the place. Both fields must be non-empty, and
	 * matches("") is true only for an empty string, so text made of spaces passes.
	 */
	public void AddExistingAddress(final Place place) {

		final Place plac = place;
		addExistingAddress = new Dialog(this, R.style.DialogCustomTheme);
		addExistingAddress.setContentView(R.layout.add_existing_address);
		final CustomTextView cancel = (CustomTextView) addExistingAddress.findViewById(R.id.cancelAddress);
		CustomTextView message = (CustomTextView) addExistingAddress.findViewById(R.id.addressMessage);
		CustomTextView add = (CustomTextView) addExistingAddress.findViewById(R.id.addressPlace);
		final CustomEditText newName = (CustomEditText) addExistingAddress.findViewById(R.id.newName);
		final CustomEditText address = (CustomEditText) addExistingAddress.findViewById(R.id.address);
		address.setText(plac.getAddress());

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addExistingAddress.dismiss();
			}
		});

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(newName.getText()!=null && !newName.getText().toString().matches("") ){
					if(address.getText()!=null && !address.getText().toString().matches("") ) {
						// The address is trimmed only after the check, and the name is sent as
						// typed.
						addPlace(plac, newName.getText().toString(), address.getText().toString().trim());
						addExistingAddress.dismiss();

					}else {
						Utils.showShortLengthToast(getBaseContext(),"Address cannot be empty");
					}
				}else{
					Utils.showShortLengthToast(getBaseContext(),"Name cannot be empty");
				}
			}
		});
		addExistingAddress.setCanceledOnTouchOutside(false);
		addExistingAddress.show();
	}



/* To add new place details to server*/

	public void AddLatLng(Place place) {
		final Place plac = place;

		// The address field is prefilled by geocoding the picked position with
		// getMyLocationAddress on the UI thread.
		addLatlng = new Dialog(this, R.style.DialogCustomTheme);
		addLatlng.setContentView(R.layout.add_new_latlng);
		final CustomTextView cancel = (CustomTextView) addLatlng.findViewById(R.id.cancelLatlng);
		CustomTextView message = (CustomTextView) addLatlng.findViewById(R.id.latlngMessage);
		CustomTextView add = (CustomTextView) addLatlng.findViewById(R.id.latlngAdd);
		final CustomEditText address = (CustomEditText) addLatlng.findViewById(R.id.latlngAddress);
		final CustomEditText name = (CustomEditText) addLatlng.findViewById(R.id.latlngName);

		address.setText(getMyLocationAddress(place.getLatLng().latitude,place.getLatLng().longitude));
		message.setText("You have found a new restaurant. Add a name and address");

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addLatlng.dismiss();
			}
		});

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The name is checked first, so when both fields are empty only the name toast
				// appears.
				if (name.getText() == null || address.getText() == null || name.getText().toString().matches("") || address.getText().toString().matches("")) {
					if (name.getText() == null || name.getText().toString().matches("") ) {
						Utils.showShortLengthToast(getBaseContext(),"Name cannot be empty");
					} else {
						Utils.showShortLengthToast(getBaseContext(),"Address cannot be empty");
					}
				} else {
					addPlace(plac, name.getText().toString(),address.getText().toString().trim());

					addLatlng.dismiss();
				}
			}
		});
		addLatlng.setCanceledOnTouchOutside(false);
		addLatlng.show();

	}
	/* To add new place details to server*/
	public void addPlace(Place place) {
		// Payload for the server. Spaces are stripped from the phone number, an empty string is
		// used when it is missing, and the session token comes from "pref_token".
		HashMap<String, String> params = new HashMap<>();
		params.put("name", place.getName().toString());
		params.put("googlePlaceId", place.getId());
		params.put("address", place.getAddress().toString());
		String contact = place.getPhoneNumber() != null ? place.getPhoneNumber().toString().replace(" " ,"") : "";
		params.put("contact", contact);
		params.put("latitude", String.valueOf(place.getLatLng().latitude));
		params.put("longitude", String.valueOf(place.getLatLng().longitude));
		params.put("token", AppPreferences.getPreference("pref_token"));
		new AddNewPlaceAsyncTask().execute(params);
	}
	/* To add place details with a custom name and address to server*/
	public void addPlace(Place place,String name, String address) {
		// Same payload, but with the name and address supplied by the user.
		HashMap<String, String> params = new HashMap<>();
		params.put("name", name);
		params.put("googlePlaceId", place.getId());
		params.put("address", address);
		String contact = place.getPhoneNumber() != null ? place.getPhoneNumber().toString().replace(" " ,"") : "";
		params.put("contact", contact);
		params.put("latitude", String.valueOf(place.getLatLng().latitude));
		params.put("longitude", String.valueOf(place.getLatLng().longitude));
		params.put("token", AppPreferences.getPreference("pref_token"));
		new AddNewPlaceAsyncTask().execute(params);
	}
	/* To add place details with a custom name to server*/
	public void addPlace(Place place,String name) {
		// Same payload, with a user-supplied name and the place's own address.
		HashMap<String, String> params = new HashMap<>();
		params.put("name", name);
		params.put("googlePlaceId", place.getId());
		params.put("address", place.getAddress().toString());
		String contact = place.getPhoneNumber() != null ? place.getPhoneNumber().toString().replace(" " ,"") : "";
		params.put("contact", contact);
		params.put("latitude", String.valueOf(place.getLatLng().latitude));
		params.put("longitude", String.valueOf(place.getLatLng().longitude));
		params.put("token", AppPreferences.getPreference("pref_token"));
		new AddNewPlaceAsyncTask().execute(params);
	}

	//Get selected latlng address
	public String getMyLocationAddress(double lat, double lng) {

		Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);

		StringBuilder strAddress = new StringBuilder();
		try {
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address fetchedAddress = addresses.get(0);
				for (int i = 0; i <= fetchedAddress.getMaxAddressLineIndex(); i++) {
					strAddress.append(fetchedAddress.getAddressLine(i)).append("\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "Could not get address", Toast.LENGTH_LONG).show();
		}
		// strAddress is never null here, so a string is always returned.
		return (strAddress != null) ? strAddress.toString().trim() : null;
	}

	/* Async task to add new place details to server*/
	private class AddNewPlaceAsyncTask extends AsyncTask<HashMap<String, String>, Void, AddGooglePlacesDTO> {
		/**
		 * Turns the map into a JSON body, posts it to the server's place/saveGooglePlaces path and
		 * maps the reply. Any exception leaves the result null.
		 */
		@Override
		protected AddGooglePlacesDTO doInBackground(HashMap<String, String>... params) {
			AddGooglePlacesDTO toReturn = null;
			try {
				String message = Utils.getJsonBodyParams(params[0]);
				String restaurantGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,"place/saveGooglePlaces");
				JsonPost jsonPost = JsonPostFactory.getJsonPost();
				toReturn = POJOToJSON.fromJson(jsonPost.postData(restaurantGetListURL,message),AddGooglePlacesDTO.class);
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return toReturn;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(AddGooglePlacesDTO result) {
			// A null result, meaning the request failed, changes nothing and shows no message.
			if(result != null) {
				// On SUCCESS, ignoring case, the returned address, name and uid are copied into
				// both of the fragment's static objects. The name field is then updated and the
				// autocomplete list hidden, but only when both objects exist.
				if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
					if(PostMultipleDishDetailsFragment.placeDetails!=null && PostMultipleDishDetailsFragment.selectedRestaurant!=null) {
						PostMultipleDishDetailsFragment.isSelectedRestaurant = true;
						PostMultipleDishDetailsFragment.placeDetails.setAddress1(result.getObject().getAddress1());
						PostMultipleDishDetailsFragment.placeDetails.setName(result.getObject().getName());
						PostMultipleDishDetailsFragment.placeDetails.setUid(result.getObject().getUid());
						PostMultipleDishDetailsFragment.selectedRestaurant.setAddress1(result.getObject().getAddress1());
						PostMultipleDishDetailsFragment.selectedRestaurant.setName(result.getObject().getName());
						PostMultipleDishDetailsFragment.selectedRestaurant.setUid(result.getObject().getUid());
						PostMultipleDishDetailsFragment.restaurantName.setText(PostMultipleDishDetailsFragment.selectedRestaurant.getName());
						PostMultipleDishDetailsFragment.autocompleteListView.setVisibility(View.GONE);
					}
				} else {
					Utils.showShortLengthToast(getBaseContext(), "Failed to add new place. try again");
				}
			}
			super.onPostExecute(result);
		}
	}

}
