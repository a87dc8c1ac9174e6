/*
 * Shows the signed-in user's activity notifications in a ListView that loads pages of 50. onCreate
 * wires an adapter over notificationsList and an error view that serves as the list's empty view.
 * If the "skippedLogin" preference is set, it shows a sign-in prompt instead of loading.
 * getAllNotification posts the token and offset through NotificationAsyncTask, and a scroll-state
 * change near the end of the list calls it again. onPostExecute appends new messages and drops
 * repeats; on a missing token it opens SplashActivity, clears the stored preferences and finishes.
 * onClick handles notificationClickItem views, using their tag as the list index.
 */
package com.lanrera.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.adapter.NotificationsAdapter;
import com.lanrera.app.dto.MessagesDTO;
import com.lanrera.app.model.Message;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.SharedDishPlacesList;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class MessagesActivity extends ActionBarActivity implements View.OnClickListener {


    ProgressWheel progress;
    private ListView notificationListView;
    /**
     * Backing list held by the adapter; the async task appends to it, and each change is followed
     * by notifyDataSetChanged.
     */
    private ArrayList<Message> notificationsList;
    private NotificationsAdapter adapter;
    /**
     * The last task started; getAllNotification checks its status to refuse a new page while one
     * is loading.
     */
    private NotificationAsyncTask notificationAsyncTask;
    private View errorView;
    /**
     * Offset sent with the next request; it grows by 50 as each request starts, not when its
     * response arrives.
     */
    int currentOffset = 0;
    private CustomTextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AnalyticsApplication application = new AnalyticsApplication();
        Tracker mTracker = application.getDefaultTracker(getApplication());
        mTracker.setScreenName("MessagesActivity");
        long curTime = System.currentTimeMillis();


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        CustomTextView signUpText = (CustomTextView) findViewById(R.id.signUpLayout);
        ImageView toolbarIcon = (ImageView) findViewById(R.id.toolbarIcon);
        toolbarIcon.setImageDrawable(null);
        notificationsList = new ArrayList<Message>();
        CustomTextView backToolbarText = (CustomTextView) findViewById(R.id.backToolbarText);
        backToolbarText.setText("Activity");
        adapter = new NotificationsAdapter(this, R.layout.notification_item_layout, notificationsList, this);
        notificationListView = (ListView) findViewById(R.id.notificationsListView);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.messagesRoot);
        // Inflated with attachToRoot false and then added to the list's parent, so setEmptyView
        // below can show it while the adapter is empty.
        errorView = LayoutInflater.from(this).inflate(R.layout.error_screen, root, false);
        errorText = (CustomTextView) errorView.findViewById(R.id.userMessage);
        ((ViewGroup) notificationListView.getParent()).addView(errorView);
        notificationListView.setAdapter(adapter);
        progress = (ProgressWheel) findViewById(R.id.progress_wheel_activity);
        notificationListView.setEmptyView(errorView);
        // A guest who skipped login never triggers a request; the empty view instead shows the
        // sign-in text and the sign-up link.
        if (!AppPreferences.getBoolPreference("skippedLogin")) {

            ArrayList<Pair<String, String>> props = new ArrayList<Pair<String, String>>();
            Pair<String, String> userId = new Pair<>("User id", AppPreferences.getPreference("login_uid"));
            props.add(userId);
            Utils.sendAnalyticsMarker("Activity page", props, MessagesActivity.this);


            getAllNotification();
        } else {

            ArrayList<Pair<String, String>> props = new ArrayList<Pair<String, String>>();
            Pair<String, String> skippedLogin = new Pair<>("skipped login", "true");
            props.add(skippedLogin);
            Utils.sendAnalyticsMarker("Activity page - skipped login", props, MessagesActivity.this);


            errorText.setVisibility(View.VISIBLE);
            signUpText.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            errorText.setText("Sign in to see latest updates from your friends’ food journey here.");
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagesActivity.this.finish();
                overridePendingTransition(0, R.anim.slide_up_back);

            }
        });
        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessagesActivity.this, RegisterActivity.class);
                // The cleared task makes RegisterActivity the only screen, and this one finishes
                // as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                MessagesActivity.this.finish();
            }
        });

        notificationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Load the next page when close to the end of the list
                if ((notificationsList.size() - notificationListView.getLastVisiblePosition()) <= 15) {
                    getAllNotification();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Pages")
                .setValue(System.currentTimeMillis() - curTime)
                .setAction("Activiy Page Loading")
                .setLabel("LoginActivity")
                .build());

    }


    /**
     * Sends the current offset, then advances it. The first call requests 0, the next 50, then
     * 100. While a page is still loading, a call does nothing.
     */
    private void getAllNotification() {

        if (notificationAsyncTask != null && notificationAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            // The page in flight is kept; the next scroll asks for the one after it.
            return;
        }
        HashMap params = new HashMap<String, String>();
        params.put("token", AppPreferences.getPreference("pref_token"));
        // The offset is sent as a string in the JSON body together with the stored token.
        params.put("offset", String.valueOf(currentOffset));

        currentOffset = currentOffset + 50;
        notificationAsyncTask = new NotificationAsyncTask();
        // From Honeycomb on, the task runs on the thread pool rather than the default serial
        // executor; older versions use execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            notificationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

        else
            notificationAsyncTask.execute(params);


    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.notificationClickItem:

                // The tag is the row's index in notificationsList, unboxed from the Integer the
                // view holds.
                int pos = (int) v.getTag();
                if (notificationsList.get(pos).getTarget_id() != null) {
                    long id = Long.valueOf(notificationsList.get(pos).getTarget_id());


                    // The activity type is lowercased before comparing, so "following" in any case
                    // opens the profile with the target id as user uid; any other type opens the
                    // post with it as dish place uid.
                    if (notificationsList.get(pos).getActivity_type().toLowerCase().contentEquals("following")) {
                        Intent intent = new Intent(this, ProfileActivity.class);
                        intent.putExtra(getString(R.string.args_user_uid), id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    } else {
                        // Called with the id and null before ViewPostActivity starts; the post
                        // opens without scrolling down and without an animation.
                        SharedDishPlacesList.setDishPlaces(id, null);
                        Intent detailsIntent = new Intent(this, ViewPostActivity.class);
                        detailsIntent.putExtra(getString(R.string.args_dish_place_uid), id);
                        detailsIntent.putExtra(getString(R.string.args_scroll_down), false);
                        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(detailsIntent);
                    }

                }
                break;


            default:
                break;
        }


    }

    private class NotificationAsyncTask extends AsyncTask<HashMap<String, String>, Void, MessagesDTO> {


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected MessagesDTO doInBackground(HashMap<String, String>... params) {

            try {
                String requestParams = Utils.getJsonBodyParams(params[0]);
                String homeGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.get_notifications));
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String jsonStr = jsonPost.postData(homeGetListURL, requestParams);
                // Returns the parsed DTO directly; every caught exception below is printed and
                // leads to the null return.
                return POJOToJSON.fromJson(jsonStr, MessagesDTO.class);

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
        protected void onPostExecute(MessagesDTO result) {
            if (result != null) {
                try {


                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {


                        if (currentOffset == 0) {
                            notificationsList.clear();
                            adapter.notifyDataSetChanged();
                        }


                        // Looks the views up again and shows the list, hiding the wheel once any
                        // page succeeds.
                        progress = (ProgressWheel) findViewById(R.id.progress_wheel_activity);
                        notificationListView = (ListView) findViewById(R.id.notificationsListView);
                        notificationListView.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);

                        // Repeats are found by substring match against all message texts already
                        // added from this response. Example: after "liked your dish" is added, a
                        // later "liked" is skipped. The string restarts empty for each page, so
                        // repeats across pages are kept. Messages with a null target id are always
                        // dropped.
                        String removeDulicateNames = "";
                        if (result.getObject() != null) {
                            for (Message obj : result.getObject()) {

                                if (obj.getTarget_id() != null && !removeDulicateNames.contains(obj.getMessage().toString())) {
                                    removeDulicateNames = removeDulicateNames + obj.getMessage().toString();
                                    notificationsList.add(obj);
                                }


                            }
                            // The text only shows through the empty view, so it appears only while
                            // the list has no rows.
                            if (notificationsList.size() == 0) {

                                errorText.setText("Your social plate is empty.\n Make some friends, favourite some dishes. GO!");


                            }
                        } else {

                            errorText.setText("Your social plate is empty.\n Make some friends, favourite some dishes.\n GO!");

                        }
                        adapter.notifyDataSetChanged();

                    } else if (result.getStatus().equalsIgnoreCase("FAILURE")) {
                        progress.setVisibility(View.GONE);
                        ArrayList<Pair<String, String>> props = new ArrayList<Pair<String, String>>();
                        Pair<String, String> userId = new Pair<>("User id", AppPreferences.getPreference("login_uid"));
                        Pair<String, String> error = new Pair<>("error", result.getMessage());
                        props.add(userId);
                        props.add(error);
                        Utils.sendAnalyticsMarker("Activity page - failure", props, MessagesActivity.this);
                        // Only the "TOKEN DOES NOT EXIST" message ends the session: a toast is
                        // shown, the Facebook token preference is cleared if that token has
                        // expired, and SplashActivity starts before the preferences are reset.
                        if (result.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")) {
                            Utils.showShortLengthToast(getBaseContext(), "Oops something went wrong\n Please SignIn again.");
                            AccessToken accessToken = AccessToken.getCurrentAccessToken();
                            boolean isExpired = accessToken != null && accessToken.isExpired();
                            if (isExpired) {
                                AppPreferences.setPreference("fb_access_token", null);
                            }


                            Intent splashIntent = new Intent(MessagesActivity.this, SplashActivity.class);
                            MessagesActivity.this.startActivity(splashIntent);

                            AppPreferences.setPreference(getString(R.string.pref_already_login), "logout");
                            AppPreferences.removePreference("pref_token");
                            AppPreferences.removeAllPreferences();

                            MessagesActivity.this.finish();
                        }
                    }
                } catch (Exception eX) {
                    eX.printStackTrace();
                }
            } else {
                // A null result means the request or parse threw; the wheel hides and the network
                // error text goes into the empty view.
                progress.setVisibility(View.GONE);
                errorText.setText(getString(R.string.network_error));
            }
            super.onPostExecute(result);
        }


    }
}
