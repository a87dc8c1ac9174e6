package com.lanrera.app.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.lanrera.app.R;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Fetches a GCM token, sends it to the server, subscribes it to the topics, then broadcasts that
 * registration has finished.
 */
public final class RegistrationIntentService extends IntentService {

    private static final String GCM_PARAM_KEY = "gcmKey";
    private static final String[] TOPICS = {"global"};
    private static final String TAG = "GCM_REG_IntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * Sends the session token from "pref_token" together with the GCM key; the post runs in an
     * AsyncTask, so this returns before the server replies.
     */
    public void register(String registrationToken) {
        HashMap<String, String> linkedHashMap = new HashMap<>();
        linkedHashMap.put("token", AppPreferences.getPreference("pref_token"));
        linkedHashMap.put(GCM_PARAM_KEY, registrationToken);
        new GCMAsyncTask().execute(linkedHashMap);
    }

    /**
     * Sends the same request as register, with gcmKey set to null.
     */
    public void unregister(String registrationToken) {
        HashMap<String, String> linkedHashMap = new HashMap<>();
        linkedHashMap.put("token", AppPreferences.getPreference("pref_token"));
        linkedHashMap.put(GCM_PARAM_KEY, null);
        new GCMAsyncTask().execute(linkedHashMap);
    }

    /**
     * Posts the parameters to user/saveOrDeleteGcmKey and parses the reply as a LoginDTO; any
     * exception leaves the result null.
     */
    private class GCMAsyncTask extends AsyncTask<HashMap<String, String>, Void, LoginDTO> {

        @Override
        protected LoginDTO doInBackground(HashMap<String, String>... params) {
            LoginDTO loginDTO = null;
            try {

                // Only the first map passed to execute is sent.
                String jsonObject = Utils.getJsonBodyParams(params[0]);

                /*post to server*/
                Log.w(TAG, "Posting GCM key to server");
                String apiString = Constants.SERVER_BASE_URL + "user/saveOrDeleteGcmKey";
                JsonPost httpPostService = JsonPostFactory.getJsonPost();
                String jsonString = httpPostService.postData(apiString, jsonObject);


                /*receive response*/
                loginDTO = POJOToJSON.fromJson(jsonString, LoginDTO.class);

            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return loginDTO;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(LoginDTO result) {
            super.onPostExecute(result);

            // A failed post marks the token as not sent, so the update is attempted again later.
            if (result == null || !"SUCCESS".equalsIgnoreCase(result.getStatus())) {
                AppPreferences.setBoolPreference(Constants.PREF_SENT_GCM_TOKEN, false);
            }
            if (result == null) {

            } else {
                try {
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                    } else if (result.getStatus().equalsIgnoreCase("FAILURE")) {
                    } else {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the IntentService worker thread, so the blocking token fetch below does not block
     * the UI.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // Initially this call goes out to the network to retrieve the token, subsequent calls
            // are local.
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);

            Log.i(TAG, "GCM Registration Token: " + token);

            // Remember that the token has been sent to the server. register only starts the
            // upload, so the flag is set first and a failed reply clears it again.
            AppPreferences.setBoolPreference(Constants.PREF_SENT_GCM_TOKEN, true);
            register(token);
            // Subscribe to topic channels
            subscribeTopics(token);
        } catch (Exception e) {
            // A failure in either the token fetch or a topic subscription marks the token as not
            // sent.
            Log.d(TAG, "Failed to complete token refresh", e);
            // Mark the token as not sent so the update is attempted again later.
            AppPreferences.setBoolPreference(Constants.PREF_SENT_GCM_TOKEN, false);
        }
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent(Constants.PREF_REGISTRATION_COMPLETE);
        // Sent after both success and failure, so listeners must check PREF_SENT_GCM_TOKEN for the
        // outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Subscribes the registration token to the topic channels.
     *
     * @param token The new token.
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Each topic name gets the "/topics/" prefix; an IOException here propagates to
            // onHandleIntent.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
