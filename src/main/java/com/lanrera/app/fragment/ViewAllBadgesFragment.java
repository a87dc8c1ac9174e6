/*
 * Shows every badge a user holds in an animated staggered grid and opens BadgesActivity for the
 * badge tapped. onCreate binds postList to an AllBadgesAdapter and reads the user id from the
 * arguments. onCreateView sets up the grid and starts BadgesAsyncTask, which posts token and uid
 * to the profile badge endpoint and parses the reply into a ProfileBadgesDTO. On a SUCCESS reply
 * the returned badges are added to postList, which is cleared first when the inherited
 * currentOffset is zero, and the adapter is refreshed.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.etsy.android.grid.StaggeredGridView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.lanrera.app.R;
import com.lanrera.app.activity.BadgesActivity;
import com.lanrera.app.adapter.AllBadgesAdapter;
import com.lanrera.app.dto.ProfileBadgesDTO;
import com.lanrera.app.model.BadgeDetails;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class ViewAllBadgesFragment extends ParentFragment {

    private StaggeredGridView gridView;
    private Long userId;
    private AllBadgesAdapter dishFragmentAdapter;
    private ArrayList<BadgeDetails> postList;
    private BadgesAsyncTask badgesAsyncTask;

    /**
     * userId must not be null, because putLong unboxes it to a primitive long.
     */
    public static ViewAllBadgesFragment newInstance(Long userId){
        ViewAllBadgesFragment viewAllBadgesFragment =new ViewAllBadgesFragment();
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        viewAllBadgesFragment.setArguments(args);
        return viewAllBadgesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        postList = new ArrayList<>();
        // The adapter holds postList itself, so filling that list and calling notifyDataSetChanged
        // later is enough to update the grid.
        dishFragmentAdapter = new AllBadgesAdapter(getActivity(), R.layout.map_grid_list_item,postList,viewPostClickListener);

        if(getArguments()!=null){
            userId = getArguments().getLong("userId");
        }


    }

    View.OnClickListener viewPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

                callBadgesActivity(v);
        }
    };

    private void callBadgesActivity(View v){
        // The tag holds the item's position as text; it indexes postList for every extra below.
        int position = Integer.valueOf(v.getTag().toString());
        Intent goToBadgesActivity = new Intent(getActivity(), BadgesActivity.class);
        goToBadgesActivity.putExtra("badgeName", postList.get(position).getBadgeName());
        goToBadgesActivity.putExtra("badgeUrl",postList.get(position).getUrl());
        goToBadgesActivity.putExtra("reason",postList.get(position).getReason());
        // Always true from this screen, marking the badge as opened from a profile.
        goToBadgesActivity.putExtra("profileFlag",true);
        goToBadgesActivity.putExtra("badgeId", postList.get(position).getId());
        startActivity(goToBadgesActivity);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_view_all_badges, container, false);
        initialize(v);
        callBadgesAPI();

        return v;
    }

    private void initialize(View v) {
        gridView = (StaggeredGridView) v.findViewById(R.id.allBadgesGrid);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(dishFragmentAdapter);
        swingBottomInAnimationAdapter.setAbsListView(gridView);

        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        // Waits 50 ms before the first item animates in.
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(50);
        gridView.setAdapter(swingBottomInAnimationAdapter);

    }
    /**
     * Sends only token and uid, with no paging values, so one reply holds the whole badge list.
     */
    private void callBadgesAPI(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", AppPreferences.getPreference("pref_token"));
        params.put("uid", String.valueOf(userId));


            // Cancelling with interrupt stops an earlier request from delivering its result to
            // onPostExecute.
            if (badgesAsyncTask != null) {
                badgesAsyncTask.cancel(true);
            }
            badgesAsyncTask = new BadgesAsyncTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                badgesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                badgesAsyncTask.execute(params);

    }

    private class BadgesAsyncTask extends AsyncTask<HashMap<String, String>, Void, ProfileBadgesDTO> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected ProfileBadgesDTO doInBackground(HashMap<String, String>... params) {
            try {
                String body = Utils.getJsonBodyParams(params[0]);

                String homeGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.profile_badge));

                JsonPost homeAsyncTask = JsonPostFactory.getJsonPost();

                String unifyingResponse = homeAsyncTask.postData(homeGetListURL, body);

                // Any exception in building, sending or parsing gives a null result, which
                // onPostExecute ignores.
                return POJOToJSON.fromJson( unifyingResponse, ProfileBadgesDTO.class );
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
        protected void onPostExecute(ProfileBadgesDTO result) {
            try {
                // A null status throws here and is caught below, leaving the list as it was.
                if (result != null && result.getStatus().equalsIgnoreCase("SUCCESS")) {
                    if(result.getObject()!=null){
                        if (currentOffset == 0) {
                            postList.clear();
                        }
                        postList.addAll(result.getObject());

                    }
                    // Runs on every SUCCESS reply, even when no object came back and the list is
                    // unchanged.
                    dishFragmentAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

}
