/*
 * Builds a collection-creation screen with four horizontal dish rows: a fixed row of five added
 * dishes, a paged row of the user's posts, and two rows that share one adapter over the user's
 * loved dishes. onCreate reads the user id from the arguments and starts both server requests at
 * once. Each AsyncTask posts JSON in the background, parses a PostDTO and, on the main thread,
 * adds the result to the list its adapter wraps and notifies that adapter. Scrolling the posts row
 * near its end asks for the next page, and tapping a dish in any row toggles an overlay and that
 * dish's place in selectedDishes.
 */
package com.lanrera.app.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanrera.app.R;
import com.lanrera.app.adapter.RecommendationsWithPlaceAdapter;
import com.lanrera.app.adapter.RecyclerAdapter;
import com.lanrera.app.dto.PostDTO;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.model.ExplorePlacesDishListItem;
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

public class CreateCollectionFragment extends ParentLocationFragment {

    private ArrayList<ExplorePlacesDishListItem> addedDishes;
    private RecyclerView addedDishesView;
    private RecyclerAdapter mAdapter;
    private RecyclerView recommendedDishes;
    private RecyclerView favouritedDishes;
    /**
     * Backs the recommended (posts) row; pages from PostProfileAsyncTask are added here and
     * recommendationsAdapter is then notified.
     */
    private ArrayList<DishPlaces> dishPlaces;
    /**
     * Backs both the favourited and commented rows through the single favouritesAdapter, and is
     * filled by LoveProfileAsyncTask.
     */
    private ArrayList<DishPlaces> likesList;
    private long uId;
    private RecommendationsWithPlaceAdapter recommendationsAdapter;
    private RecommendationsWithPlaceAdapter favouritesAdapter;
    /**
     * Dishes the user has tapped to select, in tap order; it can hold the same dish twice when
     * that dish is selected in both rows that show likesList.
     */
    private ArrayList<DishPlaces> selectedDishes;

