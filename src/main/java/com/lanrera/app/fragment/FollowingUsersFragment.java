/*
 * Shows the users a given user follows as a paged list. onCreateView wires the list, an error
 * empty view and a scroll listener that asks for the next page when the end is near; onViewCreated
 * reads the user id and starts the first load when online. createParams packs token, offset, page
 * size and user id into a map and runs a background task that posts it as JSON and parses a
 * FollowingUserDTO. The scroll listener and the task callbacks share offset, asyncOnProgress and
 * noMoreFollowers, which decide whether another page is requested. onResume reloads from offset 0
 * when the FollowingChanged preference is set and true.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.ProfileActivity;
import com.lanrera.app.adapter.FollowingAdapter;
import com.lanrera.app.dto.FollowingUserDTO;
import com.lanrera.app.model.FollowingUser;
import com.lanrera.app.model.UserImage;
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
 * Lists the users the given user follows, fetched by offset. A scroll listener starts loading the
 * next page before the end is reached. State here belongs to each instance.
 */
public class FollowingUsersFragment extends ParentFragment {

    private final String TAG = "FollowingUsersListFragment";
    private List<FollowingUser> followingUserList;
    private FollowingAdapter mAdapter;
    private ListView usersListView;
    private ProgressWheel progressWheel;
    private String currentUserId;

    private CustomTextView errorText;
    /**
     * Start index of the next request. 0 means the first page and clears the list, a positive
     * value is the count already loaded, and -20 marks an empty result so scrolling stops asking.
     */
    private int offset=0;
    /**
     * asyncOnProgress is true from onPreExecute until onPostExecute, so scrolling starts only one
     * load at a time; noMoreFollowers turns true once a page comes back empty and then stays true.
     */
    private boolean asyncOnProgress =false, noMoreFollowers =false;


    /**
     * Stores the id under "userId", which onViewCreated reads back; a null uId fails when it is
     * unboxed to long by putLong.
     */
    public static FollowingUsersFragment newInstance(Long uId) {
        FollowingUsersFragment frag = new FollowingUsersFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("userId",uId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        followingUserList = new ArrayList<>();
        // userInfoClickListener is a field initializer, so it is ready before the adapter is built
        // here.
        mAdapter = new FollowingAdapter(getActivity(), followingUserList,userInfoClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_following_users, container, false);
        usersListView = (ListView) rootView.findViewById(R.id.followingUsersListView);
        progressWheel= (ProgressWheel) rootView.findViewById(R.id.progressUser);

        RelativeLayout rl= (RelativeLayout) rootView.findViewById(R.id.followingUsersRoot);
        // Inflated against the root only for its layout params, then added to the list's parent so
        // it can serve as the list's empty view.
        View errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_screen, rl, false);
        errorText = (CustomTextView) errorView.findViewById(R.id.userMessage);
        ((ViewGroup)usersListView.getParent()).addView(errorView);

        usersListView.setAdapter(mAdapter);
        usersListView.setEmptyView(errorView);
        usersListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is within 10 of the end, e.g. first 5, visible
                // 10, total 25 gives 15 >= 15. onScroll repeats while the user scrolls, so
                // asyncOnProgress must already be true before the next call; AsyncTask runs
                // onPreExecute before execute returns.
                if( firstVisibleItem+visibleItemCount >= totalItemCount-10){
                    // An empty list never triggers paging, so the first page always comes from
                    // onViewCreated or onResume. The new offset is the number of users already
                    // held, e.g. 20 after one full page.
                    if(followingUserList.size() > 0 && !noMoreFollowers && !asyncOnProgress && offset >= 0) {
                        offset = followingUserList.size();
                        createParams();
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageSize = 20;
        usersListView.setVisibility(View.VISIBLE);
        // Needs arguments as set by newInstance; the id is kept as text for the uid parameter.
        currentUserId = String.valueOf(getArguments().getLong("userId"));
        // Offline, nothing is requested; online, the first load runs only when the list is empty.
        if(AppPreferences.getIntPreference("network_status") == NetworkUtil.TYPE_NOT_CONNECTED){
        } else if(followingUserList.isEmpty()) {
            offset = 0;
            createParams();
        }
    }

    @Override
    public void onResume() {
        // A reload needs both a stored key and a true value; it empties the list and fetches again
        // from offset 0.
        if (AppPreferences.prefContains("FollowingChanged") && AppPreferences.getBoolPreference("FollowingChanged")) {
            offset = 0;
            followingUserList.clear();
            mAdapter.notifyDataSetChanged();
            createParams();
        }
        super.onResume();
    }

    View.OnClickListener userInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the clicked view, which may sit inside a row, to that row's index in
            // followingUserList.
            final int index = usersListView.getPositionForView(v);
            FollowingUser followingUser = followingUserList.get(index);
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra(getString(R.string.args_user_uid), followingUser.getUid());
            // Takes the URL of the first image that has one and whose type name is PROFILE in any
            // letter case; with no such image, or no image list, the extra is null.
            String profileImage = null;
            if (followingUser.getUserImages() != null) {
                for (UserImage image : followingUser.getUserImages()) {
                    if ((image.getImageURL() != null) && (image.getUserImageType().getName().equalsIgnoreCase("PROFILE"))) {
                        profileImage = image.getImageURL();
                        break;
                    }
                }
            }
            intent.putExtra("image", profileImage);
            startActivity(intent);
        }
    };

