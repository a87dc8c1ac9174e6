/*
 * Fetches a user's badges from the server on a background AsyncTask and shows them in a staggered
 * grid through BadgesAdapter, wrapped in a swing-in animation adapter. onCreate builds both
 * backing lists and the adapter, and onCreateView reads the user id, builds the grid and its error
 * view, then starts the request. onPostExecute fills postList and copies the entries at indices 0
 * to 5 into beginningList before refreshing the adapter, which works on these same lists. Tapping
 * an item opens a likes fragment for tag 5, or BadgesActivity with that badge's details.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.etsy.android.grid.StaggeredGridView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.lanrera.app.R;
import com.lanrera.app.activity.BadgesActivity;
import com.lanrera.app.adapter.BadgesAdapter;
import com.lanrera.app.dto.ProfileBadgesDTO;
import com.lanrera.app.model.BadgeDetails;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class BadgesFragment extends ParentFragment {

    private CustomTextView errorText;
    private Long uId;
    /**
     * Every badge fetched so far; item tags index into this list in callBadgesDetailsScreen.
     */
    private ArrayList<BadgeDetails> postList;
    /**
     * Entries at indices 0 to 5 of postList, rebuilt in onPostExecute; the adapter receives both
     * lists.
     */
    private ArrayList<BadgeDetails> beginningList;
    private BadgesAsyncTask badgesAsyncTask;
    private StaggeredGridView gridView;
    private View errorView;
    private BadgesAdapter dishFragmentAdapter;

    public static BadgesFragment newInstance(Long uId) {
        BadgesFragment myFragment = new BadgesFragment();

        Bundle args = new Bundle();
        args.putLong("userId", uId);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postList = new ArrayList<>();
        beginningList = new ArrayList<>();

        // viewPostClickListener is a field initializer, so it is already assigned when the adapter
        // is built here, before any view exists.
        dishFragmentAdapter = new BadgesAdapter(getActivity(), R.layout.profile_grid_item, postList, viewPostClickListener, beginningList);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_badges, container, false);
        // uId must be read before callBadgesAPI, because the request sends it; if it stays null,
        // String.valueOf sends the text "null".
        if (getArguments() != null)
            uId = getArguments().getLong("userId");

        initViews(v);
        callBadgesAPI();
        return v;
    }

    View.OnClickListener viewPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callBadgesDetailsScreen(v);
        }
    };


    /**
     * Sends the stored token and the user id; cancelling a pending task first means the older
     * task's onPostExecute does not run, so only the newest result reaches the lists.
     */
    private void callBadgesAPI() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppPreferences.getPreference("pref_token"));
        params.put("uid", String.valueOf(uId));

        if (badgesAsyncTask != null) {
            badgesAsyncTask.cancel(true);
        }
        badgesAsyncTask = new BadgesAsyncTask();
        // From HONEYCOMB on, execute() runs AsyncTasks one at a time on a single thread, so the
        // thread pool lets this request run beside other tasks.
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
            // Any failure while building, posting or parsing is printed and leaves null, which
            // onPostExecute treats as nothing to show.
            ProfileBadgesDTO profileBadgesDTO = null;
            try {
                String jsonBodyParams = Utils.getJsonBodyParams(params[0]);
                // getString reads a resource, so the fragment must still be attached when this
                // runs.
                String homeGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.profile_badge));

                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String jsonResponse = jsonPost.postData(homeGetListURL, jsonBodyParams);
                profileBadgesDTO = POJOToJSON.fromJson(jsonResponse, ProfileBadgesDTO.class);
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return profileBadgesDTO;
        }

        @Override
        protected void onPostExecute(ProfileBadgesDTO profileBadgesDTO) {
            try {
                // Only a non-null response with status SUCCESS, compared without case, changes the
                // lists; any other result leaves the grid as it was.
                if (profileBadgesDTO != null && profileBadgesDTO.getStatus().equalsIgnoreCase("SUCCESS")) {
                    if (profileBadgesDTO.getObject() != null) {
                        // currentOffset comes from ParentFragment. At 0 the fetched badges replace
                        // both lists; otherwise they are appended.
                        if (currentOffset == 0) {
                            postList.clear();
                            beginningList.clear();
                        }
                        postList.addAll(profileBadgesDTO.getObject());
                        if (postList.size() == 0)
                            errorText.setText("No badges yet.");


                        // Example: with 10 badges at offset 0, indices 0 to 5 give beginningList
                        // six items; with 3 badges all three are copied.
                        for (int i = 0; i < postList.size(); i++) {
                            if (i <= 5)
                                beginningList.add(postList.get(i));
                        }
                    } else {
                        errorText.setText("No badges yet");
                    }

                    // Runs for every SUCCESS response, including a null badge list, so the grid
                    // re-reads the lists in either case.
                    dishFragmentAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // A failure while updating the views is printed instead of propagating on the UI
                // thread.
                e.printStackTrace();
            }
            super.onPostExecute(profileBadgesDTO);
        }
    }

    private void initViews(View rootView) {
        gridView = (StaggeredGridView) rootView.findViewById(R.id.badgesGridView);
        RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.badgesRoot);
        // The animation adapter wraps BadgesAdapter and is given the grid whose items it animates
        // in.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(dishFragmentAdapter);
        swingBottomInAnimationAdapter.setAbsListView(gridView);
        assert swingBottomInAnimationAdapter.getViewAnimator() != null;

        // rootLayout is passed only so the inflated view gets RelativeLayout.LayoutParams; with
        // attachToRoot false the view is added to the grid's parent by hand below.
        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_screen, rootLayout, false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) errorView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorText = (CustomTextView) errorView.findViewById(R.id.userMessage);
        ((ViewGroup) gridView.getParent()).addView(errorView);
        //~code for error view end here


        gridView.setAdapter(swingBottomInAnimationAdapter);
        // The grid shows errorView whenever the adapter has no items, so the "No badges yet" text
        // is visible only while the grid is empty.
        gridView.setEmptyView(errorView);
        gridView.setAdapter(swingBottomInAnimationAdapter);

    }

    private void callBadgesDetailsScreen(View v) {
        // The tag holds the item's position as text, parsed back here to index postList.
        int position = Integer.valueOf(v.getTag().toString());
        // Position 5 swaps ViewProfilePostsLikesFragment into profileRootLayout on the back stack,
        // so Back returns here; every other position opens BadgesActivity with that badge's name,
        // image URL, reason and id.
        if (position == 5) {
            getActivity().getSupportFragmentManager().beginTransaction().
                    setCustomAnimations(R.anim.slide_in_up, R.anim.slide_down_back, R.anim.slide_down_back, R.anim.slide_up_back)
                    .replace(R.id.profileRootLayout, ViewProfilePostsLikesFragment.newInstance(2, uId, "abhinandan"))
                    .addToBackStack(null)
                    .commit();

        } else {
            Intent intent = new Intent(getActivity(), BadgesActivity.class);
            intent.putExtra("badgeName", postList.get(position).getBadgeName());
            intent.putExtra("badgeUrl", postList.get(position).getUrl());
            intent.putExtra("reason", postList.get(position).getReason());
            intent.putExtra("profileFlag",true);
            intent.putExtra("badgeId", postList.get(position).getId());
            startActivity(intent);
        }
    }
}
