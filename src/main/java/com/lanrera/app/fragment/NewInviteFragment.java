/*
 * Offers ways to invite someone to the app (WhatsApp, the Facebook app, email, SMS or any share
 * target) and shows the user's referral code fetched from the server. Each button builds its own
 * send intent carrying the tag line and download link. The WhatsApp button relies on a package
 * check made when the view is created, while the Facebook, email and SMS buttons catch
 * ActivityNotFoundException instead. Every onResume starts a new background request for the
 * referral code, cancelling any earlier one, and a successful reply's message is written into
 * referCodeText. Visibility changes set HomeActivity.isInNewInvite, and the back button pops the
 * fragment back stack.
 */
package com.lanrera.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.activity.HomeActivity;
import com.lanrera.app.dto.ReferCodeDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class NewInviteFragment extends Fragment {
    /**
     * Holds the latest referral-code request so the next call can cancel it.
     */
    private GetReferCodeAsyncTask getReferCodeAsyncTask;
    /**
     * Assigned in onCreateView and written later by the task's onPostExecute on the main thread.
     */
    private CustomTextView referCodeText;

    public static NewInviteFragment newInstance() {

        return new NewInviteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication analyticsApplication=new AnalyticsApplication();
        Tracker mTracker = analyticsApplication.getDefaultTracker(getActivity().getApplication());
        mTracker.setScreenName("NewInviteFragment");
        long startTime = System.currentTimeMillis();
        // Sends a page-load event whose value is the milliseconds between taking startTime and
        // building the hit.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Pages")
                .setValue(System.currentTimeMillis() - startTime)
                .setAction("New Invite Page Loading")
                .setLabel("NewInviteFragment")
                .build());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_invite, container, false);
        final CustomTextView whatsApp=(CustomTextView)v.findViewById(R.id.whatsappInvite);
        final CustomTextView inviteEmail=(CustomTextView)v.findViewById(R.id.emailInvite);
        final CustomTextView inviteSms=(CustomTextView)v.findViewById(R.id.smsInvite);
        final ImageButton backButton=(ImageButton)v.findViewById(R.id.backButtont);
        final CustomTextView facebook=(CustomTextView)v.findViewById(R.id.facebookMessanger);
        CustomTextView shareLink=(CustomTextView)v.findViewById(R.id.shareLink);
        referCodeText=(CustomTextView)v.findViewById(R.id.referCodeText);
        // WhatsApp is looked up once per view creation, so installing or removing it is not
        // noticed until the view is rebuilt.
        final boolean isInstalled = appInstalledOrNot("com.whatsapp");
        whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isInstalled){
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.tag_line)+"\nDownload the app here\nlanrera.com/get");
                    sendIntent.setType("text/plain");
                    // Pinning the intent to the WhatsApp package sends it straight there with no
                    // chooser. Without the isInstalled check, startActivity would throw
                    // ActivityNotFoundException.
                    sendIntent.setPackage("com.whatsapp");
                    startActivity(sendIntent);
                }else{
                    Utils.showShortLengthToast(getActivity(), "WhatsApp not installed");
                }

            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent();
                    // Targets one Facebook app activity by class name. If that app or activity is
                    // absent, startActivity throws and the toast is shown instead.
                    intent.setClassName("com.facebook.katana", "com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Have you tried Lanrera yet?");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tag_line)+"\nDownload the app here\nlanrera.com/get");
                    startActivity(intent);
                }catch(ActivityNotFoundException ex){
                    Utils.showShortLengthToast(getActivity(), "Facebook application is not installed");
                }

            }
        });
        inviteEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_SUBJECT, "Have you tried Lanrera yet?");
                i.putExtra(Intent.EXTRA_TEXT   , getString(R.string.tag_line)+"\n"+"Download the app here\nlanrera.com/get");
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });
        inviteSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // An empty sms: URI opens a new message with no recipient, and the text goes in
                // the sms_body extra.
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", getString(R.string.tag_line)+"\nDownload the app here\nlanrera.com/get");
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    Utils.showShortLengthToast(getActivity(), "There are no messaging apps installed.");
                }
            }
        });
        shareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Unlike the other buttons, this one sends fixed text rather than the tag_line
                // string, to any app that accepts plain text.
                sharingIntent.putExtra(Intent.EXTRA_TEXT,"Your one stop for everything tasty. Find delicious food and the coolest restaurants. Download Lanrera now - lanrera.com/get");
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When HomeTabFragment.isInHome is not 1, isInPopular is set to 1 before the
                // fragment is popped.
                if(HomeTabFragment.isInHome != 1)
                    HomeTabFragment.isInPopular = 1;
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return v;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Keeps HomeActivity.isInNewInvite at 1 while this fragment is marked visible to the user
        // and at 0 otherwise.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            HomeActivity.isInNewInvite = 1;
        }   else {
            HomeActivity.isInNewInvite = 0;
        }
    }
    /**
     * Always reports the back press as handled, without reading any state.
     */
    public static boolean onBackPressed(){
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The code is fetched again on every resume, so coming back to this screen refreshes it.
        getReferralCode();
    }

    private void getReferralCode() {
        HashMap<String, String> params=new HashMap<String,String>();
        params.put("token", AppPreferences.getPreference("pref_token"));
        // cancel(true) interrupts the earlier request, and a cancelled AsyncTask skips
        // onPostExecute, so an older reply cannot overwrite a newer code.
        if(getReferCodeAsyncTask!=null)
            getReferCodeAsyncTask.cancel(true);
        getReferCodeAsyncTask=new GetReferCodeAsyncTask();
        // The thread pool keeps this request from queuing behind other tasks on the serial
        // executor used by plain execute from Honeycomb on.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            getReferCodeAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            getReferCodeAsyncTask.execute(params);

    }

    private boolean appInstalledOrNot(String uri) {
        // The argument is a package name. getPackageInfo throws NameNotFoundException when the
        // package is not installed, and that is mapped to false.
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    private class GetReferCodeAsyncTask extends AsyncTask<HashMap<String, String>, Void, ReferCodeDTO>  {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected	ReferCodeDTO doInBackground(HashMap<String, String>... params) {
            ReferCodeDTO abstractDTO =null;

            try {
                String bodyParams=Utils.getJsonBodyParams(params[0]);
                String homeGetListURL= HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.get_refercode));
                JsonPost jsonPost= JsonPostFactory.getJsonPost();
                String response=jsonPost.postData(homeGetListURL, bodyParams);
                abstractDTO= POJOToJSON.fromJson(response, ReferCodeDTO.class);

            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return abstractDTO;
        }
        @Override
        protected void onPostExecute(ReferCodeDTO result) {
            // A null result or a status other than SUCCESS leaves the text as it was.
            if(result!=null){

                try {
                    if(result.getStatus().equalsIgnoreCase("SUCCESS")){
                        // The reply's message names the user's referral code.
                        referCodeText.setText(result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            super.onPostExecute(result);
        }
    }

}
