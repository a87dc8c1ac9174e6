/*
 * Shows restaurant places from a server as markers on an embedded Google Map, and pops up a grid
 * of dish posts for a tapped marker. onCreate prepares analytics, display metrics and the place
 * collections; onCreateView nests the map view and registers marker and camera listeners.
 * onActivityCreated plays a slide-in animation: its start positions the camera and its end starts
 * LoadMarkerAsyncTask, whose results are merged into mapPlaces and drawn by createMarkers for the
 * visible region only. Camera moves past a distance threshold clear the map and fetch again. A
 * marker tap loads dishes into the static dishPlaces list through LoadDishPlacesAsyncTask, and
 * tapping a grid item opens ViewPostActivity.
 */
package com.lanrera.app.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.activity.HomeActivity;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.adapter.MapPostAdapter;
import com.lanrera.app.dto.DishPostsDTO;
import com.lanrera.app.dto.MapPlaceDTO;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.model.MapPlace;
import com.lanrera.app.model.MapPlaceModel;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.FileCache;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.MarkerLoader;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.SharedDishPlacesList;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class MapFragment extends SupportMapFragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

	
	private FileCache fileCache;
	RelativeLayout mapPlaceHolder;
	LinearLayout mapLayout;
	/**
	 * Overlay shown while the dish popup is open and hidden again by the popup's dismiss listener.
	 */
	private RelativeLayout dummy;
	/**
	 * Upper bound for the dish grid height, set to half the screen height when the popup is first
	 * built.
	 */
	private int listMaxHeight;
	GridView mapListView;
	private PopupWindow popupWindow;
	private MapPostAdapter mAdapter;
	private ProgressWheel progressWheel;
	 ImageButton backButton;
	private ProgressDialog progressDialog;
	private Context mContext;

	private LayoutInflater inflater;
	/**
	 * Static list shared by this class, the grid adapter and SharedDishPlacesList; replaced in
	 * onCreate, filled by LoadDishPlacesAsyncTask, and cleared and set to null in onDestroy.
	 */
	public static ArrayList<DishPlaces> dishPlaces;
	/**
	 * Every place fetched so far, keyed by place id, so a repeated id overwrites the earlier
	 * entry; results accumulate across camera refetches because only onCreate empties it.
	 */
	HashMap<Long, MapPlace> mapPlaces;
	private MarkerLoader markerLoader;
	/**
	 * Filter ids read from the fragment arguments; -1 on both means no filter, and only then are
	 * coordinates sent to the server.
	 */
	private long placeId;
	private long dishPlacesId;
	/**
	 * Place id of the last tapped marker, compared in loadPlaceData to reuse already loaded
	 * dishes.
	 */
	private long clickedPlaceId;
	
	private WindowManager mWindowManager;

	private DisplayMetrics metrics;


	private LoadMarkerAsyncTask loadMarkerAsyncTask;
	private LoadDishPlacesAsyncTask loadDishPlacesAsyncTask;
	/**
	 * Reference point for the camera distance check; stays 0.0 until onAnimationEnd or a refetch
	 * sets it.
	 */
	double latitude=0.0d;
	double longitude=0.0d;
	 HashMap<String, String> params;
	/**
	 * Counts camera change callbacks so the first one never triggers a refetch.
	 */
	int index=0;
	/**
	 * Place id to marker currently drawn, kept in step with the visible region by createMarkers
	 * and emptied whenever the map is cleared.
	 */
	private HashMap<Long, Marker> visibleMarkers=new HashMap<Long,Marker>();

	private View placeListPopUpView;

	



	

	/**
	 * Sends a page event and a "Map view" analytics marker, then builds the per-instance state
	 * that the later lifecycle methods read.
	 */
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		final AnalyticsApplication analyticsApplication = new AnalyticsApplication();
	    Tracker mTracker = analyticsApplication.getDefaultTracker(getActivity().getApplication());
	    mTracker.setScreenName("MapFragment");
	    final long startTime = System.currentTimeMillis();
	    mTracker.send(new HitBuilders.EventBuilder()
	    		.setCategory("Pages")
				.setValue(System.currentTimeMillis() - startTime)
				.setAction("Map Page Loading")
				.setLabel("MapFragment")
				.build());
		
		// permitAll lifts every StrictMode thread check for the main thread, including network and
		// disk access.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// Logged-in users are reported with their stored uid; users who skipped login only get
		// "Logged in" = false.
		if(!AppPreferences.getBoolPreference("skippedLogin")){
			ArrayList<Pair<String,String>> props = new ArrayList<Pair<String,String>>(); 
			Pair<String, String> log = new Pair<String,String>("User id",AppPreferences.getPreference("login_uid"));
			props.add(log);
			Pair<String, String> logbool = new Pair<String,String>("Logged in","true");
			props.add(logbool);
			Utils.sendAnalyticsMarker("Map view", props, getActivity());
		}else{
			ArrayList<Pair<String,String>> props = new ArrayList<Pair<String,String>>(); 
			
			Pair<String, String> logbool = new Pair<String,String>("Logged in","false");
			props.add(logbool);
			 Utils.sendAnalyticsMarker("Map view", props, getActivity());
		}
		mContext = getActivity();
        if(inflater==null){
        	inflater = getLayoutInflater(savedState);
        }

        
        fileCache = new FileCache(mContext);
		
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		metrics = new DisplayMetrics();
	
		// Fills metrics with the default display's size and density.
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		// Fresh collections for each creation; the static dishPlaces is replaced here, which also
		// re-creates it after onDestroy set it to null.
		mapPlaces = new HashMap<Long, MapPlace>();
	    dishPlaces = new ArrayList<DishPlaces>();
	    mapPlaces.clear();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The map is not returned directly: its view is nested in mapPlaceHolder beneath a custom
		// toolbar whose title is set to "Map View".
		View v= inflater.inflate(R.layout.map_fragment, container, false);
		mapLayout=(LinearLayout)v.findViewById(R.id.mapLayout);
		progressWheel=(ProgressWheel)v.findViewById(R.id.progressBarToolBar);
		dummy = (RelativeLayout) v.findViewById(R.id.dummyMap);
		ImageView img=(ImageView) v.findViewById(R.id.toolbarIcon);
		img.setImageDrawable(null);
		CustomTextView txt=(CustomTextView)v.findViewById(R.id.backToolbarText);
		txt.setText("Map View");
		backButton=(ImageButton)v.findViewById(R.id.backButton);
		// The button keeps its space but is hidden until a load finishes.
		backButton.setVisibility(View.INVISIBLE);
		
		// The map view and its listeners are only set up when Google Play services reports
		// SUCCESS.
		if(servicesConnected()){
			View mapV = null;
			mapV = super.onCreateView(inflater, container,
					savedInstanceState);
			mapPlaceHolder=(RelativeLayout)v.findViewById(R.id.mapPlaceHolder);
			mapPlaceHolder.addView(mapV,new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
			getMap().setOnMarkerClickListener(this);
			getMap().getUiSettings().setZoomControlsEnabled(true);
			// The my-location layer needs either fine or coarse location permission; the button
			// setting below is applied either way.
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				getMap().setMyLocationEnabled(true);
			}
			getMap().getUiSettings().setMyLocationButtonEnabled(true);
			getMap().setOnCameraChangeListener(cameraChangeListener);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		// Sets HomeTabFragment.isInPopular to 1 unless isInHome is 1, then pops this fragment off
		// the back stack.
		if(HomeTabFragment.isInHome!=1){
		HomeTabFragment.isInPopular=1;
		}
		getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		return v;

	}
	/**
	 * Mirrors the fragment's visibility into the static HomeActivity.isInExloreMaps flag as 1 or
	 * 0.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser) {
	    	HomeActivity.isInExloreMaps=1;
	    	
	    } else {
	    	HomeActivity.isInExloreMaps=0;
	    }
	}

	public static boolean onBackPressed() {
		
		return true;

	}


	/**
	 * The 400 ms slide-in orders the work: the camera is positioned when it starts and the place
	 * request is sent only when it ends.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_up);
		animation
		.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (servicesConnected()) {
					
					// When arguments exist, Bundle.getLong returns 0 for a missing key, so -1
					// appears only when there are no arguments at all.
					if(getArguments()!=null){
					dishPlacesId=getArguments().getLong("dishPlaceId");
					 placeId=getArguments().getLong("placeId");
					 }else {
						    dishPlacesId=-1;
							 placeId=-1;
					}
					Location location=Utils.getExploreSetLocation();
					if(location!=null){
					// Three cases, each needing mapPlaces empty: no filter ids centers on the
					// explore location at zoom 12; both ids set, or otherwise any id set, moves to
					// a fixed coordinate and zooms to 16. Places already loaded leave the camera
					// alone.
					if ( placeId == -1 && dishPlacesId == -1&& mapPlaces.isEmpty()) {				

						CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
								new LatLng(location.getLatitude(),
												location.getLongitude()), 12);
						getMap().moveCamera(center);
					}
					else if(placeId != -1 && dishPlacesId != -1&& mapPlaces.isEmpty()){
						LatLng ltlng = new LatLng(Double.parseDouble("12.970486"), Double.parseDouble("77.641356"));
						CameraUpdate center = CameraUpdateFactory.newLatLng(ltlng);
						CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
						getMap().moveCamera(center);
						getMap().animateCamera(zoom);
					}else if(mapPlaces.isEmpty()){
						LatLng ltlng = new LatLng(Double.parseDouble("12.970486"), Double.parseDouble("77.641356"));
						CameraUpdate center = CameraUpdateFactory.newLatLng(ltlng);
						CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
						getMap().moveCamera(center);
						getMap().animateCamera(zoom);
					}
					}else{
						// Without an explore location the camera is not moved and only a toast is
						// shown.
						Utils.showShortLengthToast(getActivity(), "Please switch on location services");
					}
				}

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Params are rebuilt only while mapPlaces is empty; otherwise the previous params
				// map is sent again. With no filter the explore location is sent and also stored
				// as the distance reference; with a filter the coordinates are empty strings.
				try {
					if(mapPlaces.isEmpty()){
						params=new HashMap<String, String>();
						if ( placeId == -1 && dishPlacesId == -1) {	
							params.put("latitude",
									String.valueOf(Utils.getExploreSetLocation().getLatitude()));
							params.put("longitude",
									String.valueOf(Utils.getExploreSetLocation().getLongitude()));
							latitude=Utils.getExploreSetLocation().getLatitude();
							longitude=Utils.getExploreSetLocation().getLongitude();
						}else{
							params.put("latitude","");
							params.put("longitude","");
						}		
						
						// First page of at most 30 places.
						params.put("offset", String.valueOf(0));
						params.put("max", String.valueOf(30));
						params.put("dishPlaceId", String.valueOf(dishPlacesId));
						 params.put("placeId", String.valueOf(placeId));
					}} catch (Exception e) {
					}
					// The request is started after the try block, so it runs whatever params ended
					// up holding.
					loadMarkerAsyncTask =new LoadMarkerAsyncTask();
					loadMarkerAsyncTask.execute(params);
				
			

			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		animation.setDuration(400);
		mapLayout.startAnimation(animation);
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * True only when Play services returns ConnectionResult.SUCCESS; any other code gives false
	 * without prompting the user.
	 */
	private boolean servicesConnected() {
		int serviceCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (serviceCode == ConnectionResult.SUCCESS) {
			Log.d("Lanrera", getString(R.string.play_services_available));
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Refetches places when the camera target has moved more than 1.5, in the unit
	 * Utils.computeDistanceAndBearingV1 returns as a string, from the stored reference point.
	 */
	public GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
	    @Override
	    public void onCameraChange(CameraPosition cameraPosition) {
	       index++;

	        String distance=Utils.computeDistanceAndBearingV1(latitude, longitude,cameraPosition.target.latitude, cameraPosition.target.longitude,getActivity());

	      // index is raised before the check, so the first callback is always skipped. From the
	      // second on, for example a distance of "2.0", the map and visibleMarkers are cleared and
	      // a new request is sent. Smaller moves change nothing.
	      if(Double.valueOf(distance)>1.5 && index>1){
	    	  
	        // let's clear already markers from map, and forget them so they are drawn again
	    	getMap().clear();
	    	visibleMarkers.clear();
	        // assign cameraPosition.target.latitude & cameraPosition.target.longitude as old locations so we'll use them at the next time when compute distance 
	        //
	        // then download markers using a custom JSON downloader
	       latitude=cameraPosition.target.latitude;
	       longitude=cameraPosition.target.longitude;
	    				try {
	    			params=new HashMap<String, String>();
		
					if ( placeId == -1 && dishPlacesId == -1) {	
						params.put("latitude",
								String.valueOf(latitude));
						params.put("longitude",
								String.valueOf(longitude));
					}else{
						params.put("latitude","");
						params.put("longitude","");
					}		
					
					params.put("offset", String.valueOf(0));
					params.put("max", String.valueOf(30));
					params.put("dishPlaceId", String.valueOf(dishPlacesId));
					 params.put("placeId", String.valueOf(placeId));
				} catch (Exception e) {
				}
				loadMarkerAsyncTask =new LoadMarkerAsyncTask();
				loadMarkerAsyncTask.execute(params);

	    }}
	};
	
	/**
	 * The marker title carries the place id as a decimal string; a title that does not parse
	 * throws, is printed, and the camera stays put.
	 */
	public boolean onMarkerClick(Marker marker) {

		int screenHeight= mWindowManager.getDefaultDisplay().getHeight();

		try{
			loadPlaceData(Long.parseLong(marker.getTitle()));

			Projection projection = getMap().getProjection();
			LatLng markerPosition = marker.getPosition();
			Point markerPoint = projection.toScreenLocation(markerPosition);
			// Centers the camera on a point screenHeight/5 pixels below the marker, which lifts
			// the marker above the popup. For example, on a 1920 px screen the marker ends up 384
			// px above the center.
			Point targetPoint = new Point(markerPoint.x, markerPoint.y + screenHeight/5);
			LatLng targetPosition = projection.fromScreenLocation(targetPoint);
			CameraUpdate center=CameraUpdateFactory.newLatLng(targetPosition);
			getMap().moveCamera(center);}
		catch(Exception e){
			e.printStackTrace();
		}

		// Returning true consumes the click, so the map's default centering and info window do not
		// happen.
		return true;
	}
	/**
	 * Tapping the same place again while its dishes are loaded only reopens the popup. Otherwise
	 * the running dish request is cancelled, the shared list and grid are emptied, and up to 10
	 * dishes for the place are requested.
	 */
	private void loadPlaceData(long placeId) {
		
		if(clickedPlaceId==placeId && !dishPlaces.isEmpty()){
			showPopUp(true);
		}else{
			
		if(loadDishPlacesAsyncTask!=null){
			loadDishPlacesAsyncTask.cancel(true);
		}
		clickedPlaceId=placeId;
		dishPlaces.clear();
		if(mAdapter !=null){
			mAdapter.notifyDataSetChanged();
		}
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("offset", String.valueOf(0));
		params.put("max", String.valueOf(10));
		params.put("dishPlaceId", String.valueOf(dishPlacesId));
		params.put("placeId", String.valueOf(placeId));
		loadDishPlacesAsyncTask=new LoadDishPlacesAsyncTask();
		loadDishPlacesAsyncTask.execute(params);
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		
	}

	/**
	 * Keeps the drawn markers in step with the current visible bounds across all of mapPlaces.
	 * Places inside get a marker through markerLoader if visibleMarkers has none; places outside
	 * lose theirs. markerLoader must already exist, which onPostExecute ensures before calling.
	 */
	private void createMarkers() {

		LatLngBounds bounds = getMap().getProjection().getVisibleRegion().latLngBounds;
		 Iterator<MapPlace> iter = mapPlaces.values().iterator();
			while (iter.hasNext()) {
				final MapPlace mapPlaceTemp =iter.next();
	        // check if the region to show markers contains the markers or not
	        if ( bounds.contains(new LatLng(mapPlaceTemp.getLatitude(), mapPlaceTemp.getLongitude())) ) {
	            // true; let's check if there is any marker attached to the map or not
	            if ( ! visibleMarkers.containsKey(mapPlaceTemp.getPlaceId()) ) {
	                // there is no marker attached to map; let's attach the markers
	            	MapPlaceModel mapPlaceModel= new MapPlaceModel(mapPlaceTemp);
	            	markerLoader.loadMarker(getMap(), mapPlaceModel,visibleMarkers);
	                
	            }
	            else {
	                // marker is already on the map; do nothing
	            }
	        }
	        else {
	            // bounds doesn't contain the markers; let's check if they are on the map or not
	            if ( visibleMarkers.containsKey(mapPlaceTemp.getPlaceId()) ) {
	                // marker is attached to the map; let's get rid off them
	            	if(visibleMarkers.get(mapPlaceTemp.getPlaceId())!=null)
	                visibleMarkers.get(mapPlaceTemp.getPlaceId()).remove();
	                visibleMarkers.remove(mapPlaceTemp.getPlaceId());
	            }
	            else {
	                // there is no marker attached to the map; do nothing
	            }
	        }
		}
	}
	/**
	 * Fetches map places from the server and hands them to mapPlaces and createMarkers.
	 */
	private class LoadMarkerAsyncTask extends
	AsyncTask<HashMap<String, String>, Void, MapPlaceDTO> {

		@Override
		protected void onPreExecute() {
			progressWheel.setVisibility(View.VISIBLE);
			// GONE rather than INVISIBLE, so the back button also gives up its space while
			// loading.
			backButton.setVisibility(View.GONE);
			
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected MapPlaceDTO doInBackground(
				HashMap<String, String>... params) {
			// Turns params[0] into a JSON body, posts it to place/getPlacesForMap and parses the
			// reply into MapPlaceDTO. Every exception is printed and turned into a null result.
			try {

				String jsonRequestParam = Utils
						.getJsonBodyParams(params[0]);

				String dishPlacesGetListURL = HTTPJsonPost.getExactURL(
						Constants.SERVER_BASE_URL,
						"place/getPlacesForMap");
				JsonPost jsonPost = JsonPostFactory.getJsonPost();

				String jsonResponse = jsonPost.postData(
						dishPlacesGetListURL, jsonRequestParam);

				return POJOToJSON.fromJson(jsonResponse,
						MapPlaceDTO.class);
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(MapPlaceDTO result) {
			// Dismisses the dish dialog too if it is showing.
			hideProgressDialog();
			if (result == null) {
				progressWheel.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
				Utils.showShortLengthToast(getActivity(), "Some error occurred.Please try again");
			}else if(result.getObject()!=null){
				// Merges into mapPlaces by place id, so places already known are replaced rather
				// than duplicated.
				for(MapPlace o: result.getObject()){
									mapPlaces.put(o.getPlaceId(), o);
								   
				}
				// Map work is skipped when the activity is gone or finishing.
				if(getActivity()!=null && !getActivity().isFinishing()){
					if(mapPlaces!=null){
			   
			    if (!result.getObject().isEmpty()) {
			    	// Flies to the first returned place at zoom 16 and draws its marker first,
			    	// then createMarkers fills in the rest of the visible region.
			    	getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(result.getObject().get(0).getLatitude(),
											result.getObject().get(0).getLongitude()), 16));
			    	// A new MarkerLoader is created on every non-empty result.
			    	markerLoader = new MarkerLoader(mContext);
			    	if ( ! visibleMarkers.containsKey(result.getObject().get(0).getPlaceId()) ) {
			    		MapPlaceModel mapPlaceModel= new MapPlaceModel(result.getObject().get(0));
		            	markerLoader.loadMarker(getMap(), mapPlaceModel,visibleMarkers);
			    	}
			    	createMarkers();
			    }else{
			    	Utils.showShortLengthToast(mContext, "No restaurant present near provided location");
			    }
			}
				}
				progressWheel.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * The dialog is created once and reused; show() is only called when it is not already showing.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Fetching dishes...");
			progressDialog.show();
		} else if (!progressDialog.isShowing()) {
			progressDialog.setMessage("Fetching dishes...");
			progressDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	/**
	 * Dismisses the dialog, stops marker loading and cancels both requests with interruption
	 * before releasing the static dish list.
	 */
	@Override
	public void onDestroy() {
		hideProgressDialog();
		if(markerLoader !=null){
			markerLoader.cancelMarkerLoader();
		}
		if(loadMarkerAsyncTask!=null){
			loadMarkerAsyncTask.cancel(true);
		}
		if(loadDishPlacesAsyncTask!=null){
			loadDishPlacesAsyncTask.cancel(true);
		}
		if(dishPlaces!=null){
			dishPlaces.clear();
			dishPlaces=null;
		}
		super.onDestroy();
	}
	/**
	 * Opens the dish grid popup over the lower half of the screen and caps the grid at
	 * listMaxHeight.
	 */
	private void showPopUp(boolean existingPlace) {
		final int screenWidth =mWindowManager.getDefaultDisplay().getWidth();
		final int screenHeight=mWindowManager.getDefaultDisplay().getHeight();
		
			dummy.setVisibility(View.VISIBLE);
			
		LayoutInflater layoutInflater = (LayoutInflater
		        ) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Built only on first use: nearly full screen width (12 px margin each side), content
			// height, focusable and dismissed by outside touches, which also need a background
			// drawable.
			if(popupWindow==null){
				popupWindow = new PopupWindow(getActivity());
				 popupWindow.setWidth(screenWidth-24);
			        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			        popupWindow.setTouchable(true);
			        popupWindow.setFocusable(true);
			        
			        popupWindow.setBackgroundDrawable(new BitmapDrawable());
			        popupWindow.setOutsideTouchable(true);
			        this.placeListPopUpView = layoutInflater.inflate(R.layout.map_grid_view, null, false);
			        placeListPopUpView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
			        mapListView=(GridView)placeListPopUpView.findViewById(R.id.mapGrid);
			        listMaxHeight=screenHeight/2;
			       
					// The adapter holds the dishPlaces list itself, so changes to that list reach
					// the grid after a notify.
					mAdapter=new MapPostAdapter(getActivity(), R.layout.map_grid_list_item, dishPlaces,clickListener);
					 popupWindow.setContentView(placeListPopUpView);
			        mapListView.setAdapter(mAdapter);
			}
			 // For a newly loaded place the grid goes back to WRAP_CONTENT; reopening the same
			 // place keeps the previous height.
			 if (!existingPlace) {	
				ViewGroup.LayoutParams params = mapListView.getLayoutParams();
	  	         params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    		
						}
		        
			 // Anchored at the top, centered, and shifted down by half the screen height, so the
			 // popup starts at mid-screen.
			 popupWindow.showAtLocation(getView(),Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, screenHeight/2);
			 
			 // A one-shot layout listener removes itself and then sets the grid height to
			 // listMaxHeight in both branches. For example, a measured 400 px on a 1920 px screen
			 // becomes 960 px.
			 ViewTreeObserver vto = mapListView.getViewTreeObserver(); 
		        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

		            @SuppressWarnings("deprecation")
					@Override
		            public void onGlobalLayout() {
		            	mapListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		                int height = mapListView.getMeasuredHeight();
		                android.view.ViewGroup.LayoutParams params = mapListView.getLayoutParams();
		                	if(height>=listMaxHeight){
		                   params.height=listMaxHeight;
		                   mapListView.setLayoutParams(params);
		                }else{
		                	params.height=listMaxHeight;
		                	 mapListView.setLayoutParams(params);
		                }
		               
		                
		                }
		            
		        });
		        
		        // Set again on every show; hides the dummy overlay once the popup closes.
		        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						
						dummy.setVisibility(View.INVISIBLE);
												
					
					}
				});
			
	}
	/**
	 * Fetches the dishes for a tapped place and opens the popup when any are usable.
	 */
	private class LoadDishPlacesAsyncTask extends
	AsyncTask<HashMap<String, String>, Void, DishPostsDTO> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected DishPostsDTO doInBackground(
				HashMap<String, String>... params) {
			// Same request pattern as the place task, posted to place/getDishesForMap and parsed
			// into DishPostsDTO; failures give null.
			try {

				String jsonRequestParam = Utils
						.getJsonBodyParams(params[0]);

				String dishPlacesGetListURL = HTTPJsonPost.getExactURL(
						Constants.SERVER_BASE_URL,
						"place/getDishesForMap");
				JsonPost jsonPost = JsonPostFactory.getJsonPost();

				String jsonResponse = jsonPost.postData(
						dishPlacesGetListURL, jsonRequestParam);

				return POJOToJSON.fromJson(jsonResponse,
						DishPostsDTO.class);
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(DishPostsDTO result) {
			// Results are dropped when the task was cancelled or failed, which leaves the list as
			// loadPlaceData cleared it.
			if (!isCancelled() && result != null) {
				
				if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
					for (DishPlaces object : result.getObject()) {
						// Only dishes with an image are kept, because the grid click handler reads
						// getDishImage() to build the intent.
						if(object.getDishImage()!=null){
												dishPlaces.add(object);
						
												
												}
										
					}
				}
				
				
				// The popup opens only when at least one dish survived the filter.
				if (!dishPlaces.isEmpty()) {
					showPopUp(false);
				}
				
				
			}
			// The dialog shown in onPreExecute is dismissed whatever the result.
			hideProgressDialog();
			
			super.onPostExecute(result);
		}
	}
	/**
	 * Opens ViewPostActivity for a tapped grid item, using the view's id as its index into
	 * dishPlaces.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

				// Publishes the whole list through SharedDishPlacesList before the activity
				// starts.
				SharedDishPlacesList.setDishPlaces(dishPlaces);
				
					// Passes the dish uid as a long, the index, the "s" image URL and scroll-down
					// false, and suppresses the activity transition animation.
					Intent intent = new Intent(getActivity(),
							ViewPostActivity.class);
					intent.putExtra(getActivity().getString(
							R.string.args_dish_place_uid),
							Long.parseLong(""
									+ dishPlaces.get(v.getId())
											.getUid()));
					intent.putExtra("index", v.getId());
					intent.putExtra("image", dishPlaces.get(v.getId())
							.getDishImage().getDishURL("s"));
					intent.putExtra(
							getActivity()
									.getString(
											R.string.args_scroll_down),
							false);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);

		}
	};
}
