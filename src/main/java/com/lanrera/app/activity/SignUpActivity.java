/*
 * Runs a sign-up screen that checks the form locally and then asks the server in a fixed chain:
 * username availability, then email availability, then registration, then login with the same
 * credentials. Each server step is an AsyncTask that posts a JSON body built from a HashMap and
 * parses the reply into a DTO. A step starts the next one only from its onPostExecute, and only on
 * a SUCCESS status, so a failure anywhere stops the chain, either with a toast or with no message.
 * The steps share the form widgets, the two tick/cross image views, the progress dialog, the
 * params map built for registration and the static userEmail kept for the login. After login the
 * session is saved to preferences, and the screen checks once a second until a location is
 * accurate enough, or is unavailable, before opening Home.
 */
package com.lanrera.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrera.app.R;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.dto.ValidateReferralCode;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

	CustomEditText userName, email, password;
	CustomEditText referralEditText;
	/**
	 * Written by validateEmail and read when login succeeds to identify the user. It holds a
	 * single space until an email check has been started, and because it is static its value
	 * outlives this activity instance.
	 */
	public static String userEmail=" ";
	/**
	 * Map built by doRegistration and sent by RegistrationAsyncTask. ReferralCodeValidityAsyncTask
	 * also reads this field and resends it.
	 */
	HashMap<String, String> params;
    /**
     * Tick or cross marks set by the two availability checks; the TextWatchers hide both on any
     * edit.
     */
    ImageView emailCheck,userNameCheck;

	/**
	 * Shown by the registration and login tasks and dismissed either in their onPostExecute or in
	 * onPause.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		AnalyticsApplication application = new AnalyticsApplication();
		Tracker mTracker = application.getDefaultTracker(getApplication());
		mTracker.setScreenName("SignUpActivity");
		// startTime is read just before the event is built, so setValue records only the few
		// milliseconds between these two clock reads. The event is sent before super.onCreate and
		// before the layout is inflated.
		long startTime = System.currentTimeMillis();
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Pages")
				.setValue(System.currentTimeMillis() - startTime)
				.setAction("Signup Page Loading")
				.setLabel("SignUpActivity").build());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);

		CustomTextView signUp = (CustomTextView) findViewById(R.id.SignUp);
		userName = (CustomEditText) findViewById(R.id.userNameSignUp);
		email = (CustomEditText) findViewById(R.id.email);
		password = (CustomEditText) findViewById(R.id.passwordSignUp);
        emailCheck=(ImageView)findViewById(R.id.emailCheck);
        userNameCheck=(ImageView)findViewById(R.id.userNameCheck);
		progressDialog = new ProgressDialog(this);

		signUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the connectivity type last stored in preferences rather than querying the
				// network now, so it is only as fresh as whatever last wrote that preference.
				if (AppPreferences.getIntPreference("network_status") !=  NetworkUtil.TYPE_NOT_CONNECTED) {

					validateAndRegister();
				} else {
					Utils.showShortLengthToast(getBaseContext(),"No internet available. Please connect" );
				}
			}
		});

        userName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Any edit to the username hides both marks, because a new check may give a
                // different answer for either field.
                emailCheck.setVisibility(View.GONE);
                userNameCheck.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Mirrors the username watcher, so editing either field clears both results.
                emailCheck.setVisibility(View.GONE);
                userNameCheck.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



	}

	/**
	 * Runs the local checks in order and stops at the first failure, showing one toast and
	 * focusing that field. When all checks pass it starts the server chain with the trimmed
	 * username. It returns true when a check failed and false when the chain was started; the
	 * click handler ignores the value.
	 */
	private boolean validateAndRegister() {
		boolean isValid = true;
		// The length test is always true for an empty string, so this branch fires exactly when
		// the trimmed name is empty. A 46-character name passes here and goes on to the server.
		if (userName.getText().toString().trim().equals("")
				&& userName.getText().toString().trim().length() <= 45) {
			Utils.showShortLengthToast(this,"What's your foodie name?");
			userName.requestFocus();
		} else if (email.getText().toString().trim().equals("") && email.getText().toString().trim().length() <= 45) {
			Utils.showShortLengthToast(this,"Enter your email ID");
			email.requestFocus();

		} else if (!Utils.isValidEmail(email.getText().toString().trim())) {
			Utils.showShortLengthToast(this,"Are you sure its the correct email?");
			email.requestFocus();
			
		} else if (password.getText().toString().trim().equals("")) {
			Utils.showShortLengthToast(this,"Choose a password");
			password.requestFocus();
			
		} else if(password.getText().toString().trim().length() < 6 ||
				password.getText().toString().trim().length() > 45){
			Utils.showShortLengthToast(this,"Your password should be at-least 6 characters!");
			password.requestFocus();
		}  else {
			// This is the only server call made from here; registration runs later, from
			// EmailValidityAsyncTask, once both the username and the email are reported free.
			validateUserName(userName.getText().toString().trim());
			isValid = false;
		}
		return isValid;
	}

    public void validateEmail(String emailId){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", emailId);
		// Stored before the request is sent, so the email later used to identify the user is the
		// one checked here.
		userEmail=emailId;
        new EmailValidityAsyncTask().execute(params);
    }

    public void validateUserName(String username){
        HashMap<String, String> params = new HashMap<String, String>();
        // The reply to this single-key map decides whether the email check runs.
        params.put("username",username);
        new UserNameValidityAsyncTask().execute(params);
    }
	// Checking for valid Email Address
	public final boolean isValidEmail(CharSequence target) {
		// A null target returns false before reaching the matcher. matches() requires the whole
		// sequence to fit the platform email pattern, not just a part of it.
		if (target == null) {
			return false;
		}
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	private void doRegistration() {
		// Keys come from string resources and the values from the trimmed form fields; the app
		// token and a fixed registration type are added. The map is kept in the params field
		// before the task runs, so a later referral check resends the same values.
		params = new HashMap<>();
		params.put(getString(R.string.param_email), email.getText().toString()
				.trim());
		params.put(getString(R.string.param_username), userName.getText()
				.toString().trim());
		params.put(getString(R.string.param_password), password.getText()
				.toString().trim());
		params.put(getString(R.string.param_apptoken),
				getString(R.string.app_registration_token));
		params.put(getString(R.string.param_registration_type), "Lanrera");
		updateParams(params);
		new RegistrationAsyncTask().execute(params);
	}

	private void checkReferralCodeValidity(){
		
		HashMap<String, String> params = new HashMap<>();
		// A valid code leads ReferralCodeValidityAsyncTask to run registration with the params
		// field.
		params.put("referCode", referralEditText.getText().toString().trim());
		new ReferralCodeValidityAsyncTask().execute(params);
	
	}

	/**
	 * Adds the device and location fields to the given map in place, so callers pass the very map
	 * they will send. Registration and login therefore carry the same extra fields.
	 */
	private void updateParams(HashMap<String, String> hParams) {
		String appVersion = "UNKNOWN";
		try {
			String pkg = getPackageName();
			PackageInfo pi = getPackageManager().getPackageInfo(pkg, 0);
			// If the package lookup throws NameNotFoundException, the version stays "UNKNOWN".
			appVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		// Latitude and longitude are sent as whatever preferences currently hold under cLat and
		// cLon.
		String cLat = AppPreferences.getPreference("cLat");
		String cLon = AppPreferences.getPreference("cLon");

		hParams.put("appVersion", appVersion);
		hParams.put("deviceType", "ANDROID");
		hParams.put("latitude", cLat);
		hParams.put("longitude", cLon);
		hParams.put("osVersion", Utils.getOsVersion());

	}

	/**
	 * Required by View.OnClickListener. No view set up in onCreate is given this activity as its
	 * listener; the sign-up button has its own anonymous listener.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		// Back always goes to RegisterActivity and finishes this screen, instead of returning to
		// whichever screen started it.
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		// Dismisses a showing dialog before the activity leaves the foreground. The tasks'
		// onPostExecute check isShowing, so their later dismiss is skipped.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared Constants.killActivity flag once the activity is torn down.
		Constants.killActivity = false;
	}

	private void doLogin() {
		HashMap<String, String> params = new HashMap<>();
		// Logs in right after registration with the same trimmed credentials. The username text is
		// sent under the email parameter key.
		params.put(getString(R.string.param_email), userName.getText()
				.toString().trim());
		params.put(getString(R.string.param_password), password.getText()
				.toString().trim());
		params.put(getString(R.string.param_logintype), "Lanrera");
		updateParams(params);
		if (params != null) {
			new LoginAsyncTask().execute(params);
		}
	}
	
	/**
	 * Posts the registration map and maps the reply to LoginDTO; the result leads either to the
	 * login or to a failure toast.
	 */
	private class RegistrationAsyncTask extends AsyncTask<HashMap<String, String>, Void, LoginDTO> {

        @Override
        protected LoginDTO doInBackground(HashMap<String, String>... params) {
            String url = null;
            String response = null;
            LoginDTO dto = null;
           
            // The body and URL are built outside the try, so only the post and the parse are
            // guarded. A network or parse error returns null, and onPostExecute then only
            // dismisses the dialog.
            String jsonInput = Utils.getJsonBodyParams(params[0]);
            url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,
                    getString(R.string.registration_url));
            try {
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                response = jsonPost.postData(url, jsonInput);
                dto = POJOToJSON.fromJson(response, LoginDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dto;
        }

        @Override
        protected void onPreExecute() {

            if (progressDialog == null) {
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
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                try {
                    // The status is compared case-insensitively, so "success" also counts. A
                    // success logs an analytics marker and starts the login with the form values.
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                        ArrayList<Pair<String,String>> properties = new ArrayList<>();
                        Utils.sendAnalyticsMarker("Signup by email",SignUpActivity.this);
                        doLogin();                        
                    } else if (result
                            .getStatus()
                            .equalsIgnoreCase(
                                    getString(R.string.response_failure))){

                        // For the status named by R.string.response_failure, the server message is
                        // sent as an "error" property. Any other status does nothing beyond
                        // dismissing the dialog.
                        ArrayList<Pair<String,String>> properties = new ArrayList<>();
                        Pair<String,String> property = new Pair<>("error", result.getMessage());
                        properties.add(property);
                        Utils.sendAnalyticsMarker("Signup by email - failure", properties, SignUpActivity.this);
                        // String.matches treats its argument as a regular expression over the
                        // whole message. Only the exact text "Username already exist" gets the
                        // specific toast; "Username already exists" or any longer message gets the
                        // generic one.
                        if(result.getMessage().matches("Username already exist")){
                            Utils.showShortLengthToast(getBaseContext(),"Username already exists");
                        }else{
                            Utils.showShortLengthToast(getBaseContext(),"Oops something went wrong. Please try again");
                        }
                        // The password is cleared only on this path. If the message is null,
                        // matches throws, the catch logs it, and the password stays.
                        password.setText("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

	/**
	 * Checks a referral code and, if the code is valid, runs registration.
	 */
	private class ReferralCodeValidityAsyncTask extends AsyncTask<HashMap<String, String>, Void, ValidateReferralCode> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ValidateReferralCode doInBackground(HashMap<String, String>... params) {
            
            String url = null;
            String response = null;
            ValidateReferralCode dto = null;
            // Every exception type is only logged, so any failure in the post or the parse returns
            // null.
            try {
                String jsonInput = Utils.getJsonBodyParams(params[0]);
                url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,
                        getString(R.string.validate_referralcode));
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                response = jsonPost.postData(url, jsonInput);
                dto = POJOToJSON.fromJson(response, ValidateReferralCode.class);
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dto;
        }

        @Override
        protected void onPostExecute(ValidateReferralCode result) {
            try {
                // A null result or a non-SUCCESS status shows nothing. A SUCCESS with a false
                // object flag means the code was rejected.
                if (result!=null && result.getStatus().equalsIgnoreCase("SUCCESS")) {
                    if(result.isObject()){
                        // params here is the activity field, not this method's argument, so the
                        // task sends whatever map doRegistration last built.
                        new RegistrationAsyncTask().execute(params);
                    }else{
                        Utils.showShortLengthToast(getBaseContext(), "Referral code is invalid.Please try again");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Asks the server whether the username is free. The reply is parsed into the
     * ValidateReferralCode DTO, whose object flag is true when the name is available.
     */
    private class UserNameValidityAsyncTask extends AsyncTask<HashMap<String, String>, Void, ValidateReferralCode> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ValidateReferralCode doInBackground(HashMap<String, String>... params) {

            String url = null;
            String response = null;
            ValidateReferralCode dto = null;
            try {
                String jsonInput = Utils.getJsonBodyParams(params[0]);
                url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,
                        "user/checkUserName");
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                response = jsonPost.postData(url, jsonInput);
                dto = POJOToJSON.fromJson(response, ValidateReferralCode.class);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return dto;
        }

        @Override
        protected void onPostExecute(final ValidateReferralCode result) {
            try {
                // A null result or a non-SUCCESS status ends the chain with no mark and no
                // message.
                if (result !=null && result.getStatus().equalsIgnoreCase("SUCCESS")) {
                    if(result.isObject()){

                        // A free name moves the chain on to the email check, which in turn starts
                        // registration.
                        validateEmail(email.getText().toString().trim());

                        userNameCheck.setVisibility(View.VISIBLE);

                        //Set up image for this
                        userNameCheck.setImageDrawable(getResources().getDrawable(R.drawable.tick));
                    }else
                    {
                        //Username is not available
                        userNameCheck.setVisibility(View.VISIBLE);
                        userNameCheck.setImageDrawable(getResources().getDrawable(R.drawable.cross));
                        // A message equal to "Username already exist" gets the taken toast, any
                        // other non-null message shows no toast, and a null message gets the
                        // invalid toast.
                        if(result.getMessage()!=null){
                            if(result.getMessage().matches("Username already exist")){
                                Utils.showShortLengthToast(getBaseContext(),"The username is taken. Try again");
                            }
                        }else{
                            Utils.showShortLengthToast(getBaseContext(), "Username is invalid.Please try again");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Second server check in the chain; a free email leads to doRegistration.
     */
    private class EmailValidityAsyncTask extends AsyncTask<HashMap<String, String>, Void, ValidateReferralCode> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ValidateReferralCode doInBackground(HashMap<String, String>... params) {

            String url = null;
            String response = null;
            ValidateReferralCode dto = null;
            try {
                String jsonInput = Utils.getJsonBodyParams(params[0]);
                url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,
                        "user/checkEmailId");
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                response = jsonPost.postData(url, jsonInput);
                dto = POJOToJSON.fromJson(response, ValidateReferralCode.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dto;
        }

        @Override
        protected void onPostExecute(ValidateReferralCode result) {
            try {
                // As with the username check, a null or non-SUCCESS reply leaves no mark and no
                // message.
                if (result!=null && result.getStatus().equalsIgnoreCase("SUCCESS")) {
                    if(result.isObject()){
                        emailCheck.setVisibility(View.VISIBLE);

                        //Set up image for this
                        emailCheck.setImageDrawable(getResources().getDrawable(R.drawable.tick));

                        // Registration runs only here, after both availability checks succeed.
                        doRegistration();
                    }else
                    {
                        //Email is not available
                        emailCheck.setVisibility(View.VISIBLE);
                        emailCheck.setImageDrawable(getResources().getDrawable(R.drawable.cross));

                        // With a null message the cross appears with no toast. The exact text
                        // "Email already registered" gets the registered toast, and any other
                        // message gets the invalid toast.
                        if(result.getMessage()!=null){
                            if(result.getMessage().matches("Email already registered")){
                                Utils.showShortLengthToast(getBaseContext(), "You've been here before! This email is already registered with us");
                            }
                            else{
                                Utils.showShortLengthToast(getBaseContext(), "Email is invalid. Please try again");
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }


    }
	
	/**
	 * Logs in with the new account; on success it saves the session to preferences and moves
	 * toward Home.
	 */
	private class LoginAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, LoginDTO> {

		@Override
		protected LoginDTO doInBackground(HashMap<String, String>... params) {
			String url = null;
			String response = null;
			LoginDTO dto = null;
			// As in registration, the body and URL are built outside the try. Any failure in the
			// post or the parse returns null, and onPostExecute then only dismisses the dialog.
			String jsonInput = Utils.getJsonBodyParams(params[0]);
			url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,
					getString(R.string.login_url));
			try {
				JsonPost jsonPost = JsonPostFactory.getJsonPost();
				response = jsonPost.postData(url, jsonInput);

				dto = POJOToJSON.fromJson(response, LoginDTO.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return dto;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			} else if (!progressDialog.isShowing()) {
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final LoginDTO result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {
				if (result != null) {
					if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
						// The token, uid, login marker and loginType "signUp" are all stored
						// before the delayed navigation starts. A failure status leaves the screen
						// as it is, with no message.
						String token = result.getObject().getTokenKey();
						AppPreferences.setPreference("pref_token",token);
						AppPreferences.setPreference("login_uid", String.valueOf(result.getObject().getUid()));
						AppPreferences.setPreference(getString(R.string.pref_already_login), "login");
                        AppPreferences.setPreference("loginType", "signUp");

                        // The email passed here comes from the static userEmail set by
                        // validateEmail; the uid and username come from the login reply.
                        identifyUser(result.getObject().getUid().toString(),
                                userEmail, result.getObject().getUsername(), "created", "signUp");

						// Waits 1000 ms before checking location. If minAccuracyReached is already
						// true, Home opens then. Otherwise startHomeActivityWithDelay takes over,
						// so in that case Home opens no sooner than about 2 s after login.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// The screen was left: Home is no longer opened from here.
								if (isFinishing()) {
									return;
								}
								if(AppPreferences.getBoolPreference("minAccuracyReached")){
									Intent intent = new Intent(SignUpActivity.this,HomeActivity.class);
									startActivity(intent);
									Utils.registerGCM(SignUpActivity.this);
									finish();
								}else{
									startHomeActivityWithDelay();
								}
								
							}
						}, 1000);

					}else if(result.getStatus().equalsIgnoreCase(getString(R.string.response_failure))){
						
					}
				} 
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Re-posts itself every 1000 ms until minAccuracyReached becomes true, or goes on with the
	 * default location when location is refused or not permitted, as LoginActivity does. The first
	 * pass starts the location run; later passes ask for updates again without restarting it. It
	 * stops once the screen is finishing.
	 */
	public void startHomeActivityWithDelay() {
		// The inherited flag is cleared before startUpdates on each call of this method.
		mUpdatesRequested = false;
		startUpdates();
		// One Handler and one Runnable serve every pass. The runnable re-posts itself, so each
		// call of this method keeps at most one pass pending at a time.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The screen was left: the wait and its location updates end here.
				if (isFinishing()) {
					return;
				}
				// A fix counts as unavailable when the user refused location or fine-location
				// permission is not granted. setDefault then runs, and Home opens on this pass
				// without waiting for accuracy.
				boolean noFix = AppPreferences.getBoolPreference("locationRefused") || ActivityCompat.checkSelfPermission(
						SignUpActivity.this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED;
				if (noFix) {
					setDefault();
				}
				// For example, if accuracy is reached 2.3 s after this method runs, the passes at
				// 1 s and 2 s re-post, and the pass at about 3 s opens Home, registers and
				// finishes.
				if(AppPreferences.getBoolPreference("minAccuracyReached") || noFix){
					Intent intent = new Intent(SignUpActivity.this,HomeActivity.class);
					startActivity(intent);
					Utils.registerGCM(SignUpActivity.this);
					finish();
				}else{
					// The run is not restarted, so its 2.5-second window keeps its start.
					startPeriodicUpdates();
					// Re-posting the same runnable keeps the one-second cadence until a pass opens
					// Home or finds the screen finishing.
					handler.postDelayed(this, 1000);
				}
				
			}
		}, 1000);
	}
}