    public void createParams(){
        // A first-page request empties the list at once, so old rows are not shown while it loads.
        if(offset ==0){
            followingUserList.clear();
            mAdapter.notifyDataSetChanged();
        }
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", AppPreferences.getPreference("pref_token"));
        hashMap.put("offset",String.valueOf(offset));
        hashMap.put("max", String.valueOf(pageSize));
        hashMap.put("uid", String.valueOf(currentUserId));
        FollowingUsersAsyncTask followingUsersAsyncTask = new FollowingUsersAsyncTask();
        followingUsersAsyncTask.execute(hashMap);
    }


    /**
     * Runs one request; its UI-thread callbacks update offset, asyncOnProgress and
     * noMoreFollowers, and these decide what the scroll listener does next.
     */
    class FollowingUsersAsyncTask extends AsyncTask<HashMap<String, String>, Void, FollowingUserDTO> {
        @Override
        protected FollowingUserDTO doInBackground(HashMap<String, String>... hashParams) {
            // Runs off the UI thread: builds the JSON body from the map, posts it to
            // user/getFollowings and maps the reply to a DTO.
            try {
                String jsonRequest = Utils.getJsonBodyParams(hashParams[0]);
                String resultURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, "user/getFollowings");
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String result = jsonPost.postData(resultURL, jsonRequest);
                return POJOToJSON.fromJson(result, FollowingUserDTO.class);
            }catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any network or parsing failure is only printed, and null is returned;
                // onPostExecute handles null as a network error.
                e.printStackTrace();
            }return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            asyncOnProgress = true;
            // The wheel shows only when nothing is loaded yet, and errorText is hidden while the
            // load runs.
            if (followingUserList.size() <= 0) {
                progressWheel.setVisibility(View.VISIBLE);
            }
            errorText.setVisibility(View.GONE);
            if (offset == 0) {
                followingUserList.clear();
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(FollowingUserDTO followingUserDTO) {
            asyncOnProgress = false;
            progressWheel.setVisibility(View.GONE);
            if (followingUserDTO != null) {
                if (followingUserDTO.getStatus().equalsIgnoreCase("SUCCESS")) {
                    // At offset 0 the list is cleared again before adding, so it holds only this
                    // page even if rows arrived after the request started.
                    if (offset == 0) {
                        followingUserList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                        followingUserList.addAll(followingUserDTO.getObject());
                        if (followingUserList.size() != 0) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // With nothing to show, offset becomes -20, which fails the offset >=
                            // 0 check in the scroll listener.
                            offset = -20;
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText("Not following anyone yet!");
                        }
                    // Any empty page ends paging for good, because noMoreFollowers is never set
                    // back to false.
                    if(followingUserDTO.getObject().size() == 0)
                        noMoreFollowers = true;
                } else if (followingUserDTO.getStatus().equalsIgnoreCase("Failure")) {
                    if (followingUserDTO.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")) {
                    }
                }
            } else {
                // After a null result the flag stays cleared, so the next scroll asks for the page
                // again.
                if (followingUserList.size() < 1) {
                    usersListView.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.network_error);
                }
            }
            // In either network state, an empty list ends with the list view hidden; exceptions
            // from this step are only printed.
            try {
                if(AppPreferences.getIntPreference("network_status") == NetworkUtil.TYPE_NOT_CONNECTED){
                    if(followingUserList.isEmpty()){
                        usersListView.setVisibility(View.GONE);
                    }
                }else{
                    if(followingUserList.isEmpty()){
                        usersListView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(followingUserDTO);
        }
    }
}
