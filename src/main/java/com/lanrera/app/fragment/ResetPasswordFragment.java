/*
 * Lets a signed-in user change their password. It checks the three entered fields locally, then
 * posts the stored session token with the old and new passwords to the server's change-password
 * endpoint on a background task, and reacts to the status that comes back. onCreateView builds the
 * screen through initialize, which wires the save, show/hide, back and root-layout click handlers.
 * The save handler calls isInternetOn before validatePasswordAndSave runs. The three password
 * fields and the show/hide flag are shared between initialize and those handlers, and when the
 * change succeeds the async task pops this fragment through the hosting activity.
 */
package com.lanrera.app.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomEditText;
import com.lanrera.app.widget.CustomTextView;

import java.util.HashMap;

public class ResetPasswordFragment extends Fragment {

    /**
     * True while the three password fields show plain text. It starts false, so the first tap on
     * the show/hide row reveals the passwords and each later tap flips the state back.
     */
    private boolean hidePasswordFlag;
    private CustomTextView showPasswordText;
    /**
     * Set by initialize and read later by the click handlers and validatePasswordAndSave, so they
     * must not be used before onCreateView has run.
     */
    private CustomEditText oldPassword;
    private CustomEditText newPassword;
    private CustomEditText confirmPassword;

    public ResetPasswordFragment() {
        // Required empty public constructor
    }

    public static ResetPasswordFragment newInstance() {
        return new ResetPasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = new AnalyticsApplication();
        Tracker mTracker = application.getDefaultTracker(getActivity().
                getApplication());
        // The screen name is set on the tracker, then a page-loading event is sent in the Pages
        // category, labelled with this fragment's name.
        mTracker.setScreenName("ResetPasswordFragment");
        //GA - start time
        long startTime = System.currentTimeMillis();
        mTracker.send(new HitBuilders.EventBuilder().
                setCategory("Pages").
                setValue(System.currentTimeMillis() - startTime).
                setAction("Reset Password Page Loading").
                setLabel("ResetPasswordFragment").build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reset_password, container, false);
        initialize(v);
        // When the device is offline this only shows a warning toast. The form is still returned
        // and shown, and the save button checks connectivity again on every tap.
        if (!isInternetOn()) {
            Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
        }
        return v;
    }

