/*
 * Shows one user's profile: a header with name, avatar, counts and a follow or edit button above
 * three pageable tab lists. onCreate binds the views and calls show, which clears the header and
 * builds a pager adapter for the intent's uid; onResume then runs loadProfile, which posts the
 * token and uid and hands the reply to showProfile or showFailure. onNewIntent reuses the screen
 * for a different uid. The follow button toggles through FollowAsyncTask, which is guarded by
 * followRunning and updates the follower count locally. The static current lets tab fragments set
 * tab titles, and onScroll and onPageSelected keep the header in step with the list on screen.
 */
package com.lanrera.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.lanrera.app.R;
import com.lanrera.app.dto.FollowUserDTO;
import com.lanrera.app.dto.ProfileDTO;
import com.lanrera.app.dto.ResponseDTO;
import com.lanrera.app.fragment.BadgesFragment;
import com.lanrera.app.fragment.CollectionsFragment;
import com.lanrera.app.fragment.FollowersFragment;
import com.lanrera.app.fragment.FollowingFragment;
import com.lanrera.app.fragment.ScrollTabHolderFragment;
import com.lanrera.app.fragment.ViewAllFavouritesFragment;
import com.lanrera.app.fragment.ViewAllPostsFragment;
import com.lanrera.app.model.FollowUserRequest;
import com.lanrera.app.model.User;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.ScrollTabHolder;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;
import com.lanrera.app.widget.SignupDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user's profile (extra args_user_uid, optional avatar URL "image"): a header from dto.ProfileDTO
 * (counts, follow or edit) over the DISHES, FAVOURITES and COLLECTIONS tab lists. The header slides up
 * with the shown list until only its tabs remain (ScrollTabHolder); badges, followers and following
 * open over it in R.id.profileRootLayout.
 */
