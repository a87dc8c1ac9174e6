/*
 * Reads the initial tab, user id and name from its arguments and titles the header from the
 * userNameProfile preference. It builds a pager whose three child pages all receive the same user
 * id. The follow state starts from the followFlag preference and lives in followFlag. A tap flips
 * it, callSetFollowUserAsyncTask serializes a one-entry user list with the session token, and
 * SetFollowUserAsyncTask posts it to the follow_user endpoint off the main thread. onPostExecute
 * undoes the flip on failure and, while the fragment is attached, updates the icon and shows a
 * toast; the JsonPost client is made once in onCreate and reused.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.lanrera.app.R;
import com.lanrera.app.activity.ProfileEditActivity;
import com.lanrera.app.dto.FollowUserDTO;
import com.lanrera.app.dto.ResponseDTO;
import com.lanrera.app.model.FollowUserRequest;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Profile screen with a back button, a toolbar icon and a pager of posts, favourites and badges.
 * The icon opens the editor on the viewer's own profile and toggles follow on anyone else's.
 */
public class ViewProfilePostsLikesFragment extends Fragment {

    /**
     * Pager tab shown first, taken from the arguments.
     */
    int index;
    /**
     * User whose profile is shown; it is passed to each page and sent as the follow target.
     */
    long uId;
    private String userName;
    Typeface tf;
    ImageView toolbarIcon;
    /**
     * False when JsonPostFactory threw in onCreate; doInBackground then skips the network call and
     * returns null, which onPostExecute treats as a failed request.
     */
    private boolean jsonPostBool;
    private JsonPost jsonPost;
    /**
     * Reused request list; it is cleared before each follow request, so it holds exactly one entry
     * when sent.
     */
    private ArrayList<FollowUserRequest> listOperation;
    /**
     * Follow state of the shown user as the icon presents it, seeded from the followFlag
     * preference.
     */
    private boolean followFlag;
    private SetFollowUserAsyncTask setFollowUserAsyncTask;

