/*
 * Shows a profile user's favourite posts in a list under a scrolling tab header, loaded from the
 * server by a background task. Loading starts in onCreateView and runs again when the last item is
 * displayed. onResume reloads from offset zero when a preference flag reports a deleted or newly
 * favourited dish, but only on the signed-in user's own profile. Each fetch cancels the one before
 * it. The result goes into postList, the same list the adapter draws, and the adapter is then
 * notified; tapping a row hands the whole list to ViewPostActivity.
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

/**
 * Fragment class for favourites sub section in user profile.
 *
 */

public class ViewAllFavouritesFragment extends ScrollTabHolderFragment {
    /**
     * Built in onCreate around postList, so clearing or adding to postList changes what the list
     * shows once notifyDataSetChanged runs.
     */
    private ProfileAdapter dishFragmentAdapter;
    private ArrayList<DishPlaces> postList;
    private ProgressWheel progressUser;
    private CustomTextView errorMessage;
    /**
     * The most recent fetch, kept so that a new fetch can cancel it.
     */
    private PostProfileAsyncTask postProfileAsyncTask;
    private ListView gridView;
    /**
     * Id of the profile owner, read from the newInstance arguments, sent as the uid request
     * parameter and compared with the signed-in id in onResume.
     */
    private Long uId;

