/*
 * Shows one popular dish near the explore location, picked by the server, and fetches another when
 * the device is shaken. onCreate builds the shake detector, onResume registers it and onPause
 * unregisters it. A shake reaches handleShakeEvent, which only acts while
 * HomeTabFragment.isInPopular is 1; setUserVisibleHint sets that flag. It then calls
 * getRandomDish, which starts PostPopularAsyncTask; its onPostExecute stores the response in
 * viewDTO and the dish in dishPlaces before updateUI fills the views from both. The love, share,
 * call, map, restaurant-name and image handlers all read dishPlaces, and many view fields are
 * static, so every instance shares them and they point at the most recently inflated layout.
 */
package com.lanrera.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.RestaurantDishActivity;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.dto.ViewPostDTO;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class PopularDishesFragment extends ParentLocationFragment implements OnClickListener 
{
	/**
	 * Progress wheel shown while a dish request runs; handleShakeEvent and updateUI look it up
	 * again from the activity's view tree.
	 */
	ProgressWheel progress;
	/**
	 * Static, so these references are shared by every instance of this fragment and are
	 * overwritten by each onCreateView.
	 */
	public static RelativeLayout popularLayout, shakeLayout, nameDishPopular, ll, shareLayout, callPopularLayout;
	public static CustomTextView nameDish, popularDistance, placeNamePopular,pricePopular,popularAddress,errorMessage;
	public static ImageButton mapPopular, popularDishes;
	public static ImageView popularDishImage, addFavPopular;
	static Animation animUp, animDown;
	float startY;
	Context mContext;
	LinearLayout popularButtonLayout;
	
	/**
	 * Latest popular-dish response; it holds the loved flag and the max value for the price band,
	 * so updateUI and the love handler read it after a response has arrived.
	 */
	private ViewPostDTO viewDTO;
	/**
	 * Dish currently on screen, taken from viewDTO; it stays null until the first response that
	 * carries an object.
	 */
	private DishPlaces dishPlaces;
	/**
	 * Kept so getRandomDish can cancel a request that is still running before it starts a new one.
	 */
	private PostPopularAsyncTask postPopularAsyncTask;
	private LoveClickedAsyncTask loveClickedAsyncTask;
	private ShareAsyncTask shareAsyncTask;
	/**
	 * Static count of dishes shown, shared by all instances; updateUI shows the shake-again hint
	 * only while it is still 0, i.e. for the very first dish.
	 */
	static int numShakes = 0;
	/**
	 * Filled from the dish's place by the map click handler just before the map fragment is
	 * created.
	 */
	Double lat,lng;
	String address1, resName, phoneNo;
	/**
	 * Uid of the dish place, set when share is tapped; it goes into both the share text and the
	 * share request.
	 */
	private long uID;
	
	/**
	 * Accelerometer and shake listener; registered in onResume and unregistered in onPause, so
	 * shakes are only seen while the fragment is resumed.
	 */
	private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;
    
    /**
     * This static Array list will contain ArrayList<DishPlace> object
     * 
     **/
    static ArrayList<DishPlaces> popularDish;
    
	 /**
     * Creates a new instance of this fragment
     * @return PopularDishesFragment   <b>This will return the Fragment Instance</b> 
     */

    public static PopularDishesFragment newInstance() 
    {
    	// No arguments are set; the dish is fetched later by getRandomDish.
    	return new PopularDishesFragment();
    }

	/**
	 * Inflates the layout, binds the views to the fields and attaches the click handlers; nothing
	 * is fetched here, so the dish area stays as the layout defines it until a shake.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflate the layout for this fragment
		final View v = inflater.inflate(R.layout.popular_dishs, container, false);
		// This local hides the static mapPopular field, so only the local gets the map click
		// handler below.
		ImageButton mapPopular=(ImageButton) v.findViewById(R.id.mapPopular);
		progress = (ProgressWheel) v.findViewById(R.id.progress_wheel_popular);
		popularLayout= (RelativeLayout) v.findViewById(R.id.popularDishLayout);
		
		nameDish= (CustomTextView) v.findViewById(R.id.nameDish);
		popularDistance= (CustomTextView) v.findViewById(R.id.popularDistance);
		placeNamePopular= (CustomTextView) v.findViewById(R.id.placeNamePopular);
		pricePopular= (CustomTextView) v.findViewById(R.id.pricePopular);
		popularAddress= (CustomTextView) v.findViewById(R.id.popularAddress);
		addFavPopular= (ImageView) v.findViewById(R.id.addFavPopular);
		errorMessage = (CustomTextView) v.findViewById(R.id.errorMessage);
		popularDishImage=(ImageView) v.findViewById(R.id.popularDishImage);
		ll=(RelativeLayout) v.findViewById(R.id.slider);
		shakeLayout= (RelativeLayout) v.findViewById(R.id.shakeLayout);
		nameDishPopular = (RelativeLayout) v.findViewById(R.id.nameDishPopular);
		callPopularLayout = (RelativeLayout) v.findViewById(R.id.callPopularLayout);
		shareLayout = (RelativeLayout) v.findViewById(R.id.shareLayout);
		//Clicks on the whole layout are routed to onClick
		popularLayout.setOnClickListener(this);
		//Will take to view post page on clicking on the dish image
		popularDishImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isInternetOn())
				{
					// false opens the post without scrolling it down.
					callViewPost(v,false);
				}
				else
				{
					Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
				}
			}
		});
		//Shares the dish link and reports the share to the server
		shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The uid of the dish on screen is read at tap time, so the link and the request
				// below refer to the same dish.
				uID=dishPlaces.getUid();
				
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT," I found this great dish on Platewise. Check it Out!");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey there, stumbled upon this dish recommendation from a food expert on Platewise. I think you might like it. You should definitely try this one out.\n http://platewise.example/dish/id/"+uID);
				// The chooser lets the user pick an app; the share request below is sent as soon
				// as the chooser starts, whatever the user picks.
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
				
				HashMap<String,String> mapPost=new HashMap<String,String>();
				mapPost.put("Title of page","View Post");			
				HashMap<String,String> ratingParams = new HashMap<String,String>();
				// The request carries the stored token and the dish place uid; ShareAsyncTask
				// posts them to the share endpoint.
				ratingParams.put( "token" ,AppPreferences.getPreference("pref_token"));
				ratingParams.put( "dishPlaceId" , String.valueOf(uID));
				shareAsyncTask = new ShareAsyncTask();
				
				// Plain execute, unlike the other two tasks; on API 11 and above this runs it on
				// AsyncTask's serial executor.
				shareAsyncTask.execute(ratingParams);
				    
			}
		});
		//Toggles the love status of the dish
		addFavPopular.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isInternetOn())
				{
					// The heart icon is flipped at once, before the server answers;
					// LoveClickedAsyncTask then sets it again from the new loved flag.
					if(addFavPopular.getDrawable()==getResources().getDrawable(R.drawable.like_heart_full))
			        {
			        	addFavPopular.setImageDrawable(getResources().getDrawable(R.drawable.like_heart_blank));
			        }
			        else 
			        {
			        	addFavPopular.setImageDrawable(getResources().getDrawable(R.drawable.like_heart_full));
			        }
					
					HashMap<String,String> mapPost=new HashMap<String,String>();
					mapPost.put("Title of page","View Post");			
					
					try {
						HashMap<String, String> loveParams = new HashMap<String,String>();
						loveParams.put( "token", AppPreferences.getPreference("pref_token"));
						loveParams.put("dishPlaceId", String.valueOf(dishPlaces.getUid()));
						
						// The requested status is the opposite of the current flag: a dish not yet
						// loved sends "true", a loved one sends "false".
						if(!viewDTO.getIsLoved())
						{
							loveParams.put("loveStatus", "true");
						}
						else
						{
							loveParams.put("loveStatus", "false");
						}
						loveClickedAsyncTask = new LoveClickedAsyncTask();
						// On API 11 and above the thread pool keeps this request from waiting
						// behind tasks queued on the serial executor.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						    // Run in parallel on Honeycomb and above
							loveClickedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,loveParams);
						} else{
							loveClickedAsyncTask.execute(loveParams);
						}
						
					}catch (Exception e) {
						// Any exception while building or starting the request, such as viewDTO or
						// dishPlaces still being null, is only logged and no request is sent.
						e.printStackTrace();
					}
				}
				else
				{
					Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
				}
			}
		});
		//Add action to call restaurant
		callPopularLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With no place the user gets a toast; with a place but no phone the tap does
				// nothing.
				if(dishPlaces.getPlace()!=null){
					if(dishPlaces.getPlace().getPhone()!=null)
					{
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// places the call, so no call permission is involved.
						Uri number = Uri.parse("tel:"+dishPlaces.getPlace().getPhone());		    			
		    			Intent dial = new Intent(Intent.ACTION_DIAL,number);
		    			startActivity(dial);
					}
				}
				else
				{
					Utils.showShortLengthToast(getActivity(),"No contact number available");
				}
			}
		});
		//Call back on clicking restaurant name
		placeNamePopular.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isInternetOn())
				{
					callRestaurantBit();
				}
				else
				{
					Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
				}
			}
		});
		//Add callback for map
		mapPopular.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isInternetOn())
				{
					// Both dishPlaces and its place must exist, otherwise the tap does nothing.
					if(dishPlaces!=null &&dishPlaces.getPlace()!=null){
						lat = dishPlaces.getPlace().getLatitude();
					    lng = dishPlaces.getPlace().getLongitude();
					    address1 = dishPlaces.getPlace().getAddress1();
					    resName = dishPlaces.getPlace().getName().toString();
						// Marks the user as out of the popular tab so shakes are ignored while the
						// map sits on top of it.
						HomeTabFragment.isInPopular=0;
					    
					    // The map is added only when all four values exist; it is added over
					    // R.id.container and put on the back stack, so Back removes it.
					    if(lat!=null && lng!=null && address1!=null && resName!=null){
							getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, RestaurantMapFragment.newInstance(lat, lng, address1, resName)).addToBackStack(null).commit();
						}
					}
				}
				else
				{
					Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
				}
				
	     }
	   });
		
		return v;
	
	}
	
	/**
	 * Opens the restaurant page
	 * 
	 */
	public  void callRestaurantBit(){
			
		// dishPlaces, its place and the place uid must each be non-null, otherwise nothing opens;
		// the restaurant screen gets the place's uid, name, address, coordinates and phone as
		// extras.
		if(dishPlaces != null){
			if(dishPlaces.getPlace()!=null){  
				if(dishPlaces.getPlace().getUid()!=null){
					Intent intent=new Intent(getActivity(),RestaurantDishActivity.class);
					// Suppresses the transition animation when the restaurant screen opens.
					intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION);
		   			intent.putExtra("place_uid", dishPlaces.getPlace().getUid());
		   			intent.putExtra("name", dishPlaces.getPlace().getName());
		   			intent.putExtra("address", dishPlaces.getPlace().getAddress1());
		   			intent.putExtra("lat", dishPlaces.getPlace().getLatitude());
					intent.putExtra("lng", dishPlaces.getPlace().getLongitude());
					intent.putExtra("phoneNo",dishPlaces.getPlace().getPhone());
		   			startActivity(intent);
				}
			}
		}
	}
	
	
	/**
	 * Call View Post
	 * 
	 */
	public void callViewPost(View v,boolean scroolDown){
		// Needs dishPlaces and its uid; the uid and the scroll flag are passed under keys read
		// from string resources.
		if (dishPlaces != null) {
			if(dishPlaces.getUid()!=null){
				Intent intent = new Intent(getActivity(),ViewPostActivity.class);
				intent.putExtra(getActivity().getString(R.string.args_dish_place_uid), dishPlaces.getUid());
				intent.putExtra(getActivity().getString(R.string.args_scroll_down), scroolDown);
				intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Runs before onCreateView and onResume, so the detector exists by the time onResume registers
	 * it; mContext is the hosting activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	 	mContext = getActivity();
	 	// Each new instance resets this static list to empty.
	 	popularDish = new ArrayList<DishPlaces>();
		 // ShakeDetector initialization
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        // The listener hands the shake count to handleShakeEvent, which does not use it.
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

            @Override
            public void onShake(int count) {
                // Invoked by ShakeDetector when a shake is detected
                handleShakeEvent(count);
            }
        });
	}

	/**
	 * Clicks on the whole layout are not handled
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		    
		}
		
	}
	
	/**
	 * Loads a new random dish when the device is shaken on the popular tab
	 * 
	 */
	
	public void handleShakeEvent(int count)
	{
		// Drawer fragment and layout are looked up in the hosting activity on each shake; an open
		// drawer is closed even when the popular tab is not showing.
		NavigationDrawerFragment mNavigationDrawerFragment = ((NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer));
	    DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);

	    if(mNavigationDrawerFragment.isDrawerOpen())
	    {
	    	mDrawerLayout.closeDrawers();
	    }
	    
	    //This condition is added to check if the instance of the user is in Popular Dishes Fragment
	    if(HomeTabFragment.isInPopular==1){
	    	if(isInternetOn())
			{
	    		// Views are looked up again from the activity, then only the progress wheel is
	    		// left visible: slider, shake prompt, name bar and error message are hidden while
	    		// the request runs.
	    		shakeLayout = (RelativeLayout) getActivity().findViewById(R.id.shakeLayout);
	    		progress =(ProgressWheel) getActivity().findViewById(R.id.progress_wheel_popular);
	    		ll=(RelativeLayout) getActivity().findViewById(R.id.slider);
	    		nameDishPopular = (RelativeLayout) getActivity().findViewById(R.id.nameDishPopular);
	    		ll.setVisibility(View.GONE);
	    		shakeLayout.setVisibility(View.GONE);
	    		nameDishPopular.setVisibility(View.GONE);
	    		errorMessage.setVisibility(View.GONE);
	    		progress.setVisibility(View.VISIBLE);
	    		mContext.getApplicationContext();
		    	android.os.Vibrator mv = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		    	// A 500 ms vibration confirms the shake before the request starts.
		    	mv.vibrate(500);
		    	getRandomDish();
		    	
			}
	    	else
			{
				Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
			}
				
		}
		
	}

	/**
	 * Will register the sensor manager
	 * 
	 */
	@Override
    public void onResume() {
        super.onResume();
        // When the "locationChanged" preference is true, the fragment goes back to the shake
        // prompt and hides the dish and progress wheel, so a dish picked for the old location is
        // not left on screen.
        if(AppPreferences.getBoolPreference("locationChanged")){
        progress.setVisibility(View.GONE);
        shakeLayout.setVisibility(View.VISIBLE);
        ll.setVisibility(View.GONE);
        nameDishPopular.setVisibility(View.GONE);
        }
        // SENSOR_DELAY_UI sets the accelerometer rate the shake detector receives.
        mSensorManager.registerListener(mShakeDetector,
        		mAccelerometer,	SensorManager.SENSOR_DELAY_UI);
    }

  
    @Override
    public void onPause() {
    	// The listener is removed before super.onPause, so no shake events arrive while paused.
    	mSensorManager.unregisterListener(mShakeDetector);
        super.onPause();
    }

    /**
	 * Hides the floating menu while this tab is visible and shows it again otherwise.
	 * 
	 */
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	
        // The floating menu's height is the distance it slides in either direction.
        super.setUserVisibleHint(isVisibleToUser);
        float heightFab = HomeTabFragment.menu.getHeight();
        if (isVisibleToUser){
        	// Entering the tab sets isInPopular to 1 so shakes are handled, then the menu slides
        	// down by its own height over 500 ms and is hidden.
        	HomeTabFragment.isInPopular = 1;
        	TranslateAnimation anim = null;
            anim = new TranslateAnimation(0, 0, 0,  heightFab);
            anim.setDuration(500);
            HomeTabFragment.menu.startAnimation(anim);
            HomeTabFragment.menu.setVisibility(View.GONE);
        }
        else
        {
        	// Leaving the tab sets isInPopular to 0 so shakes are ignored, and the menu slides
        	// back up from its own height.
        	HomeTabFragment.isInPopular = 0;
        	TranslateAnimation anim = null;
            anim = new TranslateAnimation(0, 0, heightFab,0);
            anim.setDuration(500);
            HomeTabFragment.menu.startAnimation(anim);
            // Guests keep HomeTabFragment's stand-in button instead of the menu.
            HomeTabFragment.menu.setVisibility(AppPreferences.getBoolPreference("skippedLogin") ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
	 * Requests a random popular dish near the explore location
	 * 
	 */
    
    public void getRandomDish() {
		// Builds the request from the stored token and the explore location's coordinates, not the
		// current location.
		if (isInternetOn()) {
			HashMap<String, String> homeParams = new HashMap<String, String>();
			homeParams.put("token", AppPreferences.getPreference("pref_token"));
			homeParams.put("latitude", String.valueOf(Utils.getExploreSetLocation().getLatitude()));
			homeParams.put("longitude", String.valueOf(Utils.getExploreSetLocation().getLongitude()));

			if (postPopularAsyncTask != null) {
				// cancel(true) may interrupt the running request, and a cancelled AsyncTask does
				// not call onPostExecute, so only the newest request updates the screen.
				postPopularAsyncTask.cancel(true);
			}
			// Call Background thread
			postPopularAsyncTask = new PostPopularAsyncTask();

			// On API 11 and above the thread pool lets this request run without waiting behind
			// other queued tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Run in parallel on Honeycomb and above
				postPopularAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, homeParams);
			} else {
				postPopularAsyncTask.execute(homeParams);
			}

		} else {
			Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
		}
	}

    /*
	 * Class for Popular Dish Response
	 */
	private class PostPopularAsyncTask extends AsyncTask<HashMap<String, String>, Void, ViewPostDTO> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ViewPostDTO doInBackground(HashMap<String, String>... params) {
			// Stays null if anything fails, and onPostExecute then leaves the screen untouched.
			ViewPostDTO pojoObject = null;
			try {
				// The first parameter map becomes the JSON body posted to
				// dishPlaces/getUserSpecificPopularDish; the response is mapped onto ViewPostDTO.
				String bodyParams = Utils.getJsonBodyParams(params[0]);
				String popularDishURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,"dishPlaces/getUserSpecificPopularDish");
				JsonPost postObject = JsonPostFactory.getJsonPost();
				String response = postObject.postData(popularDishURL, bodyParams);
				pojoObject = POJOToJSON.fromJson(response,ViewPostDTO.class);
			}catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pojoObject;
		}

		@Override
		protected void onPostExecute(ViewPostDTO result) {
			  if(result!=null)
			  {
				  try {
					  // viewDTO is stored before the status check, so the love handler and
					  // updateUI read this response's loved flag and max value.
					  viewDTO=result;
					  if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
						    // A SUCCESS status with exactly this message means no dish nearby;
						    // contentEquals is case-sensitive, so any other wording falls through
						    // to the object check.
						    if(result.getMessage().contentEquals("Currently there is no popular dishes near by you"))
							{
						    	progress.setVisibility(View.GONE);
						    	errorMessage.setVisibility(View.VISIBLE);
							}
							else if(result.getObject()!=null)
							{
								// dishPlaces must be set before updateUI so the click handlers act
								// on the dish now shown.
								dishPlaces = result.getObject();
								updateUI(dishPlaces);
							}
					  
					  }
					  
					  else
					 {
						    // Any status other than SUCCESS hides the progress wheel and shows the
						    // error message.
						    progress.setVisibility(View.GONE);
					    	errorMessage.setVisibility(View.VISIBLE);
					 }
			
				} catch (Exception e) {
					// Exceptions here, such as a null status or message, are only logged.
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
		
	
	}
	
	/**
	 * Will update UI accordingly when response stands positive
	 * 
	 */
	public void updateUI(DishPlaces dishPlaces) {
		
		 RelativeLayout shakeLayout = (RelativeLayout) getActivity().findViewById(R.id.shakeLayout);
		 ll=(RelativeLayout) getActivity().findViewById(R.id.slider);
		 nameDishPopular = (RelativeLayout) getActivity().findViewById(R.id.nameDishPopular);
		 pricePopular= (CustomTextView) getActivity().findViewById(R.id.pricePopular);
		 progress =(ProgressWheel) getActivity().findViewById(R.id.progress_wheel_popular);
		 // Replaces the progress wheel and any error message with the name bar and slider that
		 // show the dish.
		 progress.setVisibility(View.GONE);
		 errorMessage.setVisibility(View.GONE);
		 nameDishPopular.setVisibility(View.VISIBLE);
		 ll.setVisibility(View.VISIBLE);
		 nameDish.setText(dishPlaces.getDish().getDishName());	    
		  
		 String url=null;
		// Get the dish image URL
		 if(dishPlaces.getDishImage() != null) {
		 	// getDishURL gets "l"; with no dish image url stays null, and Glide then shows the
		 	// error drawable, which here is the placeholder.
		 	url = dishPlaces.getDishImage().getDishURL("l");
		 }
		 
		 // Loading the image using Glide framework
		 Glide.with(mContext)
		 		.load(url)
		 		.diskCacheStrategy(DiskCacheStrategy.ALL)
	 		 	.placeholder(R.drawable.home_dish_placeholder)
	 		 	.error(R.drawable.home_dish_placeholder)
		 		.into(popularDishImage);
		  
		 // The price view is made visible first because a dish with max 0 hides it below.
		 placeNamePopular.setText(dishPlaces.getPlace().getName());
		 // A dish with no price hid the price view; this dish may have one.
		 pricePopular.setVisibility(View.VISIBLE);
		 // max picks a price band: 80 gives "Less than Rs 100", 250 gives "Rs 100 - 300", 400
		 // gives "Rs 300 - 500", 600 gives "More than Rs 500" and 0 hides the view; values from 1
		 // to 5 or below 0 match no branch and keep the previous text.
		 int max = Integer.valueOf(viewDTO.getMax());
			if(max>5 && max<=100)
			{
				pricePopular.setText("Less than Rs 100");
	    	}else if(max>100 && max <=300 )
	    	{
	    		pricePopular.setText("Rs 100 - 300");
	    	}
	    	else if(max>300 && max <=500)
	        {
		        pricePopular.setText("Rs 300 - 500");
	        }
	        else if(max>500)
	        {
		        pricePopular.setText("More than Rs 500");
	        }
	    	else if (max==0)
	    	{
	    		pricePopular.setVisibility(View.GONE);
	    	}
		// A description is shown in double quotes in the address view; with none the view is
		// cleared so the previous dish's text does not stay.
		String dishDiscreption=dishPlaces.getDishPlaceDescription();
		if(dishDiscreption!=null)
		{
			dishDiscreption="\""+dishDiscreption+"\"";
			popularAddress.setText(dishDiscreption);
		}
		else
		{
			popularAddress.setText("");
		}
	    // The heart is set from the response's loved flag, replacing whatever the previous dish
	    // showed.
	    if(viewDTO.getIsLoved())
        {
        	addFavPopular.setImageDrawable(getResources().getDrawable(R.drawable.like_heart_full));
        }
        else
        {
        	addFavPopular.setImageDrawable(getResources().getDrawable(R.drawable.like_heart_blank));
        }
	    
	    // Distance is measured from getCurrentLocation to the place, even though the dish was
	    // requested for the explore location.
	    String distanceToShow = Utils.computeDistanceAndBearingV1(getCurrentLocation().getLatitude(),
	    		getCurrentLocation().getLongitude(),
				dishPlaces.getPlace().getLatitude(),
				dishPlaces.getPlace().getLongitude(), getActivity());
	    // "Mile(s)" is used only when the km/mile setting exists and is true; otherwise the unit
	    // is "Km".
	    String unit = "";
		// check the unit
		if(AppPreferences.prefContains(getString(R.string.pref_setting_km_mile)) && AppPreferences.getBoolPreference(getString(R.string.pref_setting_km_mile)))
		{
			// Mile value
			unit = "Mile(s)";
		}
		else
		{
			// KM Value
			unit = "Km";
		}
		
	    popularDistance.setText(distanceToShow+" "+unit);
	    
	    // Should show a message once
		if(numShakes == 0 )
		{
			// The hint appears only for the first dish shown in the process, since numShakes is
			// static.
			Utils.showShortLengthToast(getActivity(),"Not in the mood for this? Shake again!");
		}
	    numShakes++;
	}
	
	/**
	 * Used before every network action; it calls getActivity(), so the fragment must be attached
	 * when it runs.
	 */
	public final boolean isInternetOn() {

 	  // get Connectivity Manager object to check connection
 	    boolean connected = false;
 	    // Only a CONNECTED mobile or Wi-Fi network returns true. Any other state, or no manager,
 	    // returns false.
 	    ConnectivityManager connec = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);   
 	    if (connec != null)
 	    {
 	    	// Either mobile or Wi-Fi being CONNECTED is enough; mobile info is null-checked first.
 	    	if (
 	    		(connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
 	    		(connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)	) 
 	    	{
 	    		connected = true;
 	    	}
 	    	else if  (
 	    		(connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED) ||
 	    		(connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED)	) 
 	    	{
 	    		// This branch only confirms the default value.
 	    		connected = false;
 	    	}
 	    }
 	
 	  return connected;
    }
    
    /*
	 * Class for Love Response
	 */
	private class LoveClickedAsyncTask extends AsyncTask<HashMap<String, String>, Void, LoginDTO> {

		/**
		 * Posts the token, dish place uid and requested love status to dishLove/loveDish and maps
		 * the reply onto LoginDTO, of which only the status is read.
		 */
		@Override
		protected LoginDTO doInBackground(HashMap<String, String>... params) {
			LoginDTO loginRespObject = null;
			String bodyParams = Utils.getJsonBodyParams(params[0]);
			String loveDishURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,"dishLove/loveDish");
			try {
				JsonPost postObject = JsonPostFactory.getJsonPost();
				String response = postObject.postData(loveDishURL, bodyParams);
				loginRespObject = POJOToJSON.fromJson(response,LoginDTO.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when the request or the parsing failed.
			return loginRespObject;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(LoginDTO result) {
			 
			try {
				// Only a SUCCESS reply flips viewDTO's loved flag and sets the heart to match; a
				// null or failed reply leaves the icon as the click handler set it.
				if (result != null
						&& result.getStatus().equalsIgnoreCase(
								"SUCCESS")) {
					
					if(!viewDTO.getIsLoved())
					{
						 viewDTO.setIsLoved(true);
						 addFavPopular.setImageDrawable(getResources().getDrawable(R.drawable.like_heart_full));
					}
					else
					{
						viewDTO.setIsLoved(false);
						addFavPopular.setImageDrawable(getResources().getDrawable(R.drawable.like_heart_blank));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPostExecute(result);
		}
	}

	
	/*
	 * Class for Share Response
	 */
	private class ShareAsyncTask extends AsyncTask<HashMap<String, String>, Void, LoginDTO> {

		/**
		 * The endpoint path comes from the share_url string resource; the reply is mapped onto
		 * LoginDTO.
		 */
		@Override
		protected LoginDTO doInBackground(HashMap<String, String>... params) {
			LoginDTO pojoObject = null;
			try {
				String homeGetListParamString = Utils.getJsonBodyParams(params[0]);
				String homeGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,
						getString(R.string.share_url));
				JsonPost postObject = JsonPostFactory.getJsonPost();
				String homeGetListRespObject = postObject
						.postData(homeGetListURL, homeGetListParamString);
				pojoObject = POJOToJSON.fromJson(homeGetListRespObject,
						LoginDTO.class);
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when the request or the parsing failed.
			return pojoObject;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(LoginDTO result) {
			
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus() != null) 
				{
					if (!result.getStatus().equalsIgnoreCase("SUCCESS"))
					{
						if (result.getStatus().equalsIgnoreCase("FAILURE")
								&& result.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")) 
						{
							
						}
					}
				}
			}
		}
	}

	
}
