/*
 * Shows a paged list of one user's followers and lets the viewer open a follower's profile or
 * toggle following them. onCreate reads the user id and builds the shared followers list and
 * adapter, and onCreateView wires the list with an error screen as its empty view. onResume starts
 * the first load, and each time the last row is shown a further page is requested at an offset
 * equal to the rows already loaded. FollwersAsyncTask appends each page, with
 * followerAsyncTaskCalled letting only one load run at a time. Row clicks are routed through
 * onClick by the row index stored in the view tag, and SetFollowUserAsyncTask flips that row's
 * follow state once the server reports success.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.activity.ProfileActivity;
import com.lanrera.app.adapter.FollowersAdapter;
import com.lanrera.app.dto.FolllowesDTO;
import com.lanrera.app.dto.FollowUserDTO;
import com.lanrera.app.dto.ResponseDTO;
import com.lanrera.app.model.FollowUserRequest;
import com.lanrera.app.model.Follower;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * A Follower list {@link Fragment} subclass.
 * Use the {@link FollowersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FollowersFragment extends ParentFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the user id that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    CustomTextView toolbarText;
    ImageView icon;
    private ArrayList<Follower> followers;
    /**
     * True from a page load's onPreExecute until its onPostExecute, so neither onResume nor
     * pagination starts a second load while one is running.
     */
    private boolean followerAsyncTaskCalled;
    private Long uId;

    private ProgressWheel progressWheel;
    /**
     * Request list for a follow change; it is cleared before each toggle so the posted user list
     * holds exactly one entry.
     */
    private List<FollowUserRequest> listOperation;
    private FollowersAdapter adapter;
    private ListView followFriendsListView;
    private CustomTextView errorText;
    private View errorView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FollowersFragment.
     */
    public static FollowersFragment newInstance(Long uId) {
        FollowersFragment fragment = new FollowersFragment();
        Bundle args = new Bundle();
        // uId must be non-null, because putLong takes a primitive long and unboxing null throws
        // NullPointerException.
        args.putLong(ARG_PARAM1, uId);
        fragment.setArguments(args);
        return fragment;
    }

    public FollowersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication analyticsApplication = new AnalyticsApplication();
        Tracker mTracker = analyticsApplication.getDefaultTracker(getActivity().getApplication());
        mTracker.setScreenName("FollowersFragment");
        long startTime = System.currentTimeMillis();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Pages")
                .setValue(System.currentTimeMillis() - startTime)
                .setAction("followers Page Loading")
                .setLabel("FollowersFragment")
                .build());
        // Without arguments uId stays null and is sent as the text "null".
        if (getArguments() != null) {
            uId = getArguments().getLong(ARG_PARAM1);
        }
        // The list and adapter are made once per fragment instance, so they outlive view
        // recreation; the adapter shares this list, so appending to it and calling
        // notifyDataSetChanged updates the rows, and it gets this fragment as the handler for row
        // clicks.
        followers = new ArrayList<Follower>();
        listOperation = new ArrayList<FollowUserRequest>();
        adapter = new FollowersAdapter(getActivity(), R.layout.followers_item_layout, followers, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_followers, container, false);

        followFriendsListView = (ListView)v.findViewById(R.id.followersListView);
        RelativeLayout followersRoot = (RelativeLayout) v.findViewById(R.id.followersRoot);

        // The error screen is inflated without being attached; adding it to the list's parent puts
        // it in the hierarchy so setEmptyView can show it whenever the adapter has no rows.
        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_screen, followersRoot, false);
        errorText = (CustomTextView)errorView.findViewById(R.id.userMessage);

        ViewGroup vg = (ViewGroup) followFriendsListView.getParent();
        vg.addView(errorView);
        followFriendsListView.setAdapter(adapter);

        followFriendsListView.setEmptyView(errorView);

        toolbarText=(CustomTextView)v.findViewById(R.id.backToolbarText);
        progressWheel=(ProgressWheel)v.findViewById(R.id.progressFollowers);
        icon=(ImageView)v.findViewById(R.id.toolbarIcon);
        ImageButton backButton=(ImageButton)v.findViewById(R.id.backButton);

        icon.setImageDrawable(null);
        toolbarText.setText("Followers");

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The fragment itself is the scroll listener, and its onLastListItemDisplayed override
        // requests the next page.
        followFriendsListView.setOnScrollListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded from offset 0 with pages of 10 only when nothing is loaded yet, so
        // coming back from ProfileActivity keeps the rows already fetched.
        if(followers.isEmpty()) {
            currentOffset = 0;
            pageSize = 10;
            followers.clear();
            if(!followerAsyncTaskCalled)
                callFollowerAsyncTask();
        }
    }

    private void callFollowerAsyncTask() {

        // When the stored network status says not connected, no request is made and the empty view
        // keeps whatever text it had.
        if (AppPreferences.getIntPreference("network_status") != NetworkUtil.TYPE_NOT_CONNECTED) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", AppPreferences.getPreference("pref_token"));
            // Request map: session token, user id, and offset and max for paging; for example the
            // first call sends offset 0, max 10.
            params.put(getString(R.string.param_uid), String.valueOf(uId));
            params.put("offset", String.valueOf(currentOffset));
            params.put("max", String.valueOf(pageSize));
            new FollwersAsyncTask().execute(params);

        }
    }

    @Override
    protected void onLastListItemDisplayed(int currentOffset, int rowsCount) {
        Log.w("List Pagination", "List Pagination");
        if(!followerAsyncTaskCalled) {
            nextOffset();
            callFollowerAsyncTask();
        }
    }

    protected void nextOffset() {
        // Example: after two pages of 10, followers.size() is 20, so the next request asks for
        // offset 20, max 10.
        currentOffset = followers.size();
    }

    @Override
    public void onClick(View v) {

        // Each clickable row view is expected to carry its Integer position in followers as its
        // tag.
        switch(v.getId()) {

            case R.id.followFriendImage:
                Intent intent=new Intent(getActivity(),ProfileActivity.class);
                intent.putExtra(getString(R.string.args_user_uid), followers.get((Integer) v.getTag()).getUser().getUid());

                intent.putExtra("image", followers.get((Integer) v.getTag()).getUser().getUserImages("s"));
                startActivity(intent);
                break;

            case R.id.namePostsLayout:
                Intent in=new Intent(getActivity(),ProfileActivity.class);
                in.putExtra(getString(R.string.args_user_uid), followers.get((Integer)v.getTag()).getUser().getUid());
                in.putExtra("image", followers.get((Integer) v.getTag()).getUser().getUserImages("s"));
                startActivity(in);

                break;
            case R.id.followUnfollowButton:
                // The follow toggle needs only the index; the row is updated later by
                // SetFollowUserAsyncTask.
                callSetFollowUserAsyncTask((Integer) v.getTag());
                break;
        }
    }

    private void callSetFollowUserAsyncTask(int index) {

        listOperation.clear();

        FollowUserRequest userRequest = new FollowUserRequest();
        String name = followers.get(index).getUser().getUsername();

        userRequest.setUserId(followers.get(index).getUser().getUid());
        // The requested value is the inverse of the current state: a follower already followed is
        // sent false, which unfollows.
        userRequest.setFollowingValue(!followers.get(index).isFollowingStatus());
        listOperation.add(userRequest);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", AppPreferences.getPreference("pref_token"));
        params.put(getString(R.string.param_user_list), listOperation);

        try {
            // If the JSON body cannot be built, the failure is logged and no request is sent, so
            // the row keeps its state.
            new SetFollowUserAsyncTask(index).execute(Utils.getJsonBodyParams1(params));
        } catch (Exception e1) {
            Log.i("Request", "Parameter exception");
            e1.printStackTrace();
        }
    }

    private class SetFollowUserAsyncTask extends AsyncTask<String, Void, ResponseDTO> {

        /**
         * Row position captured at click time, used after the request to pick the message and flip
         * the state.
         */
        int index;

        public SetFollowUserAsyncTask(int index) {
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseDTO doInBackground(String... params) {
            FollowUserDTO setFollowresponseDTO = null;
            try {
                String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.follow_user));

                JsonPost jp = JsonPostFactory.getJsonPost();

                String data = jp.postData(url, params[0]);

                // A FollowUserDTO is returned as the task's ResponseDTO result; any failure,
                // network or parsing, gives null, and onPostExecute then changes nothing.
                setFollowresponseDTO = POJOToJSON.fromJson(data, FollowUserDTO.class);
            } catch (Exception exception) {
                Log.e("Exception Caught", "" + exception.getMessage());
                exception.printStackTrace();
                setFollowresponseDTO = null;
            }
            return setFollowresponseDTO;
        }

        @Override
        protected void onPostExecute(ResponseDTO result) {
            super.onPostExecute(result);

            // The status check is case-sensitive, unlike the follower list's; any other result
            // shows no message and leaves the row as it was.
            if (result != null && result.getStatus().equals("SUCCESS")) {

                // Records for other screens that the follow state has changed.
                AppPreferences.setBoolPreference("exploreFollowingChanged", true);

                String msgTxt;
                // The message is chosen from the state before the flip below: a row that was
                // followed yields "Unfollowed successfully".
                if (followers.get(index).isFollowingStatus()) {
                    msgTxt = "Unfollowed successfully";
                }
                else {
                    msgTxt = "Followed successfully";
                }
                Utils.showShortLengthToast(getActivity(),msgTxt);

                if (followers.size() > index) {
                    followers.get(index).setFollowingStatus(!followers.get(index).isFollowingStatus());
                    adapter.notifyDataSetChanged();
                }

            }

        }
    }

    private class FollwersAsyncTask extends AsyncTask<HashMap<String, String>, Void, FolllowesDTO>{

        @Override
        protected FolllowesDTO doInBackground(HashMap<String, String>... params) {
            try{
                // The request map is turned into the JSON body posted to the follower list URL.
                String body = Utils.getJsonBodyParams(params[0]);
                // The body carries the session token, so it is not logged
                Log.w("Request", "Follower list request");
                String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.follower_list_url));
                JsonPost jp = JsonPostFactory.getJsonPost();
                String data = jp.postData(url, body);
                Log.d("response","data : "+data);

                // Any exception below is only printed and the task returns null, which
                // onPostExecute reports as a network error.
                return POJOToJSON.fromJson(data, FolllowesDTO.class);

            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set on the UI thread before the background work starts, so a scroll or resume
            // arriving meanwhile sees the load as running.
            followerAsyncTaskCalled = true;
            // The progress wheel shows only for the first page; later pages are appended without
            // it.
            if(followers.size()<1)
                progressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(FolllowesDTO result) {
            // Cleared before the result is handled, so even a failed load lets the next scroll or
            // resume try again.
            followerAsyncTaskCalled = false;
            progressWheel.setVisibility(View.GONE);
            if(result != null){
                if(result.getStatus().equalsIgnoreCase("SUCCESS")){
                    // An empty page adds nothing; the same offset is then requested again the next
                    // time the last row is shown.
                    if(result.getObject() != null && !result.getObject().isEmpty()){
                        followFriendsListView.setVisibility(View.VISIBLE);
                        followers.addAll(result.getObject());
                        adapter.notifyDataSetChanged();
                    }
                    // The text is set on the empty view, which is visible only while the list has
                    // no rows.
                    if(followers.size() < 1){
                        errorText.setText("No followers yet");
                    }
                }
                else if (result.getStatus().equalsIgnoreCase("FAILURE")&& result.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")) {
                    logout();
                }
            } else {
                // The empty view shows it while no follower is loaded.
                errorText.setText(R.string.network_error);
            }
            super.onPostExecute(result);
        }
    }

}