    // Opens the tapped post
    View.OnClickListener viewPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callViewPostFragment(v, false);
        }
    };

    /**
     * The id is stored under the key uId, which onCreate reads back, so the fragment gets it again
     * when the system recreates it from its arguments.
     */
    public static ViewAllFavouritesFragment newInstance(Long uId) {
        ViewAllFavouritesFragment fragment = new ViewAllFavouritesFragment();
        Bundle args = new Bundle();
        args.putLong("uId", uId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload only on the viewer's own profile, where a deletion or a new favourite can change
        // this list. Each flag is reset before the reload, so each change causes one reload. If
        // both flags are set, the second getProfilePosts cancels the task that the first one
        // started.
        if (AppPreferences.prefContains("login_uid")
                && uId == Long.parseLong(AppPreferences.getPreference("login_uid"))) {
            if (AppPreferences.prefContains("dishDeleted")
                    && AppPreferences.getBoolPreference("dishDeleted")) {
                AppPreferences.setBoolPreference("dishDeleted", false);
                // Clear current post list.
                postList.clear();
                // Notifying right after the clear stops the list from drawing rows that are gone
                // while the reload runs.
                dishFragmentAdapter.notifyDataSetChanged();
                // Going back to offset zero makes onPostExecute replace the list instead of
                // appending to it.
                resetOffset();
                getProfilePosts();
            }

            if (AppPreferences.prefContains("profileDishFavourited")
                    && AppPreferences.getBoolPreference("profileDishFavourited")) {
                AppPreferences.setBoolPreference("profileDishFavourited",
                        false);
                // Clear current post list.
                postList.clear();
                dishFragmentAdapter.notifyDataSetChanged();
                resetOffset();
                getProfilePosts();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set A Big Page Size..
        pageSize = 2000;
        postList = new ArrayList<>();
        dishFragmentAdapter = new ProfileAdapter(getActivity(), R.layout.profile_grid_list_item, postList,
                viewPostClickListener, postList);
        if (getArguments() != null) {
            uId = getArguments().getLong("uId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_list_layout, container, false);
        gridView = (ListView) v.findViewById(R.id.followingUsersListView);
        progressUser = (ProgressWheel) v.findViewById(R.id.progressUser);
        errorMessage = (CustomTextView) v.findViewById(R.id.errorMessage);
        // The placeholder header takes list position 0 and leaves blank space at the top. Real
        // items start at position 1, which adjustScroll depends on.
        View placeHolderView = inflater.inflate(R.layout.header_placeholder, gridView, false);
        placeHolderView.setBackgroundColor(Color.WHITE);
        gridView.addHeaderView(placeHolderView);

        // The fetch starts here because the task's onPreExecute runs at once on this thread and
        // touches progressUser and errorMessage, which are bound just above.
        getProfilePosts();
        return v;
    }

    private void callViewPostFragment(View v, boolean scrollDown) {
        // Depends on the tapped row's view id holding its position in postList; an id outside the
        // list throws IndexOutOfBoundsException.
        final int index = v.getId();
        DishPlaces dishPlaces = postList.get(index);

        Intent intent = new Intent(getActivity(), ViewPostActivity.class);
        // The whole list is shared along with the index, so ViewPostActivity can find the tapped
        // post within it.
        SharedDishPlacesList.setDishPlaces(postList);
        intent.putExtra("index", index);
        intent.putExtra(getActivity().getString(R.string.args_dish_place_uid), dishPlaces.getUid());
        intent.putExtra(getActivity().getString(R.string.args_scroll_down), scrollDown);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView.setAdapter(dishFragmentAdapter);
        gridView.setOnScrollListener(new OnScroll());
        // When NEEDS_PROXY is set, each touch also reports a scroll with zero counts for page 1.
        // Returning false lets the ListView still handle the touch itself.
        if (ProfileActivity.NEEDS_PROXY) {
            gridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mScrollTabHolder != null)
                        mScrollTabHolder.onScroll(gridView, 0, 0, 0, 1);
                    return false;
                }
            });
        }
    }

    /**
     * Left empty because list scrolls are passed on by the OnScroll listener below.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    /**
     * Forwards every list scroll to mScrollTabHolder with page position 1, the same index
     * onPostExecute uses for this tab's title.
     */
    public class OnScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (mScrollTabHolder != null)
                mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount, 1);
        }
    }

    @Override
    protected void onLastListItemDisplayed(AbsListView view, int first, int count) {
        // nextOffset receives the number of rows already loaded, and getProfilePosts then sends
        // the resulting currentOffset.
        super.onLastListItemDisplayed(first, count);
        // Just Increase the offset for pagination
        nextOffset(postList.size());
        getProfilePosts();
    }

    private void initViews(View v) {

    }

    private void getProfilePosts() {

        // When preferences mark the device as not connected, no request is made and the list and
        // messages stay as they are.
        if (AppPreferences.getIntPreference("network_status") != NetworkUtil.TYPE_NOT_CONNECTED) {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("token",
                    AppPreferences.getPreference("pref_token"));
            requestParams.put("uid",
                    String.valueOf(uId));
            requestParams.put("max", String.valueOf(pageSize));
            requestParams.put("offset", String.valueOf(currentOffset));
            // cancel(true) stops the older task, and AsyncTask skips onPostExecute for a cancelled
            // task, so an older response cannot overwrite a newer one.
            if (postProfileAsyncTask != null) {
                postProfileAsyncTask.cancel(true);
            }

            postProfileAsyncTask = new PostProfileAsyncTask();
            // From Honeycomb on, AsyncTask.execute runs tasks one at a time. The thread pool lets
            // this fetch run alongside the app's other tasks.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                postProfileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams);
            } else {
                postProfileAsyncTask.execute(requestParams);
            }
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // If scrollHeight is 0 and the list is already past the header, the position is kept.
        // Otherwise item 1, the first real row, is placed scrollHeight pixels from the top; for
        // example, 300 puts it 300 px down.
        if (scrollHeight == 0 && gridView.getFirstVisiblePosition() >= 1) {
            return;
        }
        gridView.setSelectionFromTop(1, scrollHeight);
    }

    private class PostProfileAsyncTask extends AsyncTask<HashMap<String, String>, Void, PostDTO> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the wheel and uses errorMessage as a loading label until onPostExecute hides
            // or replaces it.
            progressUser.setVisibility(View.VISIBLE);
            errorMessage.setText("Finding favourites");
            errorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        protected PostDTO doInBackground(HashMap<String, String>... params) {
            try {
                // Any failure, whether network or JSON parsing, is logged and becomes null, which
                // onPostExecute shows as the generic error.
                String json = Utils.getJsonBodyParams(params[0]);
                String homeGetListURL = HTTPJsonPost.getExactURL(
                        Constants.SERVER_BASE_URL,
                        getString(R.string.profile_love));
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String result = jsonPost.postData(homeGetListURL, json);
                return POJOToJSON.fromJson(result, PostDTO.class);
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

        // Results From Server
        @Override
        protected void onPostExecute(PostDTO result) {
            try {
                if (result != null) {

                    // Progress and message are hidden only when a response arrived. On a null
                    // result the wheel stays visible as onPreExecute left it.
                    progressUser.setVisibility(View.INVISIBLE);
                    errorMessage.setVisibility(View.INVISIBLE);
                    // A status other than SUCCESS leaves postList and the list view as they were
                    // and only shows the error. A null status throws here, and the catch below
                    // logs it.
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (result.getObject() != null) {
                            // Offset 0 is a fresh load; a later page is added to the favourites
                            // already shown.
                            if (currentOffset == 0) {
                                postList.clear();
                            }
                            postList.addAll(result.getObject());
                            gridView.setVisibility(View.VISIBLE);
                            // Tab 1's title shows the total now held in postList, not just this
                            // page's count.
                            ProfileActivity.changePagerTabTitle(1, "FAVOURITES", postList.size());
                            if (postList.isEmpty()) {
                                errorMessage.setVisibility(View.VISIBLE);
                                errorMessage.setText("No favourites found");
                            }
                        } else {
                            // A SUCCESS with no object list hides the list and sets the tab count
                            // to zero, but leaves postList itself unchanged.
                            errorMessage.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                            errorMessage.setText("No favourites found");
                            ProfileActivity.changePagerTabTitle(1, "FAVOURITES", 0);
                        }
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

}
