/*
 * Shows a paged list of suggested users that the current user can follow, open as profiles or page
 * through by scrolling. GetSuggestedUsersAsyncTask posts the shared bodyparams with jsonPost and
 * appends each page to suggestedUsers, which the adapter reads directly. A follow tap flips the
 * row at once, then SetFollowUserAsyncTask posts the change; it removes the row on success and
 * flips it back on failure. onCreateView must run before any fetch, since it sets jsonPost and
 * jsonPostBool, and offset tracks how many rows are already held so the next page starts after
 * them.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.activity.ProfileActivity;
import com.lanrera.app.adapter.SuggestedUsersListAdapter;
import com.lanrera.app.dto.FollowUserDTO;
import com.lanrera.app.dto.ResponseDTO;
import com.lanrera.app.dto.SuggestedUsersDTO;
import com.lanrera.app.model.FollowUserRequest;
import com.lanrera.app.model.SuggestedUser;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;
import com.lanrera.app.widget.SignupDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A Fragment to display Suggested Users
 */
public class SuggestedUsersFragment extends ParentLocationFragment {

    /**
     * Poster used by every list fetch; only onCreateView assigns it.
     */
    private JsonPost jsonPost;
    /**
     * Fetch tasks post only while this is true; it stays false if building the first request in
     * onCreateView throws, and then every fetch returns null.
     */
    private boolean jsonPostBool = false;
    /**
     * JSON body read by GetSuggestedUsersAsyncTask at run time, so it is rebuilt before each fetch
     * starts.
     */
    private String bodyparams;
    /**
     * Marks a list fetch as running; callers clear it after cancelling the previous task, because
     * a cancelled AsyncTask skips onPostExecute and would never reset it.
     */
    private boolean queryAsyncOnprogress = false;
    private boolean wsAsyncProgress ;
    /**
     * Start index of the next page; nextOffset sets it to the number of rows held.
     */
    private int offset = 0;
    private SuggestedUsersListAdapter adapter;

    private ListView suggestedUsersListView;
    private ArrayList<SuggestedUser> suggestedUsers;
    private GetSuggestedUsersAsyncTask getSuggestedUsersAsyncTask;
    private SetFollowUserAsyncTask setFollowUserAsyncTask;
    private ProgressWheel progressWheel;
    Button followUnFollow ;
    /**
     * Blocks further follow taps while a follow request is in flight; cleared in
     * SetFollowUserAsyncTask.onPostExecute.
     */
    private boolean isFolAsynRunning;