    private PostProfileAsyncTask postProfileAsyncTask;
    LoveProfileAsyncTask loveProfileAsyncTask;
    private int currentOffset = 0;
    /**
     * Offset sent with the loves request; nothing in this class changes it from 0, so that request
     * always asks for the first page.
     */
    private int offset = 0;
    private RecyclerView commentedDishes;
    /**
     * Scratch values for the near-end check in the recommended row's scroll listener.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;



    /**
     * The user id travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static CreateCollectionFragment newInstance(long uId) {
        CreateCollectionFragment fragment = new CreateCollectionFragment();
        Bundle args = new Bundle();
        args.putLong("uId", uId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments uId stays 0, and that 0 is sent as the uid of both requests.
        if (getArguments() != null) {
            uId = getArguments().getLong("uId");
        }

        // The lists must exist before the requests start, because onPostExecute adds to them and
        // the adapters built later wrap these same list objects.
        dishPlaces = new ArrayList<>();
        likesList = new ArrayList<>();
        selectedDishes =new ArrayList<>();

        // Both requests start here in onCreate, so they run while the view is still being built.
        getProfilePosts();
        callLikesAsyncTask();

        // The added row gets five fixed items with uids 1 to 5, each with a set image URL; nothing
        // else in this class adds to this list.
        addedDishes=new ArrayList<>();
        ExplorePlacesDishListItem e1=new ExplorePlacesDishListItem();
        ExplorePlacesDishListItem e2=new ExplorePlacesDishListItem();
        ExplorePlacesDishListItem e3=new ExplorePlacesDishListItem();
        ExplorePlacesDishListItem e4=new ExplorePlacesDishListItem();
        ExplorePlacesDishListItem e5=new ExplorePlacesDishListItem();

        e1.setUid(1L);
        e2.setUid(2L);
        e3.setUid(3L);
        e4.setUid(4L);
        e5.setUid(5L);

        e1.setDishURL("http://image.example/dish/l/1441724244052_186_DishImage.webp");
        e2.setDishURL("http://image.example/dish/l/1441724244052_388_DishImage.webp");
        e3.setDishURL("http://image.example/dish/l/1440159821782_127_DishImage.webp");
        e4.setDishURL("http://image.example/dish/l/1447184883161_115_DishImage.webp");
        e5.setDishURL("http://image.example/dish/l/1447184883161_77_DishImage.webp");

        addedDishes.add(e1);
        addedDishes.add(e2);
        addedDishes.add(e3);
        addedDishes.add(e4);
        addedDishes.add(e5);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.create_collections_layout, container, false);
        addedDishesView = (RecyclerView) v.findViewById(R.id.addedDishes);
        recommendedDishes = (RecyclerView) v.findViewById(R.id.recommendedDishes);
        favouritedDishes = (RecyclerView) v.findViewById(R.id.favouritedDishes);
        commentedDishes = (RecyclerView) v.findViewById(R.id.commentedDishes);

        // Each RecyclerView gets its own LayoutManager, since one LayoutManager cannot be attached
        // to two RecyclerViews at once.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager layoutManager4 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);


        addedDishesView.setLayoutManager(layoutManager);
        recommendedDishes.setLayoutManager(layoutManager2);
        favouritedDishes.setLayoutManager(layoutManager3);
        commentedDishes.setLayoutManager(layoutManager4);

        mAdapter = new RecyclerAdapter(addedDishes, getActivity());

        // These adapters keep references to dishPlaces and likesList, so notifyDataSetChanged
        // after a task changes those lists redraws the rows; both use recommendsClickListener.
        recommendationsAdapter = new RecommendationsWithPlaceAdapter(dishPlaces, recommendsClickListener, getActivity());
        favouritesAdapter = new RecommendationsWithPlaceAdapter(likesList, recommendsClickListener, getActivity());

        addedDishesView.setAdapter(mAdapter);


        recommendedDishes.setAdapter(recommendationsAdapter);


        favouritedDishes.setAdapter(favouritesAdapter);

        // The commented row reuses favouritesAdapter, so it shows the same likesList items as the
        // favourited row.
        commentedDishes.setAdapter(favouritesAdapter);


        // Paging is wired to the recommended row only; the other rows never request more.
        recommendedDishes.setOnScrollListener( new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // Only a positive dy is handled here; any other scroll event does nothing.
                if(dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager2.getChildCount();
                    totalItemCount = layoutManager2.getItemCount();
                    pastVisiblesItems = layoutManager2.findFirstVisibleItemPosition();

                    Utils.showShortLengthToast(getActivity(), "outside");

                    // Asks for more once the visible items reach within 10 of the end. Example: 20
                    // items, first visible at 6, 4 visible gives 10 >= 10, so the next page is
                    // requested; getProfilePosts ignores the call while a request is still
                    // running.
                    if ( (visibleItemCount + pastVisiblesItems) >= (totalItemCount -10 ))
                    {
                        Utils.showShortLengthToast(getActivity(), "called inside");

                        getProfilePosts();
                    }
                }
            }
        });

        return v;
    }



    /**
     * Does nothing when the stored network status is not connected or while a page request is
     * still running, and the offset is not advanced in those cases, so no page is skipped.
     */
    private void getProfilePosts() {

        if (AppPreferences.getIntPreference("network_status") != NetworkUtil.TYPE_NOT_CONNECTED
                && (postProfileAsyncTask == null || postProfileAsyncTask.getStatus() == AsyncTask.Status.FINISHED)) {
            // Request body: session token, user id, pageSize as max, and the current offset.
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("token", AppPreferences.getPreference("pref_token"));
            params1.put("uid", String.valueOf(uId));
            params1.put("max", String.valueOf(pageSize));
            params1.put("offset", String.valueOf(currentOffset));
            // Advanced by 20 when the request is sent, not by pageSize, so offsets run 0, 20, 40.
            currentOffset += 20;


            // A new task is created for every request because an AsyncTask instance can be
            // executed only once.
            postProfileAsyncTask = new PostProfileAsyncTask();
            // From Honeycomb on, the thread pool executor lets this request run alongside the
            // loves request instead of queuing behind it on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                postProfileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params1);
            } else {
                postProfileAsyncTask.execute(params1);
            }
        }
    }

    private void callLikesAsyncTask() {

        // Unlike getProfilePosts, this does not wait for a running task; it replaces it.
        if (AppPreferences.getIntPreference("network_status") != NetworkUtil.TYPE_NOT_CONNECTED) {
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("token", AppPreferences.getPreference("pref_token"));
            params1.put("uid", String.valueOf(uId));
            params1.put("max", String.valueOf(pageSize));
            params1.put("offset", String.valueOf(offset));

            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest
            // loves response reaches likesList.
            if (loveProfileAsyncTask != null)
                loveProfileAsyncTask.cancel(true);

            loveProfileAsyncTask = new LoveProfileAsyncTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loveProfileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params1);
            } else {
                loveProfileAsyncTask.execute(params1);
            }
        }
    }

    private class LoveProfileAsyncTask extends AsyncTask<HashMap<String,String>, Void, PostDTO> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (likesList.isEmpty()) {
            }
        }

        @Override
        protected PostDTO doInBackground(HashMap<String, String>... params) {
            try {
                // The map becomes a JSON body, is posted to the profile_love endpoint, and the
                // reply is parsed into a PostDTO; any exception is printed and yields null, which
                // onPostExecute ignores.
                String jsonRequest = Utils.getJsonBodyParams(params[0]);


                String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.profile_love));


                JsonPost jsonPost = JsonPostFactory.getJsonPost();

                String responseString = jsonPost.postData(url, jsonRequest);


                return POJOToJSON.fromJson(responseString, PostDTO.class);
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
        protected void onPostExecute(PostDTO result) {

            if (result != null) {

                try {
                    // Status is compared case-insensitively; a null status or other exception is
                    // caught below and leaves likesList unchanged.
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (result.getObject() != null) {

                            // offset is always 0 here, so each successful result replaces
                            // likesList instead of adding to it.
                            if (offset == 0) {
                                likesList.clear();
                            }
                            likesList.addAll(result.getObject());
                            // One notify redraws both rows that share this adapter.
                            favouritesAdapter.notifyDataSetChanged();

                        } else if (likesList.isEmpty()) {

                        }
                    } else {

                        if (likesList.isEmpty()) {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            super.onPostExecute(result);
        }
    }



    private class PostProfileAsyncTask extends AsyncTask<HashMap<String,String>, Void, PostDTO> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PostDTO doInBackground(HashMap<String, String>... params) {
            try {
                // Same build, post and parse steps as the loves task, against the profile_post
                // endpoint; any failure gives null.
                String jsonRequest = Utils.getJsonBodyParams(params[0]);


                String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.profile_post));


                JsonPost jsonPost = JsonPostFactory.getJsonPost();

                String responseString = jsonPost.postData(url, jsonRequest);


                return POJOToJSON.fromJson(responseString, PostDTO.class);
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
        protected void onPostExecute(PostDTO result) {
            try {
                // A null result or a non-success status leaves dishPlaces as it was.
                if (result != null && result.getStatus().equalsIgnoreCase("SUCCESS")) {
                    if (result.getObject() != null) {


                        // getProfilePosts advances currentOffset before this task runs, so it is
                        // at least 20 by this point and each page is appended to dishPlaces.
                        if (currentOffset == 0) {
                            dishPlaces.clear();
                        }
                        dishPlaces.addAll(result.getObject());



                        recommendationsAdapter.notifyDataSetChanged();

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }
    }


    /**
     * Shared by all three adapters. The clicked view's id is the index into the list of the row it
     * sits in: dishPlaces for the recommended row, likesList for the other two. Each click toggles
     * that item's clickedView overlay and its place in selectedDishes.
     */
    View.OnClickListener recommendsClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position = v.getId();
            // The clicked view's grandparent is compared with recommendedDishes; any other row
            // maps to likesList, which both remaining rows display.
            ArrayList<DishPlaces> rowList = ((View) v.getParent()).getParent() == recommendedDishes ? dishPlaces : likesList;

            RelativeLayout dishPicLayout=(RelativeLayout)v.findViewById(R.id.clickedView);
            // The overlay's visibility is the selection state: GONE means the dish is not
            // selected.
            if(dishPicLayout.getVisibility()==View.GONE) {
                dishPicLayout.setVisibility(View.VISIBLE);
                selectedDishes.add(rowList.get(position));
            }
            else{
                dishPicLayout.setVisibility(View.GONE);
                // List.remove(Object) drops only the first entry equal to this dish, so a dish
                // selected in two rows stays listed once after one deselect.
                selectedDishes.remove(rowList.get(position));

            }

        }
    };
}
