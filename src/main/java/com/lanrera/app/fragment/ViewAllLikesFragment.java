/*
 * Shows the posts a profile user has liked in an animated staggered grid, with a distance to each
 * place. callLikesAsyncTask starts a background fetch from onCreateView and again when the last
 * item is displayed, cancelling any earlier fetch. The response goes into likesList, which the
 * wrapped adapter draws. After each response, every loaded item's distance is recomputed from the
 * current location before the adapter is notified; tapping an item opens ViewPostActivity for that
 * post's uid.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.etsy.android.grid.StaggeredGridView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.lanrera.app.R;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.adapter.ExploreScreenDishFragmentAdapter;
import com.lanrera.app.dto.PostDTO;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Fragment class for Likes sub section in user profile.
 *
 */

public class ViewAllLikesFragment extends ParentLocationFragment {

    /**
     * Draws likesList. It receives the explore location's coordinates once, in onCreate, while
     * distances set in onPostExecute come from getCurrentLocation.
     */
    private ExploreScreenDishFragmentAdapter dishFragmentAdapter;
    ArrayList<DishPlaces> likesList;
    StaggeredGridView likesGridView;
    private LoveProfileAsyncTask loveProfileAsyncTask;
    private int myLastVisiblePos;
    private Long uId;
    boolean profileFlag;
    View.OnClickListener viewPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callViewPostFragment(v, false);
        }
    };

    public static ViewAllLikesFragment newInstance(Long uId) {
        ViewAllLikesFragment fragment = new ViewAllLikesFragment();
        Bundle args = new Bundle();
        args.putLong("uId", uId);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        likesList = new ArrayList<>();
        // Utils.getExploreSetLocation() must return a location here, because its coordinates are
        // read immediately.
        dishFragmentAdapter = new ExploreScreenDishFragmentAdapter(getActivity(),
                R.layout.explore_screen_dish_grid_item, likesList, viewPostClickListener,
                Utils.getExploreSetLocation().getLatitude(),
                Utils.getExploreSetLocation().getLongitude());
        if (getArguments() != null) {
            uId = getArguments().getLong("uId");
        }
    }

    private void callViewPostFragment(View v, boolean scrollDown) {
        // The tapped view's tag must hold its position in likesList as text. A missing tag or a
        // non-numeric tag throws.
        final int index = Integer.valueOf(v.getTag().toString());
        DishPlaces dishPlaces = likesList.get(index);
        // Only the post's uid and the scroll flag are passed, with no list or index.
        Intent intent = new Intent(getActivity(), ViewPostActivity.class);
        intent.putExtra(getActivity().getString(R.string.args_dish_place_uid),
                dishPlaces.getUid());
        intent.putExtra(getActivity().getString(R.string.args_scroll_down), scrollDown);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_view_all_likes, container, false);
        initViews(v);
        callLikesAsyncTask();
        return v;
    }

    private void initViews(View v) {
        likesGridView = (StaggeredGridView) v.findViewById(R.id.allLikesGrid);

        // The grid is given the animation wrapper around dishFragmentAdapter, and items swing in
        // from the bottom after a 150 ms initial delay.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
                dishFragmentAdapter);
        swingBottomInAnimationAdapter.setAbsListView(likesGridView);

        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(150);
        likesGridView.setAdapter(swingBottomInAnimationAdapter);
        // The fragment acts as its own scroll listener, so its inherited scroll callbacks receive
        // this grid's events.
        likesGridView.setOnScrollListener(this);
    }

    @Override
    protected void onLastListItemDisplayed(AbsListView view, int first, int count) {
        super.onLastListItemDisplayed(first, count);
        // Just Increase the offset for pagination
        nextOffset(likesList.size());
        callLikesAsyncTask();
    }

    private void callLikesAsyncTask() {
        // When preferences mark the device as not connected, nothing is fetched. pageSize and
        // currentOffset are inherited, and this fragment never sets them itself.
        if (AppPreferences.getIntPreference("network_status") != NetworkUtil.TYPE_NOT_CONNECTED) {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("token", AppPreferences.getPreference("pref_token"));
            requestParams.put("uid", String.valueOf(uId));
            requestParams.put("max", String.valueOf(pageSize));
            requestParams.put("offset", String.valueOf(currentOffset));
            // Cancelling the previous task means only the latest response reaches onPostExecute.
            if (loveProfileAsyncTask != null) {
                loveProfileAsyncTask.cancel(true);
            }
            loveProfileAsyncTask = new LoveProfileAsyncTask();
            // From Honeycomb on, the thread pool lets this fetch run alongside other AsyncTasks
            // instead of waiting in the default serial queue.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loveProfileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams);
            } else {
                loveProfileAsyncTask.execute(requestParams);
            }
        }
    }

    private class LoveProfileAsyncTask extends AsyncTask<HashMap<String, String>, Void, PostDTO> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PostDTO doInBackground(HashMap<String, String>... params) {
            try {
                // Same request body and endpoint string as the favourites list. Any failure is
                // logged and returns null, which onPostExecute ignores.
                String json = Utils.getJsonBodyParams(params[0]);
                String homeGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.profile_love));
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
                // A null result, a status other than SUCCESS or a null object list leaves
                // likesList and the grid unchanged and shows no message.
                if (result != null) {
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (result.getObject() != null) {
                            // Offset 0 is a fresh load that replaces the list; a later page is
                            // appended.
                            if (currentOffset == 0) {
                                likesList.clear();
                            }
                            likesList.addAll(result.getObject());
                            // Loops over the whole list, earlier pages included, so every distance
                            // is recomputed on each response.
                            for (DishPlaces tempDishPlaces : likesList) {
                                // Items keep any earlier distance when there is no current
                                // location or their place lacks a latitude or longitude.
                                if (tempDishPlaces != null
                                        && getCurrentLocation() != null
                                        && tempDishPlaces.getPlace().getLatitude() != null
                                        && tempDishPlaces.getPlace().getLongitude() != null) {
                                    final double currentLatitude = getCurrentLocation()
                                            .getLatitude() + 0.0000000001;
                                    final double currentLongitude = getCurrentLocation()
                                            .getLongitude() + 0.0000000001;
                                    // The distance string is computed from the current location to
                                    // the item's place and stored on the item.
                                    String distance = Utils.computeDistanceAndBearingV1(
                                            currentLatitude,
                                            currentLongitude,
                                            tempDishPlaces.getPlace().getLatitude(),
                                            tempDishPlaces.getPlace().getLongitude(),
                                            getActivity());
                                    tempDishPlaces.setDistance(distance);
                                }
                            }
                            // The adapter is notified only after the distances are set, so rows
                            // draw with their new values.
                            dishFragmentAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }

}
