/*
 * Lists one user's posts in a ListView under a blank header row, as the first page of the profile
 * pager. The user id comes from the arguments. Each load posts a token, uid, max and offset to the
 * profile_post endpoint on a background task. The result replaces the contents of postList, which
 * the adapter and the post viewer both read. A load starts in onCreateView, again in onResume when
 * a dish was flagged deleted on the viewer's own profile, and again when the last row is shown;
 * list scrolls and touches are forwarded to mScrollTabHolder.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.ProfileActivity;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.adapter.ProfileAdapter;
import com.lanrera.app.dto.PostDTO;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.NetworkUtil;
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

public class ViewAllPostsFragment extends ScrollTabHolderFragment {

    /**
     * Id of the profile owner; it is sent as uid in each request and compared with the logged-in
     * id in onResume.
     */
    private Long uId;
    /**
     * Backing list that the adapter received in onCreate and that the post viewer gets on click;
     * it is only cleared and refilled in place, so both keep seeing the current data.
     */
    private ArrayList<DishPlaces> postList;
    private ProgressWheel progressUser;
    private CustomTextView errorMessage;
    private ProfileAdapter dishFragmentAdapter;
    private ListView gridView;
    /**
     * Most recently started load; it is cancelled before a new one starts, so a cancelled task's
     * onPostExecute never runs and a stale response cannot overwrite a newer one.
     */
    private PostProfileAsyncTask postProfileAsyncTask;

    /**
     * The uid goes into the arguments bundle so it survives re-creation of the fragment; onCreate
     * reads it back.
     */
    public static ViewAllPostsFragment newInstance(Long uid) {
        ViewAllPostsFragment fragment = new ViewAllPostsFragment();
        Bundle args = new Bundle();
        args.putLong("uId", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited pageSize becomes the max parameter of every request.
        pageSize = 2000;
        postList = new ArrayList<DishPlaces>();
        // postList is passed for both list parameters of the adapter.
        dishFragmentAdapter = new ProfileAdapter(getActivity(),
                R.layout.profile_grid_list_item, postList,
                viewPostClickListener, postList);
        // Without arguments uId stays null, and getProfilePosts then sends the string "null" as
        // uid.
        if (getArguments() != null) {
            uId = getArguments().getLong("uId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_list_layout, container, false);
        gridView = (ListView) v.findViewById(R.id.followingUsersListView);
        progressUser = (ProgressWheel) v.findViewById(R.id.progressUser);
        errorMessage = (CustomTextView) v.findViewById(R.id.errorMessage);
        // The white placeholder is row 0 of the list, so posts start at position 1, which
        // adjustScroll relies on.
        View placeHolderView = inflater.inflate(R.layout.header_placeholder, gridView, false);
        placeHolderView.setBackgroundColor(Color.WHITE);
        gridView.addHeaderView(placeHolderView);
        // The load starts before onActivityCreated attaches the adapter; results go into postList,
        // so they show once the adapter is set.
        getProfilePosts();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when this page shows the logged-in user's own posts and the dishDeleted
        // preference is true, e.g. login_uid "42" with uId 42; the list is emptied and redrawn
        // first so no stale rows show while the new load runs.
        if (AppPreferences.prefContains("login_uid") && uId == Long.parseLong(AppPreferences.getPreference("login_uid")) &&
                AppPreferences.prefContains("dishDeleted") && AppPreferences.getBoolPreference("dishDeleted")) {
            postList.clear();
            dishFragmentAdapter.notifyDataSetChanged();
            getProfilePosts();
        }
    }

    /**
     * A plain tap opens the post with the scroll-down extra set to false.
     */
    View.OnClickListener viewPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callViewPostFragment(v,false);
        }
    };

    /**
     * The clicked view's id is used as the position in postList, so this relies on the adapter
     * giving each row view its position as id.
     */
    private void callViewPostFragment(View v, boolean isComment) {
        int index = v.getId();
        DishPlaces dishPlaces = postList.get(index);
        Intent intent = new Intent(getActivity(), ViewPostActivity.class);
        // The whole list is published through SharedDishPlacesList, not the intent; the index
        // extra points into that list.
        SharedDishPlacesList.setDishPlaces(postList);
        intent.putExtra("index", index);
        intent.putExtra(getActivity().getString(R.string.args_dish_place_uid), dishPlaces.getUid());
        intent.putExtra(getActivity().getString(R.string.args_scroll_down), isComment);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView.setAdapter(dishFragmentAdapter);
        gridView.setOnScrollListener(new OnScroll());
        // Each touch sends the holder a scroll with all values zero; returning false leaves the
        // touch to the ListView's own handling.
        if (ProfileActivity.NEEDS_PROXY) {
            gridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mScrollTabHolder != null)
                        mScrollTabHolder.onScroll(gridView, 0, 0, 0, 0);
                    return false;
                }
            });
        }
    }

    @Override
    protected void onLastListItemDisplayed(AbsListView view,int total, int index) {
        super.onLastListItemDisplayed(total, index);
        // nextOffset is passed the number of posts now held, e.g. 2000 after a full first page,
        // before the next request is sent.
        nextOffset(postList.size());
        getProfilePosts();
    }

    private void getProfilePosts() {
        // Does nothing while the stored network_status says not connected; the progress wheel and
        // message are left as they are.
        if (AppPreferences.getIntPreference("network_status") != NetworkUtil.TYPE_NOT_CONNECTED) {
            HashMap<String, String> params1 = new HashMap<String, String>();
            params1.put("token", AppPreferences.getPreference("pref_token"));
            params1.put("uid", String.valueOf(uId));
            params1.put("max", String.valueOf(pageSize));
            params1.put("offset", String.valueOf(currentOffset));
            if (postProfileAsyncTask != null) postProfileAsyncTask.cancel(true);
            postProfileAsyncTask = new PostProfileAsyncTask();
            // On Honeycomb and later the thread pool lets this run alongside other AsyncTasks
            // instead of queuing behind them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                postProfileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params1);
            } else {
                postProfileAsyncTask.execute(params1);
            }
        }
    }

    private class PostProfileAsyncTask extends AsyncTask<HashMap<String, String>, Void, PostDTO> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressUser.setVisibility(View.VISIBLE);
            errorMessage.setText("Finding dishes");
            errorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        protected PostDTO doInBackground(HashMap<String, String>... params) {
            PostDTO response      = null;
            String request = null;
            String UrlTag =  null;
            JsonPost  jsonPost;
            try {
                request = Utils.getJsonBodyParams(params[0]);
                UrlTag = getString(R.string.profile_post);
                String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, UrlTag);
                jsonPost = JsonPostFactory.getJsonPost();
                String jsonResponse = jsonPost.postData(url, request);
                response = POJOToJSON.fromJson(jsonResponse,
                        PostDTO.class);
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(PostDTO result) {
            try {
                if (result != null) {
                    progressUser.setVisibility(View.INVISIBLE);
                    errorMessage.setVisibility(View.INVISIBLE);
                    // Status is compared ignoring case; a null status throws, is printed by the
                    // outer catch, and leaves both views hidden.
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (result.getObject() != null) {
                            // Contents are replaced, not appended, and tab 0's count comes from
                            // the new size, e.g. 12 posts give DISHES with 12.
                            postList.clear();
                            postList.addAll(result.getObject());
                            ProfileActivity.changePagerTabTitle(0,"DISHES",postList.size());
                            if (result.getObject().size() == 0) {
                                errorMessage.setVisibility(View.VISIBLE);
                                errorMessage.setText("No dishes found");
                                ProfileActivity.changePagerTabTitle(0,"DISHES", 0);
                            }
                        }
                        // Runs for every SUCCESS, also when the object list is null and postList
                        // keeps its old contents.
                        dishFragmentAdapter.notifyDataSetChanged();
                    } else {
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText("Oops! Something went wrong");
                    }
                } else {
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText("Oops! Something went wrong");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }


    private void initViews(View v){

    }

    /**
     * Row 1 is the first post. A non-zero scrollHeight, e.g. 120, always puts it 120 pixels from
     * the list top; a zero one does so only while the placeholder row 0 is still first visible.
     */
    @Override
    public void adjustScroll(int scrollHeight) {
        // Already scrolled past the header placeholder: keep the current position
        if (scrollHeight != 0 || gridView.getFirstVisiblePosition() < 1) {
            gridView.setSelectionFromTop(1, scrollHeight);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    /**
     * Forwards every scroll of the list to mScrollTabHolder with page position 0; scroll state
     * changes are ignored.
     */
    public class OnScroll implements AbsListView.OnScrollListener {

        public OnScroll() {
            super();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (mScrollTabHolder != null)
                mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);
        }
    }
}