    public static SuggestedUsersFragment newInstance() {
        return new SuggestedUsersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication analyticsApplication = new AnalyticsApplication();
        Tracker mTracker = analyticsApplication.getDefaultTracker(getActivity().getApplication());
        mTracker.setScreenName("SuggestedUsersFragment");
        long startTime = System.currentTimeMillis();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Pages")
                .setValue(System.currentTimeMillis() - startTime)
                .setAction("Suggested Users Page Loading")
                .setLabel("SuggestedUsersFragment").build());
        // The adapter and this fragment share this one list, so each add or remove below is
        // followed by notifyDataSetChanged. Both listeners are field initializers, so they already
        // exist when passed here.
        suggestedUsers=new ArrayList<SuggestedUser>();
        adapter=new SuggestedUsersListAdapter(getActivity(),R.layout.suggested_users_row,suggestedUsers,userFollowed,userInfoClickListener);

    }


    /**
     * Toggles follow state for the row whose position is in the button's tag. Users who skipped
     * login get the signup prompt instead, and the account named lanrera is never toggled.
     */
    private View.OnClickListener userFollowed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppPreferences.getBoolPreference("skippedLogin")) {
                new SignupDialog("Please login to continue", getActivity());
                SignupDialog.showPopUp();
            }else {
                if(!isFolAsynRunning) {
                    // The adapter puts the row position in the button's tag; an index past the
                    // list end throws inside the try below and the tap is ignored.
                    int index = (int) v.getTag();
                    try {
                        SuggestedUser suggestedUser = suggestedUsers.get(index);
                        if (!suggestedUser.getUsername().toLowerCase().contentEquals("lanrera")) {
                            // The row flips before the request is sent so the button changes at
                            // once; onPostExecute flips it back if the server does not answer
                            // SUCCESS.
                            suggestedUser.toggleFollower();
                            handleOperation(suggestedUser);
                            AppPreferences.setBoolPreference("hasAddedFollowers",true);

                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    /**
     * Builds a body holding the token and a one-entry user list with the uid and the state after
     * the toggle, so a row now checked asks to follow. On API 11 and up the task goes to the
     * thread pool, so it runs next to a list fetch instead of queueing behind it on the default
     * serial executor.
     */
    private void handleOperation(SuggestedUser mSuggestedUser) {
        FollowUserRequest request = new FollowUserRequest();
        request.setUserId(mSuggestedUser.getUid());
        request.setFollowingValue(mSuggestedUser.isChecked());
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", AppPreferences.getPreference("pref_token"));
        List<FollowUserRequest> reqList = new ArrayList<FollowUserRequest>();
        reqList.add(request);
        params.put(getString(R.string.param_user_list), reqList);
        try {
            setFollowUserAsyncTask=new SetFollowUserAsyncTask(mSuggestedUser);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            setFollowUserAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Utils.getJsonBodyParams1(params));
            else
               setFollowUserAsyncTask.execute(Utils.getJsonBodyParams1(params));
        } catch (Exception e1) {
            Log.i("Request", "Parameter exception");
            e1.printStackTrace();
        }
    }

    /**
     * Set Follow of user in Async Mode
     */
    private class SetFollowUserAsyncTask extends AsyncTask<String, Void, ResponseDTO> {

        /**
         * The exact row object that was tapped; List.remove(Object) below takes it out by equals,
         * whatever its position is now.
         */
        SuggestedUser userToRemove;
        public SetFollowUserAsyncTask(SuggestedUser whichUser){
            userToRemove=whichUser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseDTO doInBackground(String... params) {
            ResponseDTO setFollowResponseDTO=null;
            isFolAsynRunning=true;
            try {
                JsonPost poster = JsonPostFactory.getJsonPost();
                String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.follow_user));
                String strResponse = poster.postData(url, params[0]);
                // Any exception, including a network error or a bad parse, leaves the result null,
                // which onPostExecute treats as a failure.
                setFollowResponseDTO = POJOToJSON.fromJson(strResponse, FollowUserDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
                setFollowResponseDTO = null;
            }
            return setFollowResponseDTO;
        }
        @Override
        protected void onPostExecute(ResponseDTO result) {
            try {
                if (result != null && result.getStatus().equals("SUCCESS")) {
                    Utils.showShortLengthToast(getActivity(), "Followed Succesfully");
                    AppPreferences.setBoolPreference("followingUsersUpdated",true);
                    // The followed user leaves the suggestions, so the list shrinks by one.
                    suggestedUsers.remove(userToRemove);
                    adapter.notifyDataSetChanged();
                    // Refills from the server once the list is down to a page or less: with
                    // pageSize 30 and 30 rows, one follow leaves 29, so offset becomes 29 and the
                    // next 30 are asked for. This task is a local on the default executor, so the
                    // field-based cancels in onCreateView and onLastListItemDisplayed do not reach
                    // it.
                    if(suggestedUsers.size()<=pageSize){
                        nextOffset();
                        try {
                            bodyparams = createRequestParameters(AppPreferences.getPreference("pref_token"),pageSize, offset);
                            GetSuggestedUsersAsyncTask getSuggestedUsersAsyncTask=new GetSuggestedUsersAsyncTask();
                            getSuggestedUsersAsyncTask.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if(result.getStatus().equals("FAILURE")){
                    // A rejected token ends the session through the inherited logout().
                    if(result!=null && result.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")){
                        Utils.showShortLengthToast(getActivity(),"Your session expired!");
                        logout();
                    }
                }

            } catch (Exception e) {

            }
            // A failed follow puts the row's state back as it was before the tap.
            if (result == null || !"SUCCESS".equals(result.getStatus())) {
                userToRemove.toggleFollower();
                adapter.notifyDataSetChanged();
            }
            isFolAsynRunning=false;
            super.onPostExecute(result);
        }
    }

    /**
     * Opens the profile of the tapped row, passing its uid and its "s" image; the lanrera account
     * never opens a profile. The tag is read through toString, so any tag whose text is the row
     * index works.
     */
    private View.OnClickListener userInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.valueOf(v.getTag().toString());
            SuggestedUser suggestedUser = suggestedUsers.get(index);
            if (!suggestedUser.getUsername().toLowerCase().contentEquals("lanrera")) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra(getString(R.string.args_user_uid), suggestedUser.getUid());
                intent.putExtra("image", suggestedUser.getUserImages("s"));
                startActivity(intent);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_suggested_users, container, false);
        initialize(v);
        // Page size for every list request from here on, including the refill after a follow.
        pageSize=30;
        try {
            // Cancels an earlier fetch so its response cannot append rows built for an old
            // request.
            if (getSuggestedUsersAsyncTask != null) {
                getSuggestedUsersAsyncTask.cancel(true);
                queryAsyncOnprogress = false;
            }
            if (!queryAsyncOnprogress) {
                queryAsyncOnprogress = true;
                bodyparams = createRequestParameters(AppPreferences.getPreference("pref_token"),pageSize, offset);
                jsonPost = JsonPostFactory.getJsonPost();
                jsonPostBool = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonPostBool = false;
        }
        // Fetches only when online and nothing is held yet; when the view is rebuilt and the
        // fragment still has its rows, the same list is shown again without a request.
        if(AppPreferences.getIntPreference("network_status") != NetworkUtil.TYPE_NOT_CONNECTED && suggestedUsers.isEmpty()){
            offset=0;
            if(getSuggestedUsersAsyncTask!=null)
                getSuggestedUsersAsyncTask.cancel(true);

            getSuggestedUsersAsyncTask=new GetSuggestedUsersAsyncTask();
            getSuggestedUsersAsyncTask.execute();
        }

        return v;
    }

    @Override
    public void update() {

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onLastListItemDisplayed(int totalItemCount, int firstVisibleItem) {
        // With 30 rows held, offset becomes 30, so the next request asks for 30 users starting at
        // index 30.
        nextOffset();
        try {
            // Only one scroll fetch runs at a time: a running one is cancelled and replaced, and
            // its response never arrives.
            if (getSuggestedUsersAsyncTask != null) {
                getSuggestedUsersAsyncTask.cancel(true);
                queryAsyncOnprogress = false;
            }

            if (!queryAsyncOnprogress) {
                queryAsyncOnprogress = true;
                bodyparams = createRequestParameters(AppPreferences.getPreference("pref_token"),pageSize,offset);
                getSuggestedUsersAsyncTask= new GetSuggestedUsersAsyncTask();
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                    getSuggestedUsersAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                getSuggestedUsersAsyncTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onLastListItemDisplayed(totalItemCount, firstVisibleItem);
    }
    @Override
    protected void nextOffset() {
        // Derived from the list size rather than added to, so removed rows and short pages never
        // leave a gap: 29 rows held give offset 29.
        offset = suggestedUsers.size();
    }

    /**
     * Initialize the view objects.
     * @param v View object
     */
    private void initialize(View v) {
        suggestedUsersListView = (ListView)v.findViewById(R.id.suggestedUsersListView);
        CustomTextView headerText = (CustomTextView) v.findViewById(R.id.backToolbarText);
        ImageButton backButton=(ImageButton)v.findViewById(R.id.backButton);
        ImageView icon=(ImageView)v.findViewById(R.id.toolbarIcon);
        progressWheel=(ProgressWheel)v.findViewById(R.id.progressSuggested) ;
        icon.setImageDrawable(null);
        headerText.setText("Suggested People");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        suggestedUsersListView.setAdapter(adapter);
        suggestedUsersListView.setOnScrollListener(this);
    }

    /**
     *
     * @param token User token
     * @param max Maximum size of user list
     * @param offset Offset of the first user to fetch
     * @return Request parameters in JSON format
     */
    private String createRequestParameters(String token, int max, int offset) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        // token must not be null, because it is trimmed. Latitude and longitude are sent as the
        // stored search-location strings.
        params.put("token", token.trim());
        // max and offset are sent as decimal strings, e.g. "30" and "60" for the third page.
        params.put("max", Integer.toString(max));
        params.put("latitude", AppPreferences.getPreference("search_location_lat"));
        params.put("longitude", AppPreferences.getPreference("search_location_lng"));

        params.put("offset", Integer.toString(offset));

        return Utils.getJsonBodyParams(params);
    }
    /**
     * Get Suggested User list in Async Mode
     */
    private class GetSuggestedUsersAsyncTask extends AsyncTask<String, Void, SuggestedUsersDTO> {
        @Override
        protected void onPreExecute() {
            wsAsyncProgress = true;
            queryAsyncOnprogress = true;
            // The spinner shows only for the first load; later pages load behind the rows already
            // shown.
            if(suggestedUsers.size()<1){
                progressWheel.setVisibility(View.VISIBLE);
            }

            super.onPreExecute();
        }

        @Override
        protected SuggestedUsersDTO doInBackground(String... params) {
            SuggestedUsersDTO suggestedUserDTO = null;
            if (jsonPostBool) {
                try {
                    // A task cancelled before this point returns null without posting.
                    if (!isCancelled()) {
                        String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,getString(R.string.get_suggested_user_url));
                        String strResponse = jsonPost.postData(url, bodyparams);
                        suggestedUserDTO = POJOToJSON.fromJson(strResponse, SuggestedUsersDTO.class);
                    }
                } catch (Exception e) {
                    Log.d("Exception Caught", e.getMessage() + "");
                    suggestedUserDTO = null;
                }
            }
            return suggestedUserDTO;
        }
        @Override
        protected void onPostExecute(SuggestedUsersDTO response) {
            queryAsyncOnprogress = false;
            progressWheel.setVisibility(View.GONE);
            if (response != null) {
                try {
                    if (response.getStatus().equalsIgnoreCase("SUCCESS") )   {
                        // An empty or missing page adds nothing, so offset stays the same and the
                        // next time the last row shows, the same offset is requested again.
                        if(response.getObject()!=null && response.getObject().size()>0){
                            suggestedUsers.addAll(response.getObject());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else if (response.getStatus().equalsIgnoreCase("FAILURE")) {
                        // Only a toast here; unlike the follow task, a rejected token does not log
                        // out from this path.
                        if(response.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")){
                            Utils.showShortLengthToast(getActivity(),"Your session expired!");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            wsAsyncProgress=false;
            super.onPostExecute(response);
        }
    }
}