public class ProfileActivity extends AppCompatActivity implements ScrollTabHolder,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /** The header moves with setTranslationY (min SDK 16), so the lists need not report touches. */
    public static final boolean NEEDS_PROXY = false;
    /**
     * Base tab titles. titles holds the shown ones, which may carry counts, and show copies these
     * back into it.
     */
    private static final String[] TABS = {"DISHES", "FAVOURITES", "COLLECTIONS"};
    /** The profile on screen, whose tab titles changePagerTabTitle sets. */
    private static ProfileActivity current;

    /**
     * A copy, so changing a tab's title never alters TABS.
     */
    private final String[] titles = TABS.clone();
    private long uid;
    /**
     * followRunning is true while a follow request is in flight and makes further taps on the
     * follow button do nothing.
     */
    private boolean myProfile, following, followRunning;
    private ProfileDTO profile;
    private View header;
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private ProfilePagerAdapter adapter;
    private ImageView userImage;
    private CustomTextView toolbarText, nameText, handleText, postsText, followersText,
            followingText, lovesText, followButton;
    private ProfileAsyncTask profileAsyncTask;

    /** Sets the title of a tab to "TITLE (count)", e.g. "DISHES (3)". */
    public static void changePagerTabTitle(int tab, String title, int count) {
        // Does nothing when no profile is on screen. Example: (2, "COLLECTIONS", 0) sets the third
        // tab's title to "COLLECTIONS (0)".
        if (current != null) {
            current.titles[tab] = title + " (" + count + ")";
            current.tabs.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Also set in onResume, so the most recently shown profile is the one whose titles change.
        current = this;
        header = findViewById(R.id.profileHeader);
        pager = (ViewPager) findViewById(R.id.profilePager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.profileTabs);
        userImage = (ImageView) findViewById(R.id.profileImage);
        toolbarText = (CustomTextView) findViewById(R.id.profileToolbarText);
        nameText = (CustomTextView) findViewById(R.id.profileName);
        handleText = (CustomTextView) findViewById(R.id.profileHandle);
        postsText = (CustomTextView) findViewById(R.id.profilePostsCount);
        followersText = (CustomTextView) findViewById(R.id.profileFollowersCount);
        followingText = (CustomTextView) findViewById(R.id.profileFollowingCount);
        lovesText = (CustomTextView) findViewById(R.id.profileLovesCount);
        followButton = (CustomTextView) findViewById(R.id.profileFollowButton);
        for (View v : new View[]{findViewById(R.id.profileBackButton), findViewById(R.id.profileBadgesButton),
                postsText, followersText, followingText, lovesText, followButton}) {
            v.setOnClickListener(this);
        }
        // The tab titles use the asset font in bold.
        tabs.setTypeface(Typeface.createFromAsset(getAssets(), "futuralt_light.ttf"), Typeface.BOLD);
        tabs.setOnPageChangeListener(this);
        // TABS.length - 1 = 2 keeps both tabs beside the shown one alive, so all three tab
        // fragments survive swiping.
        pager.setOffscreenPageLimit(TABS.length - 1);
        // Only sets up the views; the onResume that follows onCreate makes the request.
        show(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A repeat of the same uid keeps everything as it is. A different uid pops any followers,
        // following or badges page first, then rebuilds the screen and loads the new user, since
        // show itself does not load.
        if (intent.getLongExtra(getString(R.string.args_user_uid), 0) != uid) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            show(intent);
            loadProfile();
        }
    }

    /** Puts the intent's user on screen: avatar and fresh tabs; loadProfile fills the header. */
    private void show(Intent intent) {
        // A missing extra gives uid 0.
        uid = intent.getLongExtra(getString(R.string.args_user_uid), 0);
        // True only when login was not skipped and the uid's text matches the stored login_uid,
        // e.g. uid 42 and "42".
        myProfile = !AppPreferences.getBoolPreference("skippedLogin")
                && String.valueOf(uid).equals(AppPreferences.getPreference("login_uid"));
        // profile stays null until a reply arrives. The follow button stays INVISIBLE, which keeps
        // its space but cannot be tapped, so follow and showCounts never run before profile is
        // set.
        profile = null;
        for (CustomTextView v : new CustomTextView[]{toolbarText, nameText, handleText, postsText,
                followersText, followingText, lovesText}) {
            v.setText("");
        }
        followButton.setVisibility(View.INVISIBLE);
        loadImage(intent.getStringExtra("image"));
        // Puts the base titles back, dropping counts left from the previous user.
        System.arraycopy(TABS, 0, titles, 0, TABS.length);
        // The header starts fully shown.
        header.setTranslationY(0);
        // A new adapter for every shown user; its item ids depend on the uid.
        adapter = new ProfilePagerAdapter(uid);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
        loadProfile();
    }

    @Override
    protected void onDestroy() {
        // current is cleared only if it still points here, so closing an older profile leaves a
        // newer one's reference in place.
        if (current == this) {
            current = null;
        }
        // A pending profile request is cancelled so its result is not delivered to a destroyed
        // screen.
        if (profileAsyncTask != null) {
            profileAsyncTask.cancel(true);
        }
        super.onDestroy();
    }

    private void loadImage(String url) {
        // The placeholder shows until the image loads, and dontAnimate turns off Glide's fade-in.
        Glide.with(this).load(url).placeholder(R.drawable.profile_placeholder).dontAnimate().into(userImage);
    }

    private void loadProfile() {
        // isMyProfile is written before the network check, so it is updated even when offline.
        AppPreferences.setBoolPreference("isMyProfile", myProfile);
        // Offline there is no request at all, and the header keeps whatever it showed before.
        if (AppPreferences.getIntPreference("network_status") == NetworkUtil.TYPE_NOT_CONNECTED) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", AppPreferences.getPreference("pref_token"));
        params.put(getString(R.string.param_uid), String.valueOf(uid));
        // Cancelling the previous task means AsyncTask calls onCancelled instead of onPostExecute
        // for it, so only the latest request fills the header.
        if (profileAsyncTask != null) {
            profileAsyncTask.cancel(true);
        }
        profileAsyncTask = new ProfileAsyncTask();
        // The thread pool executor lets this request run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        profileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /** Fills the header and writes the prefs ViewProfilePostsLikesFragment and ProfileEditActivity read. */
    private void showProfile(ProfileDTO result) {
        profile = result;
        User user = result.getObject();
        // A null isFollowing counts as not following.
        following = Boolean.TRUE.equals(result.getIsFollowing());
        // Missing name parts become empty strings. A first name "X" with a null last name gives "X
        // " trimmed to "X"; with both null, " " trims to "" and the username is shown instead.
        String name = ((result.getFirstName() == null ? "" : result.getFirstName()) + " "
                + (result.getLastName() == null ? "" : result.getLastName())).trim();
        if (name.isEmpty()) {
            name = user.getUsername();
        }
        toolbarText.setText(name);
        nameText.setText(name);
        handleText.setText("@" + user.getUsername());
        // The avatar is replaced only when the reply has an "m" image; otherwise the one from the
        // intent's "image" extra stays.
        if (user.getUserImages("m") != null) {
            loadImage(user.getUserImages("m"));
        }
        showCounts();
        AppPreferences.setPreference("userNameProfile", name);
        AppPreferences.setBoolPreference("followFlag", following);
        // Only for the signed-in user's own profile are these fields stored for the edit screen.
        if (myProfile) {
            AppPreferences.setPreference("firstName", result.getFirstName());
            AppPreferences.setPreference("lastName", result.getLastName());
            AppPreferences.setPreference("handle", user.getUsername());
            AppPreferences.setPreference("email", user.getEmail());
        }
    }

    private void showCounts() {
        // Each count sits above its label on a second line, e.g. "12\nDishes".
        postsText.setText(profile.getPostsCount() + "\nDishes");
        followersText.setText(profile.getFollowersCount() + "\nFollowers");
        followingText.setText(profile.getFollowingCount() + "\nFollowing");
        lovesText.setText(profile.getLovesCount() + "\nLoves");
        // The button label is "Edit profile" for one's own profile, otherwise "Following" or
        // "Follow" depending on the current state.
        followButton.setText(myProfile ? "Edit profile" : following ? "Following" : "Follow");
        followButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profileBackButton:
                finish();
                overridePendingTransition(0, R.anim.slide_up_back);
                break;
            case R.id.profilePostsCount:
                // The Dishes count jumps to tab 0 and Loves to tab 1; the other counts open pages
                // over the profile.
                pager.setCurrentItem(0);
                break;
            case R.id.profileLovesCount:
                pager.setCurrentItem(1);
                break;
            case R.id.profileFollowersCount:
                open(FollowersFragment.newInstance(uid));
                break;
            case R.id.profileFollowingCount:
                open(FollowingFragment.newInstance(uid));
                break;
            case R.id.profileBadgesButton:
                open(BadgesFragment.newInstance(uid));
                break;
            case R.id.profileFollowButton:
                if (myProfile) {
                    startActivity(new Intent(this, ProfileEditActivity.class));
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                } else if (AppPreferences.getBoolPreference("skippedLogin")) {
                    new SignupDialog("Please login to continue", this);
                    SignupDialog.showPopUp();
                } else if (!followRunning) {
                    follow(!following);
                }
                break;
        }
    }

    /** Shows a fragment over the whole screen; back returns to the profile. */
    private void open(Fragment fragment) {
        // replace on the back stack means back pops this page and shows the profile again.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_down_back, R.anim.slide_down_back, R.anim.slide_up_back)
                .replace(R.id.profileRootLayout, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void follow(boolean value) {
        FollowUserRequest request = new FollowUserRequest();
        request.setUserId(uid);
        request.setFollowingValue(value);
        ArrayList<FollowUserRequest> list = new ArrayList<FollowUserRequest>();
        list.add(request);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", AppPreferences.getPreference("pref_token"));
        params.put(getString(R.string.param_user_list), list);
        // followRunning is set only after the body is built, so an IOException leaves the button
        // usable.
        try {
            String body = Utils.getJsonBodyParams1(params);
            followRunning = true;
            new FollowAsyncTask(value).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, body);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Logs out on an expired token as MessagesActivity does; true when it did. */
    private boolean sessionExpired(ResponseDTO result) {
        // Logs out only when the status is FAILURE and the message reads TOKEN DOES NOT EXIST,
        // both compared ignoring case.
        if (!"FAILURE".equalsIgnoreCase(result.getStatus())
                || !"TOKEN DOES NOT EXIST".equalsIgnoreCase(result.getMessage())) {
            return false;
        }
        Utils.showShortLengthToast(getBaseContext(), "Your session expired!");
        startActivity(new Intent(this, SplashActivity.class));
        AppPreferences.setPreference(getString(R.string.pref_already_login), "logout");
        AppPreferences.removePreference("pref_token");
        AppPreferences.removeAllPreferences();
        finish();
        // true tells showFailure to skip its own toast.
        return true;
    }

    /** Toasts a failed reply unless it ended the session. */
    private void showFailure(ResponseDTO result) {
        // null stands for a failed request or an unreadable reply, which gets a generic toast.
        if (result == null) {
            Utils.showShortLengthToast(this, "Oops! Something went wrong");
        } else if (!sessionExpired(result)) {
            Utils.showShortLengthToast(this, result.getMessage());
        }
    }

    /** The lists move the header themselves through onScroll; nothing to adjust here. */
    @Override
    public void adjustScroll(int scrollHeight) {
    }

    /** Slides the header up with the shown list, keeping its tab strip on screen. */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                         int pagePosition) {
        // Only the list of the tab on screen moves the header; scrolling reported by the other
        // tabs is ignored.
        if (pager.getCurrentItem() != pagePosition) {
            return;
        }
        View first = view.getChildAt(0);
        // An empty list counts as scrollY 0, a list past its first row as the whole header height,
        // and otherwise the first row's distance above the top. Example: header 600, tabs 100 and
        // first row top at -250 give max(-250, -500) = -250; past the first row it is max(-600,
        // -500) = -500, leaving the 100-pixel tab strip on screen.
        int scrollY = first == null ? 0 : view.getFirstVisiblePosition() > 0 ? header.getHeight() : -first.getTop();
        header.setTranslationY(Math.max(-scrollY, tabs.getHeight() - header.getHeight()));
    }

    @Override
    public void onPageSelected(int position) {
        // Tells the newly shown list how much of the header is showing, e.g. 600 + (-500) = 100. A
        // tab whose fragment has not been created yet has no holder and is skipped.
        ScrollTabHolder holder = adapter.holders.get(position);
        if (holder != null) {
            holder.adjustScroll((int) (header.getHeight() + header.getTranslationY()));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** The three tab lists of one user; each reports its scroll to this activity. */
    private class ProfilePagerAdapter extends FragmentPagerAdapter {
        /**
         * Filled by instantiateItem, keyed by tab position.
         */
        private final SparseArray<ScrollTabHolder> holders = new SparseArray<ScrollTabHolder>();
        private final long userId;

        ProfilePagerAdapter(long userId) {
            super(getSupportFragmentManager());
            this.userId = userId;
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /** Distinct per user, so a new intent's tabs are not the last user's fragments. */
        @Override
        public long getItemId(int position) {
            // Example: uid 7 gives ids 21, 22 and 23 and uid 8 gives 24, 25 and 26.
            // FragmentPagerAdapter tags fragments by item id, so a new user's tabs get new
            // fragments.
            return userId * TABS.length + position;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 2, and any other value outside 0 and 1, gives the collections list.
            switch (position) {
                case 0:
                    return ViewAllPostsFragment.newInstance(userId);
                case 1:
                    return ViewAllFavouritesFragment.newInstance(userId);
                default:
                    return CollectionsFragment.newInstance(userId);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already added or a new one from getItem. The cast needs
            // all three tab fragments to extend ScrollTabHolderFragment, and the holder is set
            // again each time so a reused fragment reports to this activity.
            ScrollTabHolderFragment fragment = (ScrollTabHolderFragment) super.instantiateItem(container, position);
            fragment.setScrollTabHolder(ProfileActivity.this);
            holders.put(position, fragment);
            return fragment;
        }
    }

    private class ProfileAsyncTask extends AsyncTask<HashMap<String, String>, Void, ProfileDTO> {
        @Override
        protected ProfileDTO doInBackground(HashMap<String, String>... params) {
            try {
                // Any exception while posting or parsing becomes null, which onPostExecute passes
                // on to showFailure.
                String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.profile_details_url));
                String jsonResponse = JsonPostFactory.getJsonPost().postData(url, Utils.getJsonBodyParams(params[0]));
                return POJOToJSON.fromJson(jsonResponse, ProfileDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ProfileDTO result) {
            if (isFinishing()) {
                return;
            }
            // The reply needs status SUCCESS, compared ignoring case, and a non-null user object,
            // since showProfile reads the object's fields.
            if (result != null && "SUCCESS".equalsIgnoreCase(result.getStatus()) && result.getObject() != null) {
                showProfile(result);
            } else {
                showFailure(result);
            }
        }
    }

    private class FollowAsyncTask extends AsyncTask<String, Void, ResponseDTO> {
        private final boolean value;

        FollowAsyncTask(boolean value) {
            this.value = value;
        }

        @Override
        protected ResponseDTO doInBackground(String... params) {
            try {
                String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.follow_user));
                // The reply is parsed as FollowUserDTO and returned as its ResponseDTO type, which
                // is all onPostExecute reads.
                return POJOToJSON.fromJson(JsonPostFactory.getJsonPost().postData(url, params[0]), FollowUserDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ResponseDTO result) {
            // Cleared before the closing check, so the flag is reset whatever the outcome.
            followRunning = false;
            if (isFinishing()) {
                return;
            }
            if (result != null && "SUCCESS".equalsIgnoreCase(result.getStatus())) {
                following = value;
                // The follower count changes locally, without a new request, and never drops below
                // 0: unfollowing at 0 leaves 0.
                profile.setFollowersCount(Math.max(0, profile.getFollowersCount() + (value ? 1 : -1)));
                showCounts();
                AppPreferences.setBoolPreference("followFlag", value);
                // exploreFollowingChanged records that this user's follow state changed, for other
                // screens that read that preference.
                AppPreferences.setBoolPreference("exploreFollowingChanged", true);
                Utils.showShortLengthToast(ProfileActivity.this, value ? "Followed successfully" : "Unfollowed successfully");
            } else {
                showFailure(result);
            }
        }
    }
}