    /**
     * The arguments carry the initial tab, the user id and the name; onCreate reads them back
     * whenever the fragment is created or re-created.
     */
    public static ViewProfilePostsLikesFragment newInstance(int index, Long uId, String userName) {
        ViewProfilePostsLikesFragment f = new ViewProfilePostsLikesFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putLong("uId", uId);
        args.putString("userName", userName);

        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listOperation = new ArrayList<>();
        followFlag = AppPreferences.getBoolPreference("followFlag");
        try {
            jsonPost = JsonPostFactory.getJsonPost();
            jsonPostBool = true;
        } catch (Exception e) {
            jsonPostBool = false;
            e.printStackTrace();
        }
        // Loads the tab font from the app assets; onCreateView applies it in bold to the tab
        // strip.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "futuralt_light.ttf");
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            uId = getArguments().getLong("uId");
            userName = getArguments().getString("userName");
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_view_profile_posts_likes, container, false);
        toolbarIcon = (ImageView) v.findViewById(R.id.toolbarIcon);
        ImageButton backButton = (ImageButton) v.findViewById(R.id.backButton);
        CustomTextView headerText = (CustomTextView) v.findViewById(R.id.backToolbarText);
        headerText.setText(AppPreferences.getPreference("userNameProfile"));
        // The isMyProfile preference, not uId, decides between editing and following, and the
        // click handler reads it again at tap time.
        if (AppPreferences.getBoolPreference("isMyProfile")) {
            toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.profile_edit_icon));
        } else {
            if (followFlag) {
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.following_icon));
            } else {
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.follow_icon));
            }
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
         toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPreferences.getBoolPreference("isMyProfile")) {
                    Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                } else {
                    // followFlag is flipped before the request is sent. onPostExecute reads it to
                    // choose the toast and icon, and flips it back when the request fails.
                    followFlag = !followFlag;
                    callSetFollowUserAsyncTask(followFlag);

                }
            }
        });
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabsVIewDishes);
        tabs.setTypeface(tf, Typeface.BOLD);
        tabs.setIndicatorColor(getResources().getColor(R.color.theme_color));
        // Initialize the ViewPager and set an adapter
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        tabs.setIndicatorHeight(8);
        // Converts 14 dp to pixels with rounding, e.g. density 2.0 gives 14 * 2.0 + 0.5 = 28.5,
        // cast to 28; density 1.5 gives 21.5, cast to 21.
        tabs.setTextSize((int) (14 * dm.density + 0.5));

        ViewPager pager = (ViewPager) v.findViewById(R.id.pagerView);
        // The child fragment manager ties the pages to this fragment, so they are removed along
        // with it.
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        // index must be a valid tab: 0 posts, 1 favourites, 2 badges.
        pager.setCurrentItem(index);
        return v;
    }

    /**
     * As a state adapter it may destroy off-screen pages and call getItem again to rebuild them,
     * so each call creates a new page fragment.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        /** getCount is the length of TITLES, one per case of getItem. */
        private final String[] TITLES ={"Posts", "Favourites", "Badges"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 2 would leave this null; getCount keeps the pager from
            // asking for one.
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment =  ViewAllPostsFragment.newInstance(uId);
                    break;
                case 1:
                    fragment =  ViewAllLikesFragment.newInstance(uId);
                    break;
                case 2:
                    fragment = ViewAllBadgesFragment.newInstance(uId);
                    break;
            }
            return fragment;
        }

    }

    /**
     * The body is sent as one string parameter, with the user list under the key held in
     * param_user_list next to the token. An exception while building the body or starting the task
     * is logged, and no request is sent.
     */
    private void callSetFollowUserAsyncTask(boolean isFollow) {
        FollowUserRequest rq;
        listOperation.clear();
        rq = new FollowUserRequest();
        rq.setUserId(uId);
        rq.setFollowingValue(isFollow);
        listOperation.add(rq);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", AppPreferences.getPreference("pref_token"));
        params.put(getString(R.string.param_user_list), listOperation);
        try {
            setFollowUserAsyncTask = new SetFollowUserAsyncTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setFollowUserAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        Utils.getJsonBodyParams1(params));
            } else {
                setFollowUserAsyncTask.execute(Utils.getJsonBodyParams1(params));
            }
        } catch (Exception e) {
            Log.i("Request", "Parameter exception");
            e.printStackTrace();
        }
    }

    private class SetFollowUserAsyncTask extends AsyncTask<String, Void, ResponseDTO> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseDTO doInBackground(String... params) {

            FollowUserDTO response = null;
            if (jsonPostBool) {
                try {
                    String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,
                            getString(R.string.follow_user));
                    String jsonResponse = jsonPost.postData(url, params[0]);
                    response = POJOToJSON.fromJson(jsonResponse,
                            FollowUserDTO.class);
                } catch (Exception e) {
                    Log.e("Exception Caught", "" + e.getMessage());
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(ResponseDTO result) {
            super.onPostExecute(result);
            // A failed request leaves the follow state as it was, matching the icon still shown.
            if (result == null || !"SUCCESS".equals(result.getStatus())) {
                followFlag = !followFlag;
            }
            // Back was pressed while the request ran; the fragment has no activity or resources.
            if (!isAdded()) {
                return;
            }
            // On an exact, case-sensitive SUCCESS, followFlag holds the confirmed state and picks
            // the toast and icon, e.g. a flip from false to true gives Followed successfully and
            // the following icon.
            if (result != null) {
                if (result.getStatus().equals("SUCCESS")) {
                    if (followFlag) {
                        Utils.showShortLengthToast(getActivity(), "Followed successfully");
                        toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.following_icon));
                    } else {
                        Utils.showShortLengthToast(getActivity(), "Unfollowed successfully");
                        toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.follow_icon));
                    }
                }
            }
            // Reached after any failure has already reverted followFlag; a FAILURE whose message
            // matches TOKEN DOES NOT EXIST, ignoring case, also shows a session-expired toast.
            if (result != null && result.getStatus().equalsIgnoreCase("FAILURE")
                    && result.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")) {
                Utils.showShortLengthToast(getActivity(), "Your session expired!");
            }
        }
    }
}
