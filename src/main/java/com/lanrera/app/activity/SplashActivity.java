/*
 * Runs the launch screen: it restores the server and image base URLs from preferences, shows a
 * three-page intro pager whose counter image follows the selected page, and sends the user on to
 * the next screen. A user whose login preference reads "login" keeps the logo and goes to
 * HomeActivity once a one-second location poll settles. Other users see the logo hidden after two
 * seconds or on tap, then either open RegisterActivity or skip login and enter the same poll.
 * GetConfigAsyncTask posts the stored token to the config endpoint and opens HomeActivity on a
 * SUCCESS status. Shared preferences carry the state between these steps (locationRefused,
 * minAccuracyReached, skippedLogin, the gallery flags).
 */
package com.lanrera.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.BuildConfig;
import com.lanrera.app.R;
import com.lanrera.app.adapter.SplashScreensAdapter;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.fragment.ServerChange;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * A launch screen shown when the application is started.
 * It shows the intro pages and moves on to the home screen or the registration screen.
 */
public class SplashActivity extends BaseActivity implements ServerChange.OnFragmentInteractionListener {

    /**
     * Constants
     */
    private static final String TAG = "Splash_Activity";
    /**
     * Screen size in pixels, filled in onCreate from the default display metrics.
     */
    private int layoutHeight;
    private int layoutWidth;
    /**
     * Swaps the page counter image when the intro pager settles on a new page.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;
    CustomTextView tagLine;
    private boolean isConnected;
    private ProgressWheel splashLoader;
    /**
     * Progress view shown while the skip-login path waits on the location poll.
     */
    private RelativeLayout splashLoaderSkipLogin;
    private CustomTextView skipLogin;
    private CustomTextView skipToLogin;
    RelativeLayout splashLayout_logo;
    private static final String SCREEN_LABEL = "Home Screen";

    private static final  String CAMPAIGN_SOURCE_PARAM = "first_source";

    /**
     * Holds the most recent config task started by callGetConfig.
     */
    private GetConfigAsyncTask getConfigAsyncTask;

    /**
     * Logo layout that setLogoAnimation fades in; it is made visible only when that fade starts.
     */
    private RelativeLayout mailLayout;

    private static final int REQUEST = 1 ;

   /**
    * Set by whichever button was tapped just before checkPermissions runs: true for the skip
    * button, false for the register button.
    */
   private boolean isSkip = false;

    /**
     * Five runtime permissions; PERMISSIONS_LIST below holds the same names as a set.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };


    /**
     * HashSet of the given permissions
     */
    private static Set<String> PERMISSIONS_LIST=
            new HashSet<String>(Arrays.asList(PERMISSIONS));

