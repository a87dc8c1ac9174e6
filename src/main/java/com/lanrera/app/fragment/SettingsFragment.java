/*
 * Builds the settings screen: stored preferences set the initial state of each control, and click
 * or toggle listeners write changes back or open other screens. The push and email switches start
 * disabled. onCreateView runs a sync step for each: it uses a locally stored flag if there is one,
 * and otherwise fetches the value from the server with SyncSettingAsyncTask, which stores it,
 * enables the switch and sets a sync flag. A later tap, when online and synced, posts the opposite
 * of the stored flag through SetNewSettingAsyncTask. Only a SUCCESS reply flips the stored flag
 * and redraws the switch. Both tasks log out when the server reports the token as missing.
 */
package com.lanrera.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.activity.HomeActivity;
import com.lanrera.app.activity.RegisterActivity;
import com.lanrera.app.dto.NotificationDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;
import com.lanrera.app.widget.ForgotPasswordDialog;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * The fragment's own onClick handles only the notification and email switches; every other control
 * gets an anonymous listener in initialize.
 */
public class SettingsFragment extends ParentFragment implements OnClickListener{

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * These switches stay disabled until setPushNotification or setEmailNotification enables them,
     * once the matching stored flag is known.
     */
    SwitchCompat notificationSwitch;
    SwitchCompat emailSwitch;

    /**
     * Each flag turns true once its stored value is known, either already in preferences or just
     * returned by the server sync; the matching setNew...Call method posts a change only while it
     * is true.
     */
    private boolean isPushNotificationSettingSync;
    private boolean isEmailSettingSync;

