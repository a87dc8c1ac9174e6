/*
 * Shows a full-screen dialog for adding a restaurant: a name field, a place field with Google
 * Places suggestions, and a city field with suggestions from the app server. Each keystroke in
 * either autocomplete field cancels the previous lookup task and starts a new one. Picking a place
 * starts a place-details lookup that stores latitude and longitude, and picking a city stores its
 * City object. The Add button validates the city pick, name and location, then hands them with lat
 * and lng to the NewPlaceListener and dismisses the dialog. The listener must be set before Add is
 * pressed, and lat and lng stay null if no place was picked or its details lookup has not
 * finished.
 */
package com.lanrera.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrera.app.R;
import com.lanrera.app.dto.AutoCompleteCityDTO;
import com.lanrera.app.model.City;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddNewRestaurantDialog {

	/**
	 * Kept so the next keystroke can cancel the lookup still in flight.
	 */
	private PlaceAsyncTask placeAsyncTask;
	/**
	 * Parallel to prediction: index i of both refers to the same Places prediction.
	 */
	private ArrayList<String> placesList;
	private CustomAutoCompleteText placeLocation, restCity;
	/**
	 * Read from the application's manifest metadata and appended to both Places URLs.
	 */
	private String google_key;
	Context mContext;
	private ArrayList<JSONObject> prediction;
	private GetLatitudeLongitude getLatitudeLongitude;
	/**
	 * Written only by GetLatitudeLongitude; null until a details lookup succeeds.
	 */
	private String lat, lng;
	private AutoCompleteAsynTask autoCompleteAsynTask;
	/**
	 * Non-null only between a dropdown pick and the next text change in the city field; validation
	 * requires it.
	 */
	private City selectedCity = null;
	private ArrayList<City> cityList;
	private ArrayList<String> cityNameList;
	/**
	 * Set by a city pick; the next text change in the city field clears it instead of starting a
	 * lookup.
	 */
	private boolean stopSearch = false;
	CustomEditText restaurantName;
	private NewPlaceListener mExploreLocationListener;
	/**
	 * Static, so every instance shares it and the latest showPopUp replaces it.
	 */
	private static Dialog dialog;
	
	public  AddNewRestaurantDialog(Context context) {
		
		mContext = context;
		placesList = new ArrayList<String>();
		prediction = new ArrayList<JSONObject>();
		
		ApplicationInfo ai = null;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Reads the value stored under the Maps geo API key name in the application metadata
		// bundle.
		google_key = ai.metaData.getString("com.google.android.geo.API_KEY");
	}

	public void setNewPlaceListener(NewPlaceListener exploreLocationListener) {
		mExploreLocationListener = exploreLocationListener;
	}
	
	/**
	 * Forwards directly, so setNewPlaceListener must have been called before this runs.
	 */
	public void onFinishAddingNewPlace(String restaurantName, String placeLocation, City selectedCity, String lat, String lng) {
		mExploreLocationListener.onFinishAddingNewPlace(restaurantName, placeLocation, selectedCity, lat, lng);
	}
	
	public void showPopUp() {

		dialog = new Dialog(mContext, R.style.DialogCustomTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_new_place_layout);
		
		Toast toast = Toast.makeText(mContext, "Add only when the Restaurant is not listed with us, use sparingly", Toast.LENGTH_SHORT);
		toast.show();

		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.gravity = Gravity.CENTER;
		
		// Recreated on each showPopUp, so a reopened popup starts with no city suggestions.
		cityNameList = new ArrayList<String>();
		cityList = new ArrayList<City>();
		restaurantName = (CustomEditText) dialog.findViewById(R.id.newPlaceName);
		placeLocation = (CustomAutoCompleteText) dialog.findViewById(R.id.newPlaceLocation);
		restCity = (CustomAutoCompleteText) dialog.findViewById(R.id.cityLocation);
		
		placeLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// prediction is filled in the same order as placesList; the position is in the
					// filtered dropdown, so the clicked text finds the matching place_id.
					getLatitudeLongitude(prediction.get(placesList.indexOf(parent.getItemAtPosition(position))).getString("place_id"));
				} catch (Exception e) {
					// If the clicked text is no longer in placesList, indexOf gives -1 and get
					// throws; the catch then leaves lat and lng unchanged.
					e.printStackTrace();
				}
			}
		});
		
		restCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// cityList is replaced together with cityNameList; the position is in the filtered
				// dropdown, so the clicked name finds the same city.
				selectedCity = cityList.get(cityNameList.indexOf(parent.getItemAtPosition(position)));
				// Marks the coming text change so it does not start a new city lookup.
				stopSearch = true;
			}
		});

		placeLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// The Next key moves focus to the city field, and returning false lets the default
				// handling go on too.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					restCity.requestFocus();
				}
				
				return false;
			}
		});
		
		placeLocation.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(placeAsyncTask != null) {
					// A cancelled AsyncTask does not get onPostExecute, so a stale reply cannot
					// overwrite newer suggestions.
					placeAsyncTask.cancel(true);
				}
				// A new task runs for every change, including one that empties the field.
				placeAsyncTask = new PlaceAsyncTask();
				placeAsyncTask.execute(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		restCity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Typed text drops the picked city; the list's rewrite comes before the pick sets it.
				selectedCity = null;
				// Only the text change right after a pick is skipped; later typing searches again.
				if(stopSearch == false) {
					if(autoCompleteAsynTask != null){
						autoCompleteAsynTask.cancel(true);
					}
					autoCompleteAsynTask = new AutoCompleteAsynTask();
					autoCompleteAsynTask.execute(s);
				} else {
					stopSearch = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		final CustomTextView addButton = (CustomTextView) dialog.findViewById(R.id.AddNewButton);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Set before validation, so the flag is stored even when validation fails.
				AppPreferences.setBoolPreference("newplaceAdded", true);
				// On success the keyboard is hidden before the listener is told and the dialog
				// closes.
				if (checkValidation()) {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(addButton.getWindowToken(), 0);
					onFinishAddingNewPlace(restaurantName.getText().toString(), placeLocation.getText().toString(),selectedCity, lat, lng);
					dialog.dismiss();
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Checks city, then name, then location, and toasts only the first failure. For example, an
	 * empty name with no city picked shows only "Please select a city".
	 */
	private boolean checkValidation() {
		
		boolean ret = true;
		
		// Trimming means whitespace-only text counts as empty.
		if(restCity.getText().toString().trim().length() < 1 || selectedCity == null) {
			ret = false;
			Utils.showShortLengthToast(mContext, "Please select a city");
		} else if(restaurantName.getText().toString().trim().length() < 1) {

			ret = false;
			Utils.showShortLengthToast(mContext, "Please enter a place");

		} else if(placeLocation.getText().toString().trim().length() < 1) {

			ret = false;
			Utils.showShortLengthToast(mContext, "Please enter location");

		} 
		return ret;
	}

	private class PlaceAsyncTask extends AsyncTask<CharSequence, Void, String> {

		@Override
		protected String doInBackground(CharSequence... params) {
			
			// String concatenation turns the CharSequence into a String; a null argument would
			// become "null".
			String s = "" + params[0];
			String places = null;
			try {
				
				// The typed text is URL-encoded as UTF-8 before the key is appended.
				String registrationURL = HTTPJsonPost.getExactURL("https://maps.googleapis.com/maps/api/place/autocomplete/json?input=", URLEncoder.encode(s, "utf8") + "&key="+google_key);
				JsonPost jsonPost = JsonPostFactory.getJsonPost();
				places = jsonPost.postData(registrationURL, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure in building or posting the request leaves this null, which the parse
			// step then fails on.
			return places;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared before parsing, so a failed parse leaves both lists empty and place clicks
			// cannot match anything.
			placesList.clear();
			prediction.clear();
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray predictions = jsonObject.getJSONArray("predictions");

				for (int i = 0; i < predictions.length(); i++) {

					prediction.add(predictions.getJSONObject(i));
					// Added in the same loop as prediction, which keeps the two lists
					// index-aligned.
					placesList.add(predictions.getJSONObject(i).getString("description"));
				}

				ArrayAdapter<String> placeNamesAdapter = new ArrayAdapter<String>(mContext, R.layout.autocomplete_item_layout, placesList);
				// Each reply installs a new adapter over the refilled list.
				placeLocation.setAdapter(placeNamesAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPostExecute(result);
		}
	}
	
	private class GetLatitudeLongitude extends AsyncTask<CharSequence, Void, String> {
		
		@Override
		protected String doInBackground(CharSequence... placeId) {
			
			String json = null;
			try {
				String s = "" + placeId[0];
				// The place id is inserted as given, without URL encoding.
				String dummyUrl = "https://maps.googleapis.com/maps/api/place/details/json?placeid="+s+"&key="+google_key;
				// Skips the request if the task was cancelled before doInBackground began.
				if(!isCancelled()) {
					// Fetched through HTTPJsonPost.getData directly rather than through the
					// JsonPost factory.
					json = HTTPJsonPost.getData(dummyUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonObject = jsonObject.getJSONObject("result");

				// Follows result.geometry.location in the reply; String.valueOf turns a double
				// such as 12.97 into "12.97".
				String latitude = String.valueOf(jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
				String longitude = String.valueOf(jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
				
				// Several picks can overlap, since none cancels the one before, so whichever
				// lookup finishes last decides lat and lng. A missing key leaves the previous
				// values.
				lat = latitude;
				lng = longitude;
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	private class AutoCompleteAsynTask extends AsyncTask<CharSequence, Void, AutoCompleteCityDTO> {

		@Override
		protected AutoCompleteCityDTO doInBackground(CharSequence... restaurentHint) {
			
			String s = "" + restaurentHint[0];
			AutoCompleteCityDTO autoCompleteResponse = null;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", AppPreferences.getPreference("pref_token"));
			params.put("text", s);
			params.put("type", "CITY");
			// Asks for at most 20 city suggestions from page 0, authenticated with the stored
			// token.
			params.put("max", "20");
			params.put("pageNo", "0");
			
			String bodyParams = Utils.getJsonBodyParams(params);
			String registrationURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, "postsShare/getAutofillList");
			
			try {
				JsonPost jsonPost = JsonPostFactory.getJsonPost();
				String jsonString = jsonPost.postData(registrationURL, bodyParams);
				// A failed post or an unparseable reply leaves the result null.
				autoCompleteResponse = POJOToJSON.fromJson(jsonString, AutoCompleteCityDTO.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return autoCompleteResponse;
		}

		@Override
		protected void onPostExecute(AutoCompleteCityDTO result) {
			// A null result leaves the suggestions and the selected city as they were.
			if(result != null) {
				try {
					if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
						// An empty list keeps the old suggestions shown but clears any selected
						// city.
						if(!result.getObject().isEmpty()) {
							cityNameList.clear();
							for (City city : result.getObject()) {
								cityNameList.add(city.getCityName());
							}
							// cityNameList is refilled in the order of the response list that
							// replaces cityList, so the two stay index-aligned for the pick
							// handler.
							cityList = result.getObject();

							ArrayAdapter<String> cityNamesAdapter = new ArrayAdapter<String>(mContext, R.layout.autocomplete_item_layout, cityNameList);
							restCity.setAdapter(cityNamesAdapter);
							// A threshold of 1 lets the dropdown open after a single typed
							// character.
							restCity.setThreshold(1);
							cityNamesAdapter.notifyDataSetChanged();
						} else {
							selectedCity = null;
						}

					} else if (result.getStatus().equalsIgnoreCase("FAILURE")) {
						// Any FAILURE clears the pick, but a toast appears only for the
						// expired-token message.
						selectedCity = null;
						if(result.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")){
							Utils.showShortLengthToast(mContext,"Your session expired!");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
			super.onPostExecute(result);
		}
	}
	
	private void getLatitudeLongitude(String pleaceId) {
		// Each pick starts a new task without cancelling the previous one.
		getLatitudeLongitude = new GetLatitudeLongitude();
		getLatitudeLongitude.execute(pleaceId);
	}
	
	/**
	 * Receives the entered name, the location text, the picked city, and the lat and lng strings,
	 * which may be null.
	 */
	public interface NewPlaceListener{
		void onFinishAddingNewPlace(String restName, String placeLocation, City selectedCity, String lat, String lng);
	}

}