    /**
     * Steps run in this order: location updates, preference resets, analytics, URL restore, the
     * debug server dialog, the logged-in route, pager and button wiring, the delayed logo hide,
     * then the logo fade-in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // startUpdates and mUpdatesRequested are inherited from BaseActivity; location updates
        // begin here before any routing decision.
        startUpdates();

        // Reset to false on every launch, whatever the previous session left.
        AppPreferences.setBoolPreference("FIRST_CALL_DISH_GRID",false);



        // Obtain the shared Tracker instance.
        AnalyticsApplication application = new AnalyticsApplication();
        Tracker mTracker = application.getDefaultTracker(getApplication());
        mTracker.setScreenName("SplashActivity");
        Utils.sendAnalyticsMarker("Splash - app opened" , SplashActivity.this);

        splashLoader = (ProgressWheel)findViewById(R.id.splashLoader);

        splashLoaderSkipLogin = (RelativeLayout)findViewById(R.id.splashLoaderSkipLogin);

        // loadTime covers only the gallery-flag check between these two clock reads, so the
        // reported value is normally a few milliseconds.
        long loadStartTime = System.currentTimeMillis();


        // prefContains guards the read; the flag is moved to gallaryFromSplash and cleared, so it
        // is consumed once per launch.
        if (AppPreferences.prefContains("fromGallery") && AppPreferences.getBoolPreference("fromGallery") == true) {
            AppPreferences.setBoolPreference("gallaryFromSplash",true);
            AppPreferences.setBoolPreference("fromGallery",false);
        }

        long loadTime = System.currentTimeMillis() - loadStartTime;

        mTracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory("Pages")
                        .setValue(loadTime)
                        .setAction("Splash Page Loading")
                        .setLabel("SplashActivity")
                        .build());

        // restore SERVER_BASE_URL and IMAGE_BASE_URL from shared prefs
        if(AppPreferences.getPreference("SERVER_BASE_URL")!= null){
            // These overwrite static Constants fields before any request is built, so
            // GetConfigAsyncTask later posts to the restored server.
            Constants.SERVER_BASE_URL = AppPreferences.getPreference("SERVER_BASE_URL");
        }
        if(AppPreferences.getPreference("IMAGE_BASE_URL")!= null){
            Constants.IMAGE_BASE_URL= AppPreferences.getPreference("IMAGE_BASE_URL");
        }
        // Debug builds let the tester pick the back-end server; ServerChange stores it in the prefs read above.
        if (BuildConfig.DEBUG) {
            // Shown only in debug builds; release builds keep whatever the restore above produced.
            ServerChange.newInstance().show(getFragmentManager(), "serverChange");
        }

        // The null check must come first because equalsIgnoreCase is called on the stored value;
        // the match ignores case, so "LOGIN" also counts as logged in.
        if( AppPreferences.getPreference(getString(R.string.pref_already_login)) != null && AppPreferences.getPreference(getString(R.string.pref_already_login)).equalsIgnoreCase("login")){
            splashLoader.setVisibility(View.VISIBLE);

            // require location here
            mUpdatesRequested = false;
            startUpdates();

            // The pager and button setup below still runs for a logged-in user; the home screen
            // replaces the splash when the poll ends.
            startHomeActivityWithDelay();

        }

        /**
         * Set up swipe view with views related to horizontal scrolling
         * such as page indicator.
         */
        ViewPager viewPager = (ViewPager) findViewById(R.id.splash_screen);

        // Swipe effect code
        viewPager.setPageTransformer(true, new DepthPageTransformer());



        final ImageView screenNum = (ImageView) findViewById(R.id.screenNum);
        splashLayout_logo = (RelativeLayout) findViewById(R.id.splashLayout_logo);

        // Starts on image "one" to match item 0 set on the pager below.
        screenNum.setImageDrawable(getResources().getDrawable(R.drawable.one));

        skipToLogin = (CustomTextView) findViewById(R.id.skipToLogin);
        skipLogin = (CustomTextView) findViewById(R.id.slideThrough);