    private void initialize(View v) {
        CustomTextView headerText = (CustomTextView) v.findViewById(R.id.backToolbarText);
        oldPassword = (CustomEditText) v.findViewById(R.id.currentPasswordText);
        newPassword = (CustomEditText) v.findViewById(R.id.newPassword);
        confirmPassword = (CustomEditText) v.findViewById(R.id.confirmPassword);
        showPasswordText = (CustomTextView) v.findViewById(R.id.showPasswordText);
        ImageButton backButton = (ImageButton) v.findViewById(R.id.backButton);
        RelativeLayout showPassword = (RelativeLayout) v.findViewById(R.id.showPasswordLayout);
        RelativeLayout resetLayout = (RelativeLayout) v.findViewById(R.id.resetRootLayout);
        ImageView icon = (ImageView) v.findViewById(R.id.toolbarIcon);
        Button savePassword = (Button) v.findViewById(R.id.saveNewPassword);
        // The shared toolbar icon is cleared and the title text is set for this screen.
        icon.setImageDrawable(null);
        headerText.setText("Reset Password");
        // Consume clicks so they don't reach views underneath
        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        savePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on each tap, since the network may have changed
                // after the view was built. A tap while offline skips validation and sends
                // nothing.
                if (isInternetOn()) {
                    validatePasswordAndSave();
                } else {
                    Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
                }
            }
        });
        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True means the text is currently visible, so this branch masks all three fields
                // again and changes the label to offer showing them.
                if (hidePasswordFlag) {
                    oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    hidePasswordFlag = false;
                    showPasswordText.setText("show passwords");
                    // After the transformation is swapped, the cursor is moved to the end of the
                    // focused field so typing continues after the existing text. With no field
                    // focused there is no cursor to move.
                    if (getActivity().getCurrentFocus() instanceof CustomEditText) {
                        CustomEditText focusedView = (CustomEditText) getActivity().getCurrentFocus();
                        focusedView.setSelection(focusedView.getText().length());
                    }
                } else {
                    // HideReturnsTransformationMethod shows the characters as typed, which unmasks
                    // all three fields at once.
                    oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    hidePasswordFlag = true;
                    showPasswordText.setText("hide passwords");
                    if (getActivity().getCurrentFocus() instanceof CustomEditText) {
                        CustomEditText focusedView = (CustomEditText) getActivity().getCurrentFocus();
                        focusedView.setSelection(focusedView.getText().length());
                    }
                }

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back leaves the screen by popping the fragment back stack, and nothing that was
                // entered is sent.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * The rules run in a fixed order, and the first one that fails shows its own toast and stops:
     * old password blank, new password under 6 characters, confirmation under 6 characters, then
     * new and confirmation differing. For example, new "abc12" fails on length (5 < 6), while new
     * "abcdef" with confirmation "abcdeg" passes both length checks and fails only the match
     * check. The old password is only checked for being non-blank.
     */
    private void validatePasswordAndSave() {
        String oldPasswordString = oldPassword.getText().toString();
        String newPasswordString = newPassword.getText().toString();
        String confirmPasswordString = confirmPassword.getText().toString();
        // Because of trim, an old password made only of spaces counts as not entered.
        if((oldPasswordString != null) && ((oldPasswordString.trim()).equals(""))){
            Utils.showShortLengthToast(getActivity(), getString(R.string.old_password_not_entered_msg));
        }
        else if (newPasswordString.length() < 6) {
            Utils.showShortLengthToast(getActivity(), getString(R.string.new_password_not_entered_msg));
        } else if (confirmPasswordString.length() < 6) {
            Utils.showShortLengthToast(getActivity(), getString(R.string.confirm_password_not_entered_msg));
        } else if (!newPasswordString.equals(confirmPasswordString)) {
            Utils.showShortLengthToast(getActivity(), getString(R.string.password_not_matched_msg));
        } else {
            // Only the token and the old and new passwords are sent; the confirmation is used only
            // for the local check. The password key names come from string resources, and the
            // token is read from the pref_token preference.
            HashMap<String, String> params = new HashMap<>();
            params.put("token", AppPreferences.getPreference("pref_token"));
            params.put(getString(R.string.param_old_password), oldPasswordString);
            params.put(getString(R.string.param_new_password), newPasswordString);
            // The activity is passed in as the context the task uses for its success toast and for
            // the no-response text.
            new ResetPasswordAsyncTask(getActivity()).execute(params);
        }
    }



    /**
     * Posts the change-password request off the main thread, then on the main thread turns the
     * parsed LoginDTO into navigation or toasts. A null result means the request or the parsing
     * failed.
     */
    private class ResetPasswordAsyncTask extends AsyncTask<HashMap<String, String>,Void,LoginDTO> {

        private Context mContext;

        public ResetPasswordAsyncTask(Context context){
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LoginDTO doInBackground(HashMap<String, String>... params) {
            LoginDTO result = null;
            // params[0] is the map built by validatePasswordAndSave. It becomes a JSON body, which
            // is posted to the server base URL joined with the change-password path resource.
            String bodyParams = Utils.getJsonBodyParams(params[0]);
            String changePasswordURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.change_password_url));
            // Any failure while posting or parsing is printed and reported as a null result, which
            // onPostExecute shows as the no-response toast.
            try {
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String response = jsonPost.postData(changePasswordURL, bodyParams);
                result = POJOToJSON.fromJson(response, LoginDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(LoginDTO result) {
            try {
                if(result!=null){
                    // Statuses are compared ignoring case. On success the fragment is popped
                    // before the toast is shown, so the confirmation appears over the previous
                    // screen.
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                        // SUCCESS
                        getActivity().getSupportFragmentManager().popBackStack();
                        Utils.showShortLengthToast(mContext,"Password reset successfully.");
                    } else if (result.getStatus().equalsIgnoreCase(getActivity().getString(R.string.response_failure))) {
                        // FAILED
                        if ((result.getMessage()).equalsIgnoreCase("TOKEN DOES NOT EXIST")) {
                            // Only two failure messages get a toast: an unknown token and a wrong
                            // old password. Any other failure message, or a status that is neither
                            // success nor failure, leaves the screen as it is with no feedback.
                            Utils.showShortLengthToast(getActivity(), "Your session expired!");
                        } else if ((result.getMessage()).equalsIgnoreCase("Old password does not exist")) {
                            Utils.showShortLengthToast(getActivity(), "Old Password Does Not Match.");
                        }
                    }
                }else{
                    Utils.showShortLengthToast(getActivity(), mContext.getString(R.string.no_response));
                }
            } catch (Exception e) {
                // Any exception raised while reading the result or updating the UI is printed and
                // otherwise ignored.
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }





    /**
     * Returns true only when the mobile or Wi-Fi network is CONNECTED. Any other network type
     * counts as offline.
     */
    public final boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        boolean isConnected = false;
        ConnectivityManager connec =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the result stays false. Otherwise the mobile network counts
        // only when its NetworkInfo exists and is CONNECTED, and Wi-Fi is checked after it, so
        // either network being connected is enough.
        if (null != connec) {
            // Check for network connections
            if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ==
                    NetworkInfo.State.CONNECTED) ||
                    connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==
                            NetworkInfo.State.CONNECTED) {
                // if connected with internet
                isConnected = true;
            } else if (
                    (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() !=
                            NetworkInfo.State.DISCONNECTED) &&
                            connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==
                                    NetworkInfo.State.DISCONNECTED) {
            }
        }
        return isConnected;
    }

}
