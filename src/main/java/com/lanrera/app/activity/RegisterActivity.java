/*
 * Offers Facebook, Google and email sign-up or sign-in. For a social account, it registers the
 * account with the app server, stores the returned session token in AppPreferences, and then opens
 * HomeActivity once a location state is known. Google sign-in runs through the inherited Plus
 * client: a connection leads to getProfileInformation, then GooglePlusLoginAsyncTask, and for a
 * new account SetGoogleImage. Facebook sign-in returns through onActivityResult, which asks the
 * Graph API for id, email and name and hands them to FBLoginAsyncTask; its success triggers a
 * friends request, processResponse and GetFollowUserAsyncTask. Both chains end in
 * requestPermission, which polls preferences each second before opening Home.
 */
package com.lanrera.app.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.lanrera.app.R;
import com.lanrera.app.dto.FollowUserDTO;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.model.FacebookUser;
import com.lanrera.app.model.FollowUser;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several members are used here without being declared in this file: mPlusClient, signIn, signOut,
 * OUR_REQUEST_CODE, startUpdates, mUpdatesRequested, setDefault, identifyUser and isInternetOn.
 * They come from the PlusBaseActivity chain. Every view gets its own anonymous listener, so the
 * activity-level onClick below is not attached by this code.
 */
public class RegisterActivity extends PlusBaseActivity implements
        OnClickListener{
    /**
     * Receives Facebook login results forwarded from onActivityResult and dispatches them to both
     * callbacks registered in onCreate.
     */
    CallbackManager callbackManager;
    /**
     * Seeded from the SDK's current token at creation and replaced on each successful Facebook
     * login. The Graph requests below read AccessToken.getCurrentAccessToken() instead of this
     * field.
     */
    private AccessToken accessToken;
    private LoginButton facebookButton;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private SignInButton mPlusSignInButton;
    /**
     * Created once in onCreate. jsonPostBool records whether that succeeded and gates only
     * GetFollowUserAsyncTask. SetGoogleImage uses jsonPost directly, and the login tasks build
     * their own instance.
     */
    private JsonPost jsonPost;
    private boolean jsonPostBool;
    private ProgressDialog progressDialog;
    private SetGoogleImage setGoogleAsynctask;
    /**
     * Set by getProfileInformation before authentication and read later by uploadGoogleImage;
     * stays null when the Google profile has no image.
     */
    private String googleUrl;
    private FBLoginAsyncTask fBLoginAsyncTask;
    private List<FollowUser> followfriends;
    ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance. When true, the next Plus connection is used only
     * to sign out, as handled in onPlusClientSignIn.
     */
    public static boolean doLogout = false;
    private ConnectionResult mConnectionResult;
    private boolean mIntentInProgress;

    /**
     * Rebuilt on each friends response by processResponse. uuids holds the friends' ids and stays
     * null when the friends list is empty.
     */
    private List<FacebookUser> facebookUsers;
    private List<String> uuids;

    @Override
    protected void onPlusClientSignIn() {
        // When doLogout is set, a Plus connection only signs out, resets the flag and dismisses
        // the dialog. Otherwise it reads the profile, which leads to server registration.
        if (doLogout) {
            signOut();
            doLogout = false;
            progressDialog.dismiss();
        } else {
            getProfileInformation();
        }
    }

    @Override
    protected void onPlusClientSignOut() {

    }

    @Override
    protected void onPlusClientBlockingUI(boolean show) {
    }

    @Override
    protected void updateConnectButtonState() {
    }

    @Override
    protected void onPlusClientRevokeAccess() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page-load event below measures the time spent in FacebookSdk.sdkInitialize, since
        // start is read just before that call and the elapsed value just after.
        AnalyticsApplication analyticsApplication=new AnalyticsApplication();
       Tracker  mTracker = analyticsApplication.getDefaultTracker(getApplication());
        mTracker.setScreenName("RegisterActivity");

        // Reaching this screen clears any earlier skip of login.
        AppPreferences.setBoolPreference("skippedLogin",false);
        long start = System.currentTimeMillis();
        // The SDK is initialized before super.onCreate and setContentView so that the Facebook
        // LoginButton in the layout can be inflated and configured.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Pages").setValue(System.currentTimeMillis() - start).setAction("Register Page Loading").setLabel("RegisterActivity").build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        fBLoginAsyncTask = new FBLoginAsyncTask();

        followfriends = new ArrayList<>();
        facebookButton = (LoginButton) findViewById(R.id.facebookRegisterButton);
        mPlusSignInButton = (SignInButton) findViewById(R.id.googleRegisterButton);
        progressDialog = new ProgressDialog(this);
        // The layout's Facebook button carries the read permissions. facebookRegister only
        // forwards clicks to it, so both entry points request email and user_friends.
        facebookButton.setReadPermissions(Arrays.asList("email", "user_friends"));
        callbackManager = CallbackManager.Factory.create();
        accessToken = AccessToken.getCurrentAccessToken();

        // Both trackers have empty callbacks; onDestroy stops them.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile) {
            }
        };

        // Two callbacks share the same CallbackManager, one through the button and one through
        // LoginManager. Both only store the new token; the follow-up Graph request is issued from
        // onActivityResult.
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        accessToken = loginResult.getAccessToken();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

        // Made visible by the login tasks' onPreExecute. In this file only requestPermission's
        // minAccuracyReached branch hides it again, so after a failed login it stays shown.
        progressBar=(ProgressBar)findViewById(R.id.loginProgressBar);

        progressBar.setIndeterminate(true);
        // Tints the indeterminate spinner with a fixed color; MULTIPLY combines that color with
        // the drawable's own pixels.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(Color.parseColor("#F86B55"), PorterDuff.Mode.MULTIPLY);

        // A failure here leaves jsonPost null and jsonPostBool false; the exception is only
        // printed.
        try {
            jsonPost = JsonPostFactory.getJsonPost();
            jsonPostBool = true;
        } catch (Exception e) {
            jsonPostBool = false;
            e.printStackTrace();
        }

        CustomTextView facebookRegister = (CustomTextView) findViewById(R.id.faceBookRegister);
        CustomTextView googleRegister = (CustomTextView) findViewById(R.id.googleRegister);
        CustomTextView emailRegister=(CustomTextView)findViewById(R.id.registerEmail);
        CustomTextView register=(CustomTextView)findViewById(R.id.register);


        googleRegister.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the network toast instead of starting sign-in when isInternetOn reports no
                // connection.
                if (!isInternetOn()) {
                    Toast.makeText(getBaseContext(), getString(R.string.network_error), Toast.LENGTH_LONG)
                            .show();
                } else {
                    // GET_ACCOUNTS must be granted before signIn. Without it the permission
                    // request uses code 1, and onRequestPermissionsResult calls signIn once it is
                    // granted.
                    if (ActivityCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                        AnalyticsApplication analyticsApplication=new AnalyticsApplication();
                        Tracker mTracker = analyticsApplication.getDefaultTracker(getApplication());
                        long start = System.currentTimeMillis();
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Actions").setValue(System.currentTimeMillis() - start).setAction("Google Login Clicked").setLabel("RegisterActivity").build());
                        signIn();
                    } else {
                        String[] PERMISSIONS = {android.Manifest.permission.GET_ACCOUNTS};
                        ActivityCompat.requestPermissions(RegisterActivity.this, PERMISSIONS, 1);
                    }
                }
            }
        });

        facebookRegister.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isInternetOn()) {
                    Toast.makeText(getBaseContext(), getString(R.string.network_error), Toast.LENGTH_LONG)
                            .show();
                } else {
                    AnalyticsApplication analyticsApplication=new AnalyticsApplication();
                    Tracker mTracker = analyticsApplication.getDefaultTracker(getApplication());
                    long start = System.currentTimeMillis();
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Actions").setValue(System.currentTimeMillis() - start).setAction("Facebook Login Clicked").setLabel("RegisterActivity").build());
                    final HashMap<String, String> attributes = new HashMap<String, String>();
                    attributes.put("Title of page", "Register Activity");

                    // Delegates to the SDK LoginButton so the Facebook login flow starts with its
                    // read permissions. The result comes back through onActivityResult.
                    facebookButton.performClick();


                }
            }
        });

        mPlusSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same permission gate as googleRegister, but with no connectivity check and no
                // analytics event.
                if (ActivityCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED){
                    signIn();
                }else {
                    String[] PERMISSIONS = {android.Manifest.permission.GET_ACCOUNTS};
                    ActivityCompat.requestPermissions(RegisterActivity.this, PERMISSIONS, 1);
                }
            }
        });

        emailRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsApplication analyticsApplication=new AnalyticsApplication();
                Tracker mTracker = analyticsApplication.getDefaultTracker(getApplication());
                long start = System.currentTimeMillis();
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Actions").setValue(System.currentTimeMillis() - start).setAction("Email Register Clicked").setLabel("RegisterActivity").build());
                final HashMap<String, String> attributes = new HashMap<String, String>();
                attributes.put("Title of page", "Register Activity");
                // finish() follows, so pressing back in SignUpActivity does not return to this
                // screen.
                Intent intent=new Intent(RegisterActivity.this,SignUpActivity.class);
                startActivity(intent);
                finish();
            }
        });

        register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsApplication analyticsApplication=new AnalyticsApplication();
                Tracker mTracker = analyticsApplication.getDefaultTracker(getApplication());
                long start = System.currentTimeMillis();
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Actions").setValue(System.currentTimeMillis() - start).setAction("Login Clicked").setLabel("RegisterActivity").build());
                 final HashMap<String, String> attributes = new HashMap<String, String>();
                attributes.put("Title of page", "Register Activity");
                // Unlike the email path, this activity stays on the back stack under
                // LoginActivity.
                Intent intent =new Intent(RegisterActivity.this,LoginActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1, the GET_ACCOUNTS request, is handled. A denial or an empty result
        // array leaves the user on this screen without signing in.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    signIn();
                }
                return;

        }
    }


    private void facebookData(){
        // Uses the SDK's current token rather than the accessToken field. With no current token,
        // no friends request is sent, so neither GetFollowUserAsyncTask nor requestPermission runs
        // from this chain.
        AccessToken session = AccessToken.getCurrentAccessToken();
        if (session != null) {
            AppUserFriendsListener friends = new AppUserFriendsListener();
            // Null parameters request the default fields of /me/friends; the result arrives in
            // AppUserFriendsListener.onCompleted.
            GraphRequest request = new GraphRequest(session, "/me/friends", null, HttpMethod.GET, friends);
            GraphRequest.executeBatchAsync(request);
        }else if(AppPreferences.getPreference("fb_access_token")!=null){
        }

    }

    /**
     * Builds the follow-up request body from the Graph friends response. Returns null if any step
     * throws, because requestParams is assigned only after the last step succeeds.
     */
    private String processResponse(GraphResponse response) {
        String requestParams = null;

        if (facebookUsers != null)
            facebookUsers = null;
        facebookUsers = new ArrayList<>();
        try {
            // Reads the array under the property named by facebook_data_prop. A missing property
            // or a null JSON object throws and ends in the catch blocks below.
            JSONArray responseArray = new JSONArray(response.getJSONObject().get(getString(R.string.facebook_data_prop)).toString());
            for (int i = 0; i < responseArray.length(); ) {
                if (responseArray.get(i) != null) {
                    // Each array element's JSON text is mapped onto a FacebookUser through
                    // POJOToJSON.
                    FacebookUser fbu = POJOToJSON.fromJson(responseArray.get(i).toString(), FacebookUser.class);
                    facebookUsers.add(fbu);
                    i++;
                }
            }

            HashMap<String, Object> reqParams = new HashMap<String, Object>();
            // The email comes from the fb_user_email preference, which FBLoginAsyncTask saves
            // before posting the registration.
            reqParams.put(getString(R.string.param_email), AppPreferences.getPreference(getString(R.string.fb_user_email)));

            if (uuids != null)
                uuids = null;
            // Example: two friends with ids 11 and 22 give uuids [11, 22]. An empty friends list
            // leaves uuids null, so null is put under the oath-ids key.
            if(facebookUsers.size()>0){
                uuids =new ArrayList<String>();
                for(FacebookUser user : facebookUsers){
                    uuids.add(user.getId());
                }
            }


            reqParams.put(getString(R.string.param_oath_ids), uuids);
            // Serialized with getJsonBodyParams1, which here receives an Object-valued map so the
            // id list can be a value.
            requestParams = Utils.getJsonBodyParams1(reqParams);
        } catch (JsonMappingException e) {
            Log.d(
                    "Process Response", "JsonMappingException");
        } catch (JsonParseException e) {
            Log.e("Process Response", "JsonParseException");
        } catch (JSONException e) {
            Log.e("Process Response", "JSONException");
        } catch (IOException e) {
            Log.e(
                    "Process Response", "IOException");
        } catch (Exception e) {
            Log.e("Process Response", "Exception");
        }


        return requestParams;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OUR_REQUEST_CODE marks a Google sign-in resolution. Clearing mIntentInProgress and
        // reconnecting lets the Plus client finish connecting, which then reaches onConnected.
        if (requestCode == OUR_REQUEST_CODE) {
            mIntentInProgress = false;
            if (!mPlusClient.isConnecting()) {
                mPlusClient.connect();
            }
        }else {
        // Every other request code is treated as a Facebook result. The CallbackManager delivers
        // it to the callbacks from onCreate, and the SDK's current token read just below reflects
        // the login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if(AccessToken.getCurrentAccessToken()==null){
        }


        // Asks for id, email and name for the current token. A non-null user object starts a fresh
        // FBLoginAsyncTask, since an AsyncTask instance can run only once.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject user, GraphResponse response) {

                        if (user != null) {
                            new FBLoginAsyncTask().execute(user);
                        }
                    }
                });


        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email,name");
        request.setParameters(parameters);
        request.executeAsync();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // A launch URI carries a server session: its host becomes pref_token and its first path
        // segment login_uid. Example: host abc with path /42 stores abc and 42, marks the user
        // logged in and calls requestPermission. getIntent keeps returning the same intent, so
        // this repeats on every resume while the data is present.
        Uri uri = getIntent().getData();
        if (uri != null) {
            // A URI with no path segments throws on get(0) before anything is stored. The
            // exception is swallowed and requestPermission is not called.
            try {
                uri.getScheme();
                String code = uri.getHost();
                String uid = uri.getPathSegments().get(0);
                AppPreferences.setPreference("pref_token", code);
                AppPreferences.setPreference("login_uid", String.valueOf(uid));
                AppPreferences.setPreference(
                        getString(R.string.pref_already_login), "login");
                requestPermission();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The profile is read only when the Plus API is connected on this client.
        if (mPlusClient.hasConnectedApi(Plus.API)) {
            getProfileInformation();
        }

    }


    public void getProfileInformation() {
        // The person is passed on to authenticateUser whether or not a profile image was found.
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(mPlusClient);
        if (currentPerson != null) {
            if (currentPerson.getImage()!=null)
            {
                // The image URL with "0" appended is kept for uploadGoogleImage, which sends it
                // only when the server created a new account.
                googleUrl = currentPerson.getImage().getUrl()+"0";
            }

        }

        authenticateUser(currentPerson);
    }

    private void authenticateUser(Person currentPerson) {
            // Registration runs off the main thread; a new task is built per call because an
            // AsyncTask executes only once.
            new GooglePlusLoginAsyncTask().execute(currentPerson);
        }

    /**
     * Polls the location flags once per second. minAccuracyReached opens Home, locationRefused
     * opens it at once, and otherwise the method posts itself again. There is no retry limit, so
     * polling continues until a flag is set or the activity is finishing. Example: if
     * minAccuracyReached turns true 2.5 s after the first post, the check at 3 s opens Home.
     */
    public void startHomeActivityWithDelay() {
        final Handler handler1 = new Handler();
        final Runnable runnable1 = new Runnable() {
            @Override
            public void run() {

                // The screen was left: Home is no longer opened from here.
                if (isFinishing()) {
                    return;
                }
                if (AppPreferences.getBoolPreference("minAccuracyReached"))
                {
                    Intent intent = new Intent(RegisterActivity.this,HomeActivity.class);
                    Utils.registerGCM(RegisterActivity.this);
                    // These flags start Home as the root of a fresh task, so pressing back from
                    // Home does not return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else if (AppPreferences.getBoolPreference("locationRefused"))
                {
                    startHomeActivityWithOutDelay();
                }
                else
                {
                    startHomeActivityWithDelay();
                }

            }
        };
        handler1.postDelayed(runnable1, 1000);
    }

    /**
     * Opens Home immediately, with the same task-clearing flags and without the registerGCM call
     * made by the polling paths.
     */
    public void startHomeActivityWithOutDelay() {
        Intent intent = new Intent(RegisterActivity.this,HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the gesture detector; its listener's onFling returns the superclass result
        // after the distance checks.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Schedules a one-second check of the location state, then restarts location updates at once
     * with mUpdatesRequested cleared. The check opens Home directly when accuracy is reached or
     * location was refused. When fine location is granted, it hands off to the polling in
     * startHomeActivityWithDelay. Otherwise it calls setDefault, shows a toast and opens Home.
     */
    private void requestPermission(){
        final Handler handler1 = new Handler();
        final Runnable runnable1 = new Runnable() {
            @Override
            public void run() {

                // The screen was left: Home is no longer opened from here.
                if (isFinishing()) {
                    return;
                }
                if (AppPreferences.getBoolPreference("minAccuracyReached"))
                {
                    progressBar.setVisibility(View.GONE);
                    Intent intent = new Intent(RegisterActivity.this,HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Utils.registerGCM(RegisterActivity.this);
                    finish();
                }
                else if (AppPreferences.getBoolPreference("locationRefused"))
                {
                    startHomeActivityWithOutDelay();
                }
                else if (ActivityCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    startHomeActivityWithDelay();
                }else if (ActivityCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    startHomeActivityWithDelay();
                }
                else //permissions not granted yet
                {
                    setDefault();
                    Utils.showLongLengthToast(RegisterActivity.this, "To access location, go to settings and give lanrera Location permissions");
                    startHomeActivityWithOutDelay();
                }
            }
        };
        handler1.postDelayed(runnable1, 1000);

        // Runs immediately rather than after the delay, since postDelayed only queues the
        // runnable.
        mUpdatesRequested = false;
        startUpdates();
    }

    /**
     * Adds device fields shared by both registration requests to the given map in place.
     * appVersion falls back to UNKNOWN when the package lookup fails. Latitude and longitude are
     * whatever the cLat and cLon preferences hold, possibly null.
     */
    private void updateParams(HashMap<String, String> hParams) {

        String appVersion="UNKNOWN";
        try {
            PackageInfo pInfo;
            String PackageName = getPackageName();
            pInfo = getPackageManager().getPackageInfo(PackageName, 0);
            appVersion= pInfo.versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }

        String cLat=AppPreferences.getPreference("cLat");
        String cLon=AppPreferences.getPreference("cLon");

        hParams.put("appVersion",appVersion);
        hParams.put("deviceType", "ANDROID");
        hParams.put("latitude",cLat);
        hParams.put("longitude", cLon);
        hParams.put("osVersion",Utils.getOsVersion());


    }

    private void googleData() {
        uploadGoogleImage();
    }

    /**
     * Builds the image-upload body from googleUrl and the session token stored by
     * GooglePlusLoginAsyncTask, then posts it through SetGoogleImage, which continues to
     * requestPermission.
     */
    private void uploadGoogleImage() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", AppPreferences.getPreference("pref_token"));
        params.put("imageType", "PROFILE");
        params.put("imageUrl", googleUrl);
        setGoogleAsynctask = new SetGoogleImage();
        setGoogleAsynctask.execute(Utils.getJsonBodyParams(params));
    }

    SimpleOnGestureListener simpleOnGestureListener = new SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // The two checks below compare downward and rightward travel against this threshold of
            // 100 pixels.
            float sense = 100;
            if ((e2.getY() - e1.getY()) > sense) {

            }

            if ((e2.getX() - e1.getX()) > sense) {

            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    /**
     * Declared after simpleOnGestureListener because field initializers run in textual order, so
     * the listener is already assigned when the detector is built.
     */
    GestureDetector gestureDetector = new GestureDetector(simpleOnGestureListener);

    private class SetGoogleImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String data = null;
            try {
                String setGoogleImageUrl = HTTPJsonPost.getExactURL(
                        Constants.SERVER_BASE_URL,
                        getString(R.string.google_upload));
                // A null jsonPost or a network failure is caught here, and data stays null.
                data = jsonPost.postData(setGoogleImageUrl, params[0]);
            } catch (Exception exception) {
                Log.e("Exception Caught", "" + exception.getMessage());
                exception.printStackTrace();
            }

            return data;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Runs for any result, including null, so a failed upload still sets loginType to
            // google and proceeds to requestPermission.
            AppPreferences.setPreference("loginType", "google");
            requestPermission();

        }
    }

    private class GetFollowUserAsyncTask extends
            AsyncTask<String, Void, FollowUserDTO> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected FollowUserDTO doInBackground(String... params) {
            FollowUserDTO response = null;
            // With no JsonPost from onCreate, the request is skipped and null is returned.
            if (jsonPostBool) {
                try {
                    String followupuser = HTTPJsonPost.getExactURL(
                            Constants.SERVER_BASE_URL,
                            getString(R.string.follow_up_user));
                    String data = jsonPost.postData(followupuser, params[0]);
                    // Any failure, including a null body from processResponse, leaves response
                    // null; onPostExecute does not read it.
                    response = POJOToJSON.fromJson(data, FollowUserDTO.class);
                } catch (Exception exception) {

                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(FollowUserDTO response) {
            // Signed in whether or not the friends could be followed.
            requestPermission();
            // loginType is written before the one-second check queued by requestPermission runs.
            AppPreferences.setPreference("loginType", "fb");
            super.onPostExecute(response);
        }
    }

    private class GooglePlusLoginAsyncTask extends AsyncTask<Person, Void, LoginDTO> {



        @Override
        protected LoginDTO doInBackground(Person... PersonArray) {
            HashMap<String, String> gPlusParams = new HashMap<String, String>();
            // Plus.AccountApi.getAccountName needs the GET_ACCOUNTS permission, which the click
            // handlers obtain before signIn.
            gPlusParams.put(getString(R.string.param_email),Plus.AccountApi.getAccountName(mPlusClient));
            String personName = "";
            try {
                // personName stays an empty string when the person has no display name; userOathId
                // is the Plus person id.
                if (PersonArray != null) {

                    if (PersonArray[0].getDisplayName() != null) {
                        personName = PersonArray[0].getDisplayName();
                    }
                    gPlusParams.put("userOathId",PersonArray[0].getId());

                }
            }catch (SecurityException e){
                e.printStackTrace();
            }
            gPlusParams.put(getString(R.string.param_username),personName);
            gPlusParams.put(getString(R.string.param_password),"");
            gPlusParams.put(getString(R.string.param_apptoken),getString(R.string.app_registration_token));
            gPlusParams.put(getString(R.string.param_registration_type), "Google");

            // Adds version, device type, location and OS fields before the map is serialized.
            updateParams(gPlusParams);

            final String requestParams =Utils.getJsonBodyParams(gPlusParams);
            LoginDTO response;
            String url = HTTPJsonPost.getExactURL(
                    Constants.SERVER_BASE_URL,
                    getString(R.string.registration_url));
            try {
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String data = jsonPost.postData(url, requestParams);
                response = POJOToJSON.fromJson(data, LoginDTO.class);
                // The token and uid are stored as soon as the response parses, whatever its
                // status. A response without an object throws here, and the task returns null.
                AppPreferences.setPreference("pref_token", response.getObject().getTokenKey());
                AppPreferences.setPreference("login_uid",String.valueOf(response.getObject().getUid()) );
            } catch (Exception exception) {
                response = null;
                exception.printStackTrace();
            }
            return response;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(LoginDTO response) {

            if (response != null) {
                try {
                    // Only status SUCCESS, in any letter case, continues; any other status sends a
                    // failure marker carrying the server message.
                    if (response.getStatus().equalsIgnoreCase("SUCCESS")) {
                        AppPreferences.setPreference("pref_token",
                                response.getObject().getTokenKey());
                        AppPreferences.setPreference(
                                getString(R.string.pref_already_login), "login");
                        // matches treats the whole message as a regular expression; this text has
                        // no special characters, so it acts as an exact, case-sensitive
                        // comparison. Any other message means a new account, which uploads the
                        // Google image before requestPermission. The exact text means an existing
                        // account, which goes straight to requestPermission.
                        if (!response.getMessage().matches("Email already registered")) {
                            ArrayList<Pair<String, String>> userDetails = new ArrayList<Pair<String, String>>();
                            Pair<String, String> objectId_mixpanel;
                            objectId_mixpanel = new Pair<String, String>("User id", response.getObject().getUid().toString());
                            userDetails.add(objectId_mixpanel);
                            Utils.sendAnalyticsMarker("Signup by google", userDetails, RegisterActivity.this);
                            identifyUser(response.getObject().getUid().toString(), " ", response.getObject().getUsername(), "created", "signUpByGoogle");

                            googleData();
                        }
                        else {
                            // updating google sign in successful
                            AppPreferences.setPreference("loginType", "google");
                            ArrayList<Pair<String, String>> userDetails = new ArrayList<Pair<String, String>>();
                            Pair<String, String> objectId_mixpanel;
                            objectId_mixpanel = new Pair<String, String>("User id", response.getObject().getUid().toString());
                            userDetails.add(objectId_mixpanel);
                            Utils.sendAnalyticsMarker("Login by google", userDetails, RegisterActivity.this);
                            identifyUser(response.getObject().getUid().toString(), " ", response.getObject().getUsername(), "lastLogin", "loginByGoogle");
                            requestPermission();

                        }
                        // Called on every successful Google login, new or existing.
                        Utils.registerGCM(RegisterActivity.this);
                    } else {
                        ArrayList<Pair<String, String>> userDetails = new ArrayList<Pair<String, String>>();
                        Pair<String, String> objectId_mixpanel;
                        objectId_mixpanel = new Pair<String, String>("error", response.getMessage());
                        userDetails.add(objectId_mixpanel);

                        Utils.sendAnalyticsMarker("Signup by google - failure", userDetails, RegisterActivity.this);
                    }

                } catch (Exception e) {
                    // Any exception here, such as a null message or object, is only printed, and
                    // the user stays on this screen.
                    e.printStackTrace();
                }

            }
            super.onPostExecute(response);
        }

    }

    private class FBLoginAsyncTask extends
            AsyncTask<JSONObject, Void, LoginDTO> {


        @Override
        protected LoginDTO doInBackground(JSONObject ... jsonObjects) {
            // optString yields an empty string for a missing key, so an absent email or name is
            // sent as an empty value.
            AppPreferences.setPreference("fb_logged_in_uid",jsonObjects[0].optString("id"));
            HashMap<String, String> FBparams = new HashMap<String, String>();
            if (jsonObjects[0].optString("email")!=null)
            {
                FBparams.put(getString(R.string.param_email),jsonObjects[0].optString("email").toString());
            }
            if (jsonObjects[0].optString("name")!=null)
            {
                FBparams.put(getString(R.string.param_username),jsonObjects[0].optString("name"));
            }
            FBparams.put(getString(R.string.param_password),"");
            FBparams.put(getString(R.string.param_apptoken),getString(R.string.app_registration_token));
            FBparams.put(getString(R.string.param_registration_type), "Facebook");
            FBparams.put("userOathId",jsonObjects[0].optString("id"));
            updateParams(FBparams);

            final String requestParams =Utils.getJsonBodyParams(FBparams);
            LoginDTO response;
            String url = HTTPJsonPost.getExactURL(
                    Constants.SERVER_BASE_URL,
                    getString(R.string.registration_url));
            try {
                if (jsonObjects[0].optString("email") != null) {
                    // The trimmed email is saved for processResponse, which sends it together with
                    // the friends' ids.
                    AppPreferences.setPreference(getString(R.string.fb_user_email), jsonObjects[0].optString("email").toString().trim() );
                }
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String data = jsonPost.postData(url, requestParams);
                response = POJOToJSON.fromJson(data, LoginDTO.class);
                Log.i("facebook Status",""+response.getStatus());
                // As in the Google task, the token and uid are stored whatever the status, and a
                // response without an object returns null.
                AppPreferences.setPreference("pref_token", response.getObject().getTokenKey());
                AppPreferences.setPreference("login_uid",String.valueOf(response.getObject().getUid()) );
            } catch (Exception exception) {
                response = null;
                exception.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(LoginDTO response) {

            if (response != null) {
                try {
                    if (response.getStatus().equalsIgnoreCase("SUCCESS")) {
                        AppPreferences.setPreference("pref_token",
                                response.getObject().getTokenKey());

                        // The Facebook token text is saved, and the user marked logged in, only
                        // while a non-expired token exists; otherwise pref_already_login keeps its
                        // earlier value.
                        AccessToken session = AccessToken.getCurrentAccessToken();
                        if (session != null) {
                            if (!session.isExpired()) {
                                AppPreferences.setPreference(
                                        getString(R.string.pref_fb_publish_actions), session.toString());
                                AppPreferences.setPreference(
                                        getString(R.string.pref_already_login), "login");
                            }
                        }
                        // Here the exact registered-email text means an existing account and sends
                        // a login marker; anything else is recorded as a sign-up. Either way the
                        // flow continues to facebookData.
                        if (response.getMessage().matches("Email already registered")) {
                            ArrayList<Pair<String, String>> userDetails = new ArrayList<Pair<String, String>>();
                            Pair<String, String> objectId_mixpanel;
                            objectId_mixpanel = new Pair<String, String>("User id", response.getObject().getUid().toString());
                            userDetails.add(objectId_mixpanel);
                            Utils.sendAnalyticsMarker("Login by facebook", userDetails, RegisterActivity.this);
                            identifyUser(response.getObject().getUid().toString(), " ", response.getObject().getUsername(), "lastLogin", "loginByFacebook");

                        } else {
                            ArrayList<Pair<String, String>> userDetails = new ArrayList<Pair<String, String>>();
                            Pair<String, String> objectId_mixpanel;
                            objectId_mixpanel = new Pair<String, String>("User id", response.getObject().getUid().toString());
                            userDetails.add(objectId_mixpanel);
                            Utils.sendAnalyticsMarker("Signup by facebook", userDetails, RegisterActivity.this);
                            identifyUser(response.getObject().getUid().toString(), " ", response.getObject().getUsername(), "created", "signUpByFacebook");


                        }
                        // facebookData starts the friends request, which leads to
                        // GetFollowUserAsyncTask and then requestPermission.
                        facebookData();
                        Utils.registerGCM(RegisterActivity.this);
                    }
                    else {
                        ArrayList<Pair<String, String>> userDetails = new ArrayList<Pair<String, String>>();
                        Pair<String, String> objectId_mixpanel;
                        objectId_mixpanel = new Pair<String, String>("error", response.getMessage());
                        userDetails.add(objectId_mixpanel);

                        Utils.sendAnalyticsMarker("Signup by facebook - failure", userDetails, RegisterActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            super.onPostExecute(response);
        }

    }

    /**
     * Graph callback for /me/friends. It turns the response into a body through processResponse
     * and posts that body, which may be null, to the follow-user endpoint.
     */
    private class AppUserFriendsListener implements GraphRequest.Callback {

        public AppUserFriendsListener() {

        }

        @Override
        public void onCompleted(GraphResponse response) {
            String composedRequestParams = processResponse(response);
            new GetFollowUserAsyncTask().execute(composedRequestParams);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both Facebook trackers created in onCreate.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }
}