        SplashScreensAdapter swipeViewAdapter = new SplashScreensAdapter(getBaseContext());
        viewPager.setAdapter(swipeViewAdapter);
        viewPager.setCurrentItem(0);
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {

                if(pos == 0){

                    screenNum.setImageDrawable(getResources().getDrawable(R.drawable.one));

                }
                else if (pos == 1){
                    screenNum.setImageDrawable(getResources().getDrawable(R.drawable.two));

                }
                else if (pos ==2){
                    screenNum.setImageDrawable(getResources().getDrawable(R.drawable.three));

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        };

        splashLayout_logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Logged-in users keep the logo on screen; only other users can dismiss it by
                // tapping.
                if(AppPreferences.getPreference(getString(R.string.pref_already_login)) != null && AppPreferences.getPreference(getString(R.string.pref_already_login)).equalsIgnoreCase("login")){
                    // do nothing
                }else {
                    // The visibility check makes a second tap, or a tap after the two-second
                    // auto-hide, do nothing.
                    if(splashLayout_logo.getVisibility() == View.VISIBLE){
                        splashLayout_logo.setVisibility(View.GONE);
                        Animation AnimationTest = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_out);
                        splashLayout_logo.setAnimation(AnimationTest);
                    }
                }

            }
        });
        viewPager.addOnPageChangeListener(mPageChangeListener);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        layoutHeight = metrics.heightPixels;
        layoutWidth = metrics.widthPixels;

        skipToLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isSkip = false;

                checkPermissions();

            }
        });

        skipLogin.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                isSkip = true;
                checkPermissions();
            }
        });

        mailLayout = (RelativeLayout) findViewById(R.id.lanreraLogoLayout);


        // Exact inverse of the logged-in test: a missing preference or any value other than
        // "login" schedules the auto-hide.
        if (AppPreferences.getPreference(getString(R.string.pref_already_login)) == null || !AppPreferences.getPreference(getString(R.string.pref_already_login)).equalsIgnoreCase("login")) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Shares the tap handler's guard, so whichever of tap or timer comes first
                    // hides the logo and the other is a no-op.
                    if (splashLayout_logo.getVisibility() == View.VISIBLE) {
                        splashLayout_logo.setVisibility(View.GONE);
                        Animation AnimationTest = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_out);
                        splashLayout_logo.setAnimation(AnimationTest);
                    }
                }
            }, 2000); // Time in milisecond
        }




        // fade in

        setLogoAnimation();

        // Runs last, after every view it touches has been looked up.
        startLoginButtonAnimation();

    }

    /**
     * Resets the update request and restarts updates, then schedules the first location check 1000
     * ms later.
     */
    public void startHomeActivityWithDelay() {

        // require location here
        mUpdatesRequested = false;
        startUpdates();

        Handler handlerLocation = new Handler();
        handlerLocation.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Polls once a second. Checks run in this order: accuracy reached, location
                // refused (fall back to the default location), permission missing (fall back with
                // a toast). Otherwise it re-posts itself and asks for location updates again, and
                // repeats until one of those branches applies or the splash screen is closed.
                if (isFinishing()) {
                    return;
                }
                if (AppPreferences.getBoolPreference("minAccuracyReached") == true) {
                    // Example: if minAccuracyReached turns true 2.3 s after the call, the checks
                    // at 1 s and 2 s fall through to the re-post and the check at 3 s opens the
                    // home screen.
                    startHomeActivityWithOutDelay();
                } else if (AppPreferences.getBoolPreference("locationRefused") == true) {
                    // The default location is stored before leaving, so the home screen has a
                    // location even though the user refused one.
                    setDefaultLocation();
                    startHomeActivityWithOutDelay();
                } else if (ActivityCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    setDefault();

                    Utils.showLongLengthToast(SplashActivity.this, "To access location, go to settings and give lanrera Location permissions");
                    startHomeActivityWithOutDelay();
                } else {
                    // Asks for updates again and re-posts this check, so the UI thread stays free
                    // between checks. The run is not restarted: its 2.5-second window keeps its start.
                    startPeriodicUpdates();
                    // this is the Runnable itself, so the same check repeats on the same Handler
                    // one second later.
                    handlerLocation.postDelayed(this, 1000);
                }
            }
        }, 1000);

    }

    /**
     * finish removes the splash from the back stack, so Back on the home screen does not return
     * here.
     */
    public void startHomeActivityWithOutDelay() {
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onStart() {
        // Runs on every start, so returning to this activity sends the referrer campaign hit again
        // if the launch intent still carries it.
        super.onStart();

        // Get tracker.
        AnalyticsApplication application = new AnalyticsApplication();
        Tracker t = application.getDefaultTracker(getApplication());

        // Get intent used to open the app and get the campaign data from the intent.
        Intent appLinkIntent = getIntent();

        // Each missing level (tracker, intent, extras, referrer) silently skips the hit.
        if (t != null) {
            if (appLinkIntent != null) {

                Bundle extras = appLinkIntent.getExtras();

                if (extras != null) {
                    String referrer = extras.getString("referrer");

                    if (referrer != null) {
                        t.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(referrer).build());
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A {@link android.support.v4.view.ViewPager.PageTransformer} that fades,
     * slides and scales the pages while they are swiped.
     */
    class DepthPageTransformer implements ViewPager.PageTransformer {
        /**
         * A page entering from the right grows from 75% to full size.
         */
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]

                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Fades the logo layout in over 400 ms with a decelerating curve.
     */
    private void setLogoAnimation() {

        Animation AnimationTest1 = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_in);
        AnimationTest1.setInterpolator(new DecelerateInterpolator());
        AnimationTest1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                // A second 400 ms fade whose end handler asks for the config when the user is
                // logged in.
                Animation AnimationTest = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_in);
                AnimationTest.setInterpolator(new DecelerateInterpolator());
                AnimationTest.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // fetch the config for a logged in user
                        if( AppPreferences.getPreference(getString(R.string.pref_already_login)) != null && AppPreferences.getPreference(getString(R.string.pref_already_login)).equalsIgnoreCase("login")){
                            callGetConfig();
                        }
                    }
                });

                AnimationTest.setDuration(400);



            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                // Made visible at the start of the fade, so the layout does not appear at full
                // opacity before the animation begins.
                mailLayout.setVisibility(View.VISIBLE);
            }


        });

        AnimationTest1.setDuration(400);
        mailLayout.startAnimation(AnimationTest1);

    }

    /**
     * Online, the stored token is sent for checking; offline, the user goes straight to
     * HomeActivity with no check.
     */
    private void callGetConfig() {

        if(isInternetOn()){
            HashMap<String, String> requestParameters = new HashMap<String, String>();
            // The token comes from the pref_token preference as stored.
            requestParameters.put("token", AppPreferences.getPreference("pref_token"));
            getConfigAsyncTask = new GetConfigAsyncTask();
            getConfigAsyncTask.execute(requestParameters);

        }else{

            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private class GetConfigAsyncTask extends AsyncTask<HashMap<String, String>,Void,LoginDTO>{


        @Override
        protected LoginDTO doInBackground(HashMap<String, String>... requestParameters) {
            LoginDTO resultGetConfigDto = null;
            try {

                // Only the first map passed to execute is used.
                String body = Utils.getJsonBodyParams(requestParameters[0]);

                // Constants.SERVER_BASE_URL is read when the task runs, so it reflects the restore
                // in onCreate and any server chosen in the debug dialog.
                String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,
                        "user/getConfigDetails");

                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String result = jsonPost.postData(url,body);

                resultGetConfigDto = POJOToJSON.fromJson(result, LoginDTO.class);

            } catch (Exception e) {
                // Any failure in building, posting or parsing ends here and leaves the result
                // null.
                e.printStackTrace();
            }
            return resultGetConfigDto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(LoginDTO loginDTO) {
            super.onPostExecute(loginDTO);

            // A null result, a null status or any status other than SUCCESS (case ignored) leaves
            // the user on the splash screen, where the location poll may still route to the home
            // screen.
            if (loginDTO != null && loginDTO.getStatus() != null && loginDTO.getStatus().equalsIgnoreCase("SUCCESS")) {

                // The token is already registered, so move directly to the Home Screen.
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();

            }
        }
    }

    private void startLoginButtonAnimation() {

        // Loads a slide-up animation with a decelerating curve and an 800 ms duration; its
        // listener callbacks are empty.
        Animation AnimationTest = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.slide_up);
        AnimationTest.setInterpolator(new DecelerateInterpolator());
        AnimationTest.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

            }
        });

        AnimationTest.setDuration(800);
    }

    @Override
    public final boolean isInternetOn() {
        // Starts false, so a missing ConnectivityManager counts as offline.
        boolean connected = false;
        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (connec != null) {
            // Connected means the mobile or the Wi-Fi network reports CONNECTED. Any other connection
            // state counts as offline.
            if ( (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                    connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ) {

                // is Connected
                connected = true;

            }
        }
        return connected;
    }

    /**
     * Routes by isSkip: true takes the skip-login path into the location poll, false opens
     * registration.
     */
    public void checkPermissions() {

        if(isSkip){

            // With location already refused, the poll's refused branch fires at the first
            // one-second check and sends the user home with the default location; no loader is
            // shown and no skip event is sent.
            if (AppPreferences.getBoolPreference("locationRefused") == true) {

                AppPreferences.setBoolPreference("skippedLogin",true);

                startHomeActivityWithDelay();
            } else {

                Utils.sendAnalyticsMarker("Skipped Login" , SplashActivity.this);

                // Shown while the user waits for the location poll to finish.
                splashLoaderSkipLogin.setVisibility(View.VISIBLE);

                AppPreferences.setBoolPreference("skippedLogin",true);

                // get location
                mUpdatesRequested = false;
                startUpdates();
                // startHomeActivityWithDelay resets mUpdatesRequested and calls startUpdates again
                // before scheduling its checks.
                startHomeActivityWithDelay();
            }

        }else{
            // The splash is not finished, so Back from registration returns to this screen.
            AppPreferences.setBoolPreference("skippedLogin",false);
            Intent intent = new Intent(SplashActivity.this, RegisterActivity.class);
            startActivity(intent);
        }

    }

    /** ServerChange's host: the dialog itself stores the chosen URLs. */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onBackPressed() {

        // A pending location check stops at its isFinishing test once the activity is finishing.
        finish();

    }

}
