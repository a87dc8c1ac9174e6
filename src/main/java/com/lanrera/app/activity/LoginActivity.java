/*
 * Login screen: it reads a username or email and a password, checks that both are non-blank, adds
 * app and device data to the request map, and posts it off the UI thread through LoginAsyncTask.
 * On a SUCCESS status, the token, uid, username and image from the response are stored in
 * AppPreferences. startHomeActivityWithDelay then checks location flags once a second until
 * startHomeActivityWithOutDelay opens HomeActivity and finishes this screen. The ProgressDialog
 * built in onCreate is shown before each request and dismissed on failure, on a network error, or
 * when the minimum location accuracy was reached.
 */
package com.lanrera.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrera.app.R;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomEditText;
import com.lanrera.app.widget.CustomTextView;
import com.lanrera.app.widget.ForgotPasswordDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends BaseActivity {

    CustomTextView forgotPassword;
    CustomTextView loginButton;

    CustomEditText userName, password;
    private ProgressDialog progressDialog;
    /**
     * False while the password is masked, which is the starting state; true while it shows as
     * plain text. Only the showHide listener flips it.
     */
    private boolean hidePasswordFlag;
    private ImageView showHide;
    private ProgressBar loginProgressBar;
    /**
     * Uptime of the last accepted login click; the 0 start lets the first click pass once the
     * device has been up for more than 2000 ms.
     */
    private long mLastClickTime = 0;
    /**
     * Passed unchanged to identifyUser after a successful login; the shown code never reassigns
     * it.
     */
    private String userEmail = " ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AnalyticsApplication application = new AnalyticsApplication();
        Tracker mTracker = application.getDefaultTracker(getApplication());
        mTracker.setScreenName("LoginActivity");
        // Taken before super.onCreate so the event sent at the end of onCreate carries the whole
        // setup time in milliseconds.
        long curTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Keeps the soft keyboard closed when the screen opens, even though the email field could
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        userName = (CustomEditText) findViewById(R.id.userName);
        password = (CustomEditText) findViewById(R.id.password);
        loginButton = (CustomTextView) findViewById(R.id.loginButton);
        loginProgressBar = (ProgressBar) findViewById(R.id.loginProgressBar);
        loginProgressBar.setIndeterminate(true);
        loginProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#F86B55"),
                PorterDuff.Mode.MULTIPLY);
        forgotPassword = (CustomTextView) findViewById(R.id.forgotPassword);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: last accepted click at 10000 ms, new click at 11500 gives 1500, which
                // is ignored; a click at 12100 gives 2100 and is accepted. The time is stored
                // before validation runs, so a click that fails validation also starts a new 2 s
                // window.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 2000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // Preventing multiple clicks, using threshold of 2 seconds
                    validateAndLogin();
                }

            }
        });

        progressDialog = new ProgressDialog(this);
        // The same dialog is reused by every LoginAsyncTask; an outside touch cannot close it
        // while a request runs.
        progressDialog.setCanceledOnTouchOutside(false);

        showHide = (ImageView) findViewById(R.id.showHide);

        forgotPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog(LoginActivity.this);
                forgotPasswordDialog.showPopUp();

            }
        });
        showHide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (hidePasswordFlag) {
                    password.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    // After the transformation method is swapped, this puts the cursor back at the
                    // end of the text, both when masking and when unmasking.
                    password.setSelection(password.getText().length());
                    hidePasswordFlag = false;

                    showHide.setImageDrawable(getResources().getDrawable(R.drawable.icon_visibility_off));

                } else {

                    password.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    password.setSelection(password.getText().length());
                    hidePasswordFlag = true;
                    showHide.setImageDrawable(getResources().getDrawable(R.drawable.icon_visibility_on));

                }

            }
        });
        // Event value is the milliseconds from curTime to this point, covering layout inflation
        // and listener setup.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Pages")
                .setValue(System.currentTimeMillis() - curTime)
                .setAction("Login Page Loading")
                .setLabel("LoginActivity")
                .build());

    }

    /**
     * Function triggered when activity is about to be on start
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Function triggered when activity is stopped
     */
    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Method to validate entered email & password and to move to next activity on successful login completion.
     */
    private void validateAndLogin() {
        // validate Email and Password and start Next Activity

        if (userName.getText().toString().trim().equals("")) {
            // The username is checked first, so when both fields are blank only the username toast
            // shows and it takes focus. Both checks trim, so whitespace-only input counts as
            // empty.
            loginProgressBar.setVisibility(View.GONE);

            Toast.makeText(this, "Enter either your email or username so I know you're not a bot!", Toast.LENGTH_SHORT).show();
            userName.requestFocus();
        } else if (password.getText().toString().trim().equals("")) {
            loginProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, "You need to enter your password!", Toast.LENGTH_SHORT).show();

            password.requestFocus();
        } else {

            doLogin();
        }

    }

    /**
     * Method to initiate Do Login Web Service call using Async task
     */
    private void doLogin() {
        // Keys come from string resources; both values are trimmed, so spaces at the ends of the
        // password are not sent.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put(getString(R.string.param_email), userName.getText().toString().trim());
        params.put(getString(R.string.param_password), password.getText().toString().trim());
        params.put(getString(R.string.param_logintype), "Lanrera");
        // Fills the same map in place with the version, device, location and OS entries.
        updateParams(params);

        if (params != null) {
            // Connectivity is read from a stored int preference, not queried here; when it equals
            // TYPE_NOT_CONNECTED only a toast is shown and no task starts.
            if (AppPreferences.getIntPreference("network_status") != NetworkUtil.TYPE_NOT_CONNECTED) {
                new LoginAsyncTask().execute(params);
            } else {
                Utils.showShortLengthToast(getBaseContext(), "No internet available.. Please connect");
            }

        }

    }

    /**
     * Method to update Parameters with essential values
     *
     * @param hParams Params To be updated
     */
    private void updateParams(HashMap<String, String> hParams) {
        // Stays "UNKNOWN" if the package lookup throws NameNotFoundException.
        String appVersion = "UNKNOWN";
        try {
            String pkg = this.getPackageName();
            appVersion = this.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        // The stored coordinate strings are sent as whatever AppPreferences returns for these
        // keys.
        String cLat = AppPreferences.getPreference("cLat");
        String cLon = AppPreferences.getPreference("cLon");
        hParams.put("appVersion", appVersion);
        hParams.put("deviceType", "ANDROID");
        hParams.put("latitude", cLat);
        hParams.put("longitude", cLon);
        hParams.put("osVersion", Utils.getOsVersion());
    }


    /**
     * Method to Move to Home Activity on successfull login completion
     */
    public void startHomeActivityWithDelay() {
        // Runs once a second and re-schedules itself while fine-location permission is granted but
        // neither minAccuracyReached nor locationRefused is set. It stops once one flag is set, the
        // permission is missing or the screen is finishing. The Handler uses the looper of the
        // calling thread, which is the UI thread when called from onPostExecute.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // The screen was left: nothing waits for the location any more.
                if (isFinishing()) {
                    return;
                }
                // minAccuracyReached is checked before locationRefused, and only this branch
                // dismisses the progress dialog before leaving.
                if (AppPreferences.getBoolPreference("minAccuracyReached")) {

                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    startHomeActivityWithOutDelay();

                } else {

                    if (AppPreferences.getBoolPreference("locationRefused")) {
                        startHomeActivityWithOutDelay();
                    } else {

                        if (ActivityCompat.checkSelfPermission(LoginActivity.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                            // Each retry posts a fresh Runnable one second later, so the stack
                            // does not grow while waiting.
                            startHomeActivityWithDelay();
                        } else {
                            if (ActivityCompat.checkSelfPermission(LoginActivity.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                                startHomeActivityWithDelay();
                            } else {
                                // Without the permission, setDefault runs and a toast points to
                                // the settings before home opens anyway.
                                setDefault();
                                Utils.showLongLengthToast(LoginActivity.this, "To access location, go to settings and give lanrera Location permissions");

                                startHomeActivityWithOutDelay();
                            }
                        }

                    }


                }
            }
        }, 1000);


    }


    public void startHomeActivityWithOutDelay() {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK makes HomeActivity the new root, so Back from home does not
        // return here. GCM registration follows, then finish closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        Utils.registerGCM(this);
        finish();
    }


    /**
     * Async Task class to initiate LoginAsyncTask Asynchronous task class.
     */
    private class LoginAsyncTask extends AsyncTask<HashMap<String, String>, Void, LoginDTO> {
        @Override
        protected LoginDTO doInBackground(HashMap<String, String>... params) {
            // Only the first map passed to execute is used; it is turned into the JSON request
            // body.
            String requestParams = Utils.getJsonBodyParams(params[0]);
            String loginURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,
                    getString(R.string.login_url));
            LoginDTO loginObj = null;
            try {
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String jsonStr = jsonPost.postData(loginURL, requestParams);
                // Any exception from the post or the parse is caught below, leaving loginObj null.
                loginObj = POJOToJSON.fromJson(jsonStr, LoginDTO.class);
            } catch (Exception eX) {
                eX.printStackTrace();
            }
            // Null on any network or parse exception. onPostExecute then closes the dialog and
            // shows the network error.
            return loginObj;
        }

        @Override
        protected void onPreExecute() {


            if (null == progressDialog) {
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(LoginDTO result) {
            if (result != null) {
                try {

                    // The status is compared ignoring case; the failure branch compares against a
                    // string resource, not a literal.
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {


                        // The uid goes into the analytics marker as the "User id" property and to
                        // identifyUser along with the username.
                        Pair<String, String> userID = new Pair<>("User id", result.getObject().getUid().toString());
                        ArrayList<Pair<String, String>> props = new ArrayList<Pair<String, String>>();
                        props.add(userID);
                        Utils.sendAnalyticsMarker("Login by email", props, LoginActivity.this);
                        identifyUser(result.getObject().getUid().toString(), userEmail, result.getObject().getUsername(), "lastLogin", "login");


                        // Session values are stored before the home screen is scheduled, keyed as
                        // "pref_token", "login_uid", "handleOwn" and "imageStringUrl".
                        AppPreferences.setPreference("pref_token", result.getObject().getTokenKey());
                        AppPreferences.setPreference("login_uid", String.valueOf(result.getObject().getUid()));
                        AppPreferences.setPreference("handleOwn", result.getObject().getUsername());
                        AppPreferences.setPreference("imageStringUrl", result.getObject().getUserImage());
                        AppPreferences.setPreference(getString(R.string.pref_already_login), "login");
                        AppPreferences.setPreference("loginType", "login");
                        // mUpdatesRequested is reset to false before startUpdates is called, and
                        // both run before the delayed check for the location flags.
                        mUpdatesRequested = false;
                        startUpdates();
                        startHomeActivityWithDelay();


                    } else if (result.getStatus().equalsIgnoreCase(getString(R.string.response_failure))) {

                        loginProgressBar.setVisibility(View.GONE);
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Utils.showShortLengthToast(getBaseContext(), result.getMessage());

                    }
                } catch (Exception eX) {
                    eX.printStackTrace();
                }
            } else {
                // A null result means doInBackground caught an exception; the spinner and dialog
                // are closed and the network error string is shown.
                loginProgressBar.setVisibility(View.GONE);
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Utils.showShortLengthToast(getBaseContext(), getString(R.string.network_error));
            }
            super.onPostExecute(result);
        }
    }


}