    /**
     * Sends a "Pages" analytics event for this screen each time the fragment is created; the event
     * value is the milliseconds between two adjacent clock reads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //google analytics
        AnalyticsApplication analyticsApplication = new AnalyticsApplication();
        // A new AnalyticsApplication instance is used here only to reach getDefaultTracker, which
        // is given the running Application.
        Tracker mTracker = analyticsApplication.getDefaultTracker(getActivity().getApplication());
        mTracker.setScreenName("SettingsFragment");
        long startTime = System.currentTimeMillis();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Pages")
                .setValue(System.currentTimeMillis() - startTime)
                .setAction("Settings Page Loading")
                .setLabel("SettingsFragment")
                .build());
    }

    CustomTextView headerText;
    CustomTextView resetPass;
    CustomTextView signUpText;
    RelativeLayout resetPassword,signOutLayout,hideLayout;
    ImageView toolbarIcon;
    View v;
    SwitchCompat resolutionSwitch;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initialize must run before the sync calls below, because they may update
        // notificationSwitch and emailSwitch, which are assigned there.
        v = inflater.inflate(R.layout.fragment_settings, container,false);
        initialize(v);

        CustomTextView miles = (CustomTextView)v.findViewById(R.id.miles);
        CustomTextView km = (CustomTextView)v.findViewById(R.id.kilometers);

        // Miles are highlighted only when the unit preference exists and is true; a missing key
        // falls back to kilometers. For example, a stored true leads to setDistanceUnit(miles,
        // km).
        if(AppPreferences.prefContains(getString(R.string.pref_setting_km_mile)) && AppPreferences.getBoolPreference(getString(R.string.pref_setting_km_mile))){
            setDistanceUnit(miles,km);
        }else{
            setDistanceUnit(km,miles);
        }

        // With a stored flag, each call enables and sets its switch at once; otherwise it starts a
        // server request and the switch is updated in onPostExecute.
        syncPushNotificationCall();
        syncEmailNotificationCall();
        return v;
    }

    /**
     * Looks up the views, sets their initial state from preferences and attaches the listeners.
     * Each initial setChecked runs before the listener for that switch is attached, so setting the
     * start state writes nothing back.
     */
    private void initialize(View v) {

        //Toolbar settings
        headerText = (CustomTextView) v.findViewById(R.id.backToolbarText);
        resetPass = (CustomTextView)v.findViewById(R.id.resetPass);
        signUpText = (CustomTextView)v.findViewById(R.id.signUpLayout);
        resetPassword = (RelativeLayout)v.findViewById(R.id.resetLayout);
        ImageButton backButton = (ImageButton) v.findViewById(R.id.backButton);
        toolbarIcon = (ImageView) v.findViewById(R.id.toolbarIcon);
        signOutLayout = (RelativeLayout)v.findViewById(R.id.signOutLayout);
        RelativeLayout aboutLanrera = (RelativeLayout)v.findViewById(R.id.headerLayout);
        RelativeLayout playStore = (RelativeLayout)v.findViewById(R.id.rateUsLayout);
        hideLayout = (RelativeLayout)v.findViewById(R.id.hideLayout);

        // After a skipped login, the account section is hidden and the sign-up link is shown;
        // otherwise the sign-up link keeps the visibility given in the layout.
        if(AppPreferences.getBoolPreference("skippedLogin")){
            hideLayout.setVisibility(View.GONE);
            signUpText.setVisibility(View.VISIBLE);
        }else{
            hideLayout.setVisibility(View.VISIBLE);
        }

        ImageView settingsIcon = (ImageView)v.findViewById(R.id.aboutLanreraSettings);

        signUpText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),RegisterActivity.class);
                // NEW_TASK together with CLEAR_TASK starts registration in a fresh task and drops
                // the activities under it; finish also closes the current activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });


		/*
        * Item 1 of Setting Page - Reset Password
		*
		* */

        //Reset Password Button text Editing
        String loginType = AppPreferences.getPreference("loginType");
        // String.matches tests the whole string, so with these literal patterns only an exact "fb"
        // or "google" relabels the row; a null login type keeps the label from the layout.
        if (loginType != null && (loginType.matches("fb") || loginType.matches("google"))) {
            //Reset button editing and clicking if the login is fb or google //
            resetPass.setText("Set Password");

        }

        /*
         *Item 2 of Setting Page - About LanreRa
         *
         *
         * */
        SwitchCompat instaGramSwitch = (SwitchCompat)v.findViewById(R.id.instaSwitch);

        //AboutLanrera Button Clicking
        aboutLanrera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_down_back,
                                R.anim.slide_down_back,
                                R.anim.slide_up_back)
                        .replace(R.id.settingsRootLayout, AboutLanreraFragment.newInstance())
                        .addToBackStack(null).commit();
            }
        });



        // The switch shows the stored flag. It is set before the change listener is attached
        // further down, so this does not rewrite the preference.
        if(AppPreferences.getBoolPreference("instaGramFlag")){
            instaGramSwitch.setChecked(true);
        }
        else{
            instaGramSwitch.setChecked(false);
        }

        //Bottom right aboutLanrera Settings click listener
        settingsIcon.setOnClickListener(new OnClickListener() {
            // Opens the same AboutLanreraFragment transaction as the header row; addToBackStack
            // lets the back action return to settings.
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_down_back,
                                R.anim.slide_down_back,
                                R.anim.slide_up_back)
                        .replace(R.id.settingsRootLayout, AboutLanreraFragment.newInstance())
                        .addToBackStack(null).commit();
            }
        });


        /*
         * Item 3 of Setting Page - Rate Us
		 *
		 *
		 * */

        //Rate Us Button Clicking
        playStore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the store listing for the app's package through the market URI scheme.
                intent.setData(Uri.parse("market://details?id=com.lanrera.app"));
                startActivity(intent);
            }
        });

        /*
* Item 4 of Setting Page - Insta gram switch
*
*
* */
        instaGramSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Stores the new checked state directly; no server call is made for this switch.
                if(isChecked){
                    AppPreferences.setBoolPreference("instaGramFlag",true);
                }
                else{
                    AppPreferences.setBoolPreference("instaGramFlag",false);
                }
            }
        });


        /*
        * Item 5 of Setting Page - Distance Unit
		*
		*
		* */
        //km/mile
        final CustomTextView miles = (CustomTextView)v.findViewById(R.id.miles);
        // These are the same views looked up in onCreateView; they are final so the two click
        // handlers below can capture them.
        final CustomTextView km = (CustomTextView)v.findViewById(R.id.kilometers);



        notificationSwitch = (SwitchCompat)v.findViewById(R.id.notificationSwitch);
        emailSwitch = (SwitchCompat)v.findViewById(R.id.emailSwitch);
        resolutionSwitch = (SwitchCompat)v.findViewById(R.id.resolutionSwitch);

        // Disabled so they cannot be tapped before the current value is known; setPushNotification
        // and setEmailNotification enable them.
        notificationSwitch.setEnabled(false);
        emailSwitch.setEnabled(false);

        //Distance Unit Button settings
        miles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping miles stores true and tapping kilometers stores false, and each then
                // redraws both labels with the tapped one active.
                AppPreferences.setBoolPreference(getString(R.string.pref_setting_km_mile), true);
                setDistanceUnit(miles,km);
            }
        });

        km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.setBoolPreference(getString(R.string.pref_setting_km_mile), false);
                setDistanceUnit(km, miles);

            }
        });


        /*
         * Item 7 of Setting Page - For SignOut button
		*
		*
		* */
        signOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //google analytics
                AnalyticsApplication analyticsApplication = new AnalyticsApplication();
                final Tracker    mTracker = analyticsApplication.getDefaultTracker(getActivity().getApplication());
                mTracker.setScreenName("SettingsFragment");
                long startTime = System.currentTimeMillis();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Actions")
                        .setValue(System.currentTimeMillis() - startTime)
                        .setAction("SignOut Clicked")
                        .setLabel("SettingsFragment")
                        .build());
                // The "Actions" analytics event is sent first, then logout runs.
                logout();
            }
        });


		/*****TOOLBAR*****/

        headerText.setText("What would you prefer?");
        // The toolbar shows the fixed header text and no icon on this screen.
        toolbarIcon.setImageDrawable(null);

        //Resetpassword button clicking
        resetPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Forgot password dialog is called if the login is via fb or google//
                String loginType = AppPreferences.getPreference("loginType");
                // For "fb" and "google" logins a dialog is shown; every other login type (or none, after
                // a token link) opens the reset password screen.
                if (loginType != null && (loginType.matches("fb") || loginType.matches("google"))) {
                    ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog(getActivity());
                    forgotPasswordDialog.showPopUp();
                    //Reset password Fragment is called for others
                } else {
                    // Replaces the contents of settingsRootLayout with the reset screen; the back
                    // stack entry lets back return here.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_down_back,
                                    R.anim.slide_down_back,
                                    R.anim.slide_up_back)
                            .replace(R.id.settingsRootLayout, ResetPasswordFragment.newInstance())
                            .addToBackStack(null).commit();
                }
            }
        });




		/*****TOOLBAR*****/

        //back button clicking
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isInHome and isInPopular are static fields on HomeTabFragment; when isInHome is
                // not 1, isInPopular is set to 1 before the back stack is popped.
                if(HomeTabFragment.isInHome!=1){
                    HomeTabFragment.isInPopular = 1;
                }

                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        // The switch is checked only when the stored resolution is exactly 2400. A missing key or
        // any other stored value, such as 1200, leaves it unchecked.
        if(AppPreferences.prefContains("preferred_resolution")){
            if(AppPreferences.getIntPreference("preferred_resolution") == 2400){
                resolutionSwitch.setChecked(true);
            }
            else{
                resolutionSwitch.setChecked(false);
            }
        }
        else{

            resolutionSwitch.setChecked(false);
        }

        resolutionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stores 2400 and unchecking stores 1200, the two values the check above
                // reads back.
                if(isChecked) {

                    AppPreferences.setIntPreference("preferred_resolution", 2400);
                }
                else{
                    AppPreferences.setIntPreference("preferred_resolution", 1200);
                }
            }
        });

        // Clicks on these two switches go to this fragment's onClick, which chooses the request by
        // view id.
        notificationSwitch.setOnClickListener(this);
        emailSwitch.setOnClickListener(this);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // While this page is visible to the user, HomeActivity.isInSetings is 1, and it is 0 when
        // it is not.
        if (isVisibleToUser) {
            HomeActivity.isInSetings = 1;
        } else {
            HomeActivity.isInSetings = 0;
        }
    }

    /**
     * Always returns true and changes nothing.
     */
    public static boolean onBackPressed() {

        return true;
    }


    @Override
    public void onClick(View v) {
        // CompoundButton toggles its checked state before click listeners run, so the switch
        // already shows the new value here. The change is posted only when online; offline, a
        // network error toast is shown.
        switch (v.getId()) {
            case R.id.notificationSwitch:
                if (isInternetOn()) {
                    setNewPushNotificationCall();
                } else {
                    Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
                }
                break;
            case R.id.emailSwitch:
                if (isInternetOn()) {
                    setNewEmailNotificationCall();
                } else {
                    Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
                }
                break;
        }
    }


    /**
     * First notifies the two explore fragments through their static methods. Then it styles the
     * active label as white text on an orange rounded border, and clears the inactive label's
     * background and gives it the normal text color.
     */
    private void setDistanceUnit(CustomTextView active, CustomTextView inactive){

        //Code for Notify CDA changed
        ExploreDishFragment.notifyAdapterChanged();
        ExplorePlaceFragment.notifyDataSetChanged();

        active.setTextColor(getActivity().getResources().getColor(R.color.white));
        active.setBackground(getResources().getDrawable(R.drawable.rounded_border_orange));

        inactive.setBackground(null);
        inactive.setTextColor(getActivity().getResources().getColor(R.color.text_color));

    }

    private void setNewEmailNotificationCall() {
        // When synced, posts the name "email" and the inverse of the stored flag; for example, a
        // stored true sends "false". Otherwise a toast is shown and the sync is retried.
        if (isEmailSettingSync) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", AppPreferences.getPreference("pref_token"));
            params.put(getString(R.string.param_notification_name), "email");
            params.put(getString(R.string.param_notification_value), String.valueOf(!AppPreferences.getBoolPreference("email_from_lanrera")));
            // The stored flag is not changed here; it flips only in onPostExecute after the server
            // answers SUCCESS.
            new SetNewSettingAsyncTask(NotificationType.EMAIL).execute(params);

        } else {
            Utils.showShortLengthToast(getActivity(), "Please wait to Sync email setting");
            syncEmailNotificationCall();
        }
    }

    private void syncEmailNotificationCall() {


        // The server is asked only when no email flag is stored. A stored value is treated as
        // current, and the switch is enabled at once without a request.
        if (!AppPreferences.prefContains("email_from_lanrera")) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", AppPreferences.getPreference("pref_token"));
            params.put(getString(R.string.param_setting_name), "email");
            new SyncSettingAsyncTask(NotificationType.EMAIL).execute(params);

        } else {
            isEmailSettingSync = true;
            setEmailNotification();
        }
    }

    private void setNewPushNotificationCall() {
        // Works like the email path, with the name "notification" and the stored
        // "push_notification" flag; a stored false sends "true".
        if (isPushNotificationSettingSync) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", AppPreferences.getPreference("pref_token"));
            params.put(getString(R.string.param_notification_name), "notification");
            params.put(getString(R.string.param_notification_value), String.valueOf(!AppPreferences.getBoolPreference("push_notification")));
            new SetNewSettingAsyncTask(NotificationType.PUSH).execute(params);

        } else {
            Utils.showShortLengthToast(getActivity(), "Please wait to Sync notification setting");
            syncPushNotificationCall();
        }
    }

    private void syncPushNotificationCall() {

        // The request is sent only when no push flag is stored; otherwise the stored flag marks
        // the setting synced and sets the switch.
        if (!AppPreferences.prefContains("push_notification")) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", AppPreferences.getPreference("pref_token"));
            params.put(getString(R.string.param_setting_name), "notification");
            new SyncSettingAsyncTask(NotificationType.PUSH).execute(params);

        } else {
            isPushNotificationSettingSync = true;
            setPushNotification();
        }
    }

    /**
     * Stores the given status and then redraws the switch from storage; the no-argument overload
     * only enables the switch and copies the stored flag into it.
     */
    private void setPushNotification(boolean status) {
        AppPreferences.setBoolPreference("push_notification", status);
        setPushNotification();
    }

    private void setPushNotification() {
        notificationSwitch.setEnabled(true);
        if (!AppPreferences.getBoolPreference("push_notification")) {
            notificationSwitch.setChecked(false);
        } else {
            notificationSwitch.setChecked(true);
        }
    }

    /**
     * Email counterpart of the push pair: store the status, then enable and redraw emailSwitch
     * from the stored flag.
     */
    private void setEmailNotification(boolean status) {
        AppPreferences.setBoolPreference("email_from_lanrera", status);
        setEmailNotification();
    }

    private void setEmailNotification() {
        emailSwitch.setEnabled(true);
        if (!AppPreferences.getBoolPreference("email_from_lanrera")) {
            emailSwitch.setChecked(false);
        } else {
            emailSwitch.setChecked(true);
        }
    }

    /**
     * A null ConnectivityManager gives false. The else-if returns the same false as the final
     * return, so true comes only from the first branch.
     */
    public final boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        ConnectivityManager connec =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (connec != null) {
            // Either the mobile or the Wi-Fi connection being CONNECTED counts as online; every
            // other combination returns false.
            if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                    connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                return true;

            } else if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED) ||
                    connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
                return false;
            }

        }
        return false;
    }

    /**
     * Tells a task which preference key and switch its result updates.
     */
    enum NotificationType {
        EMAIL, PUSH;
    }

    /**
     * Posts the params map as a JSON body to user/setNotification and parses the reply into a
     * NotificationDTO. doInBackground runs off the main thread; onPostExecute runs on it and
     * updates the UI.
     */
    private class SetNewSettingAsyncTask extends AsyncTask<HashMap<String, String>, Void, NotificationDTO> {

        private NotificationType notificationType;

        public SetNewSettingAsyncTask(NotificationType notificationType) {
            this.notificationType = notificationType;
        }


        @Override
        protected NotificationDTO doInBackground(HashMap<String, String>... params) {

            // Any exception while posting or parsing is printed, and null is returned instead.
            // onPostExecute treats null as a network failure.
            try {

                String bodyParams = Utils.getJsonBodyParams(params[0]);

                String setNotificationURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, "user/setNotification");
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String post = jsonPost.postData(setNotificationURL, bodyParams);

                Log.d("post", "::" + post);

                // turn that JSON string back into a POJO
                return POJOToJSON.fromJson(post, NotificationDTO.class);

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
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(NotificationDTO result) {
            if (result != null) {
                // Any exception in here is printed and dropped, for example from a null status or
                // message.
                try {
                    // The status is compared case-insensitively. On success the stored flag is
                    // inverted the same way as the value sent. For example, a stored false sends
                    // "true", and success stores true and checks the switch.
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {

                        switch (notificationType) {
                            case EMAIL:
                                setEmailNotification(!AppPreferences.getBoolPreference("email_from_lanrera"));
                                break;
                            case PUSH:
                                setPushNotification(!AppPreferences.getBoolPreference("push_notification"));
                                break;
                        }

                    } else if (result.getStatus().equalsIgnoreCase(getActivity().getString(R.string.response_failure))) {
                        // Only the message "TOKEN DOES NOT EXIST", in any case, shows the expiry
                        // toast and logs out; other failure replies leave the flag and switch
                        // unchanged.
                        if(result.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")) {
                            Utils.showShortLengthToast(getActivity(), "Your session expired!");
                            logout();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (isAdded()) {
                // A failed request or unparseable reply leaves the stored flag unchanged, so the
                // tapped switch goes back to it.
                if (notificationType == NotificationType.EMAIL) {
                    setEmailNotification();
                } else {
                    setPushNotification();
                }
                Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the token and setting name to settings/getNotificationStatus; the server's current
     * value for that setting comes back through isObject on the parsed NotificationDTO.
     */
    private class SyncSettingAsyncTask extends AsyncTask<HashMap<String, String>, Void, NotificationDTO> {

        private NotificationType notificationType;

        public SyncSettingAsyncTask(NotificationType notificationType) {
            this.notificationType = notificationType;
        }

        @Override
        protected NotificationDTO doInBackground(HashMap<String, String>... params) {

            try {

                String bodyParams = Utils.getJsonBodyParams(params[0]);

                String notificationStatusURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, "settings/getNotificationStatus");
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String post = jsonPost.postData(notificationStatusURL, bodyParams);

                Log.d("post", "::" + post);

                // turn that JSON string back into a POJO
                return POJOToJSON.fromJson(post, NotificationDTO.class);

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
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(NotificationDTO result) {
            // A null result is ignored here, so the switch stays disabled and its sync flag stays
            // false.
            if (result != null) {
                try {
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {

                        switch (notificationType) {
                            case EMAIL:
                                // Stores the server value and enables the switch before marking
                                // the setting synced; later visits find the stored key and skip
                                // this request.
                                setEmailNotification(result.isObject());
                                isEmailSettingSync = true;
                                break;
                            case PUSH:
                                setPushNotification(result.isObject());
                                isPushNotificationSettingSync = true;
                                break;
                        }


                    } else if (result.getStatus().equalsIgnoreCase(getActivity().getString(R.string.response_failure))) {
                        // A reply with this message shows the expiry toast and logs out, as in
                        // SetNewSettingAsyncTask; any exception here is printed and ignored.
                        if(result.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")) {
                            Utils.showShortLengthToast(getActivity(), "Your session expired!");
                            logout();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }
}
