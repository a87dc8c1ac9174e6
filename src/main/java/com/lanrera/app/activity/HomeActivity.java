package com.lanrera.app.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lanrera.app.R;
import com.lanrera.app.fragment.AboutLanreraFragment;
import com.lanrera.app.fragment.ActivityFragment;
import com.lanrera.app.fragment.DummyProfileFragment;
import com.lanrera.app.fragment.HomeTabFragment;
import com.lanrera.app.fragment.MapFragment;
import com.lanrera.app.fragment.NavigationDrawerFragment;
import com.lanrera.app.fragment.NewInviteFragment;
import com.lanrera.app.fragment.RewardsFragment;
import com.lanrera.app.fragment.SettingsFragment;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.ImageUtils;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CoachMarkDialog;
import com.lanrera.app.widget.CoachMarksPeople;
import com.lanrera.app.widget.CoachMarksPlaces;
import com.lanrera.app.widget.CustomTextView;
import com.lanrera.app.widget.SignupDialog;

import java.util.ArrayList;

/**
 * The main screen after login or skip: the Explore tabs (HomeTabFragment) in R.id.container under a
 * toolbar with the explore location, search, map and profile, and the navigation drawer. Drawer
 * pages and the map are added over the tabs on the back stack and pop themselves.
 */
public class HomeActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        FragmentManager.OnBackStackChangedListener, View.OnClickListener {

    /** True on the first start, when the coach marks are shown; HomeTabFragment clears it. */
    public static boolean isFirst;
    /** 1 while that page is the one on top (set by the fragments' setUserVisibleHint). */
    public static int isInExloreMaps, isInSetings, isInAbout, isInNewInvite;

    private Toolbar toolbar;
    private CustomTextView searchLocationView;
    private NavigationDrawerFragment drawerFragment;
    /** The page last told it is visible, see onBackStackChanged. */
    private Fragment visibleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The flags are static: a page left open by an earlier instance must not count here.
        isInExloreMaps = isInSetings = isInAbout = isInNewInvite = 0;
        toolbar = (Toolbar) findViewById(R.id.homeToolbar);
        searchLocationView = (CustomTextView) findViewById(R.id.searchLocationView);
        findViewById(R.id.homeSearch).setOnClickListener(this);
        findViewById(R.id.homeMap).setOnClickListener(this);
        findViewById(R.id.homeProfile).setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        drawerFragment = (NavigationDrawerFragment) fm.findFragmentById(R.id.navigation_drawer);
        drawerFragment.setUp((DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        fm.addOnBackStackChangedListener(this);
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // Every new Explore pager (setCity makes a new one) shows the tab coach marks.
                if (f instanceof HomeTabFragment) {
                    HomeTabFragment.getViewPager().addOnPageChangeListener(tabCoachMarks);
                }
            }
        }, false);
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.container, HomeTabFragment.newInstance(null)).commit();
        }

        isFirst = !AppPreferences.getBoolPreference("coachMarksShown");
        if (isFirst) {
            AppPreferences.setBoolPreference("coachMarksShown", true);
            new CoachMarkDialog(this);
            CoachMarkDialog.showPopUp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String location = AppPreferences.getPreference("search_location_text");
        searchLocationView.setText(location != null ? location : AppPreferences.getPreference("current_address_text"));
    }

    /** Shows the Places and People coach marks the first time each tab is opened. */
    private final ViewPager.SimpleOnPageChangeListener tabCoachMarks = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            String key = "coachMarksTab" + position;
            if (position == 0 || position == 3 || AppPreferences.getBoolPreference(key)) {
                return;
            }
            AppPreferences.setBoolPreference(key, true);
            if (position == 1) {
                new CoachMarksPlaces(HomeActivity.this);
                CoachMarksPlaces.showPopUp();
            } else {
                new CoachMarksPeople(HomeActivity.this);
                CoachMarksPeople.showPopUp();
            }
        }
    };

    /** A guest skipped login or holds no session token. */
    private boolean isGuest() {
        return AppPreferences.getBoolPreference("skippedLogin") || AppPreferences.getPreference("pref_token") == null;
    }

    /** Puts a page over the tabs, in place of any page shown before; its back button pops it. */
    private void showPage(Fragment page) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_down_back, R.anim.slide_down_back,
                        R.anim.slide_up_back)
                .add(R.id.container, page)
                .addToBackStack(null).commit();
    }

    private void askToSignUp(String message) {
        new SignupDialog(message, this);
        SignupDialog.showPopUp();
    }

    /** Drawer rows: home, notifications, invite, rewards, friends' feed, settings. */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case 1:
                startActivity(new Intent(this, MessagesActivity.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
                break;
            case 2:
                showPage(NewInviteFragment.newInstance());
                break;
            case 3:
                if (isGuest()) {
                    askToSignUp("Please login to see your rewards");
                } else {
                    showPage(RewardsFragment.newInstance());
                }
                break;
            case 4:
                if (isGuest()) {
                    askToSignUp("Please login to see your friends' activity");
                } else {
                    showPage(ActivityFragment.newInstance());
                }
                break;
            case 5:
                showPage(SettingsFragment.newInstance());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeSearch:
                // Search has Dishes and Places tabs; it opens on the Explore tab shown, People giving Dishes.
                ViewPager pager = HomeTabFragment.getViewPager();
                Intent search = new Intent(this, SearchResultsActivity.class);
                search.putExtra("searchString", "");
                search.putExtra("currentItem", pager != null && pager.getCurrentItem() == 1 ? 1 : 0);
                startActivity(search);
                break;
            case R.id.homeMap:
                showPage(new MapFragment());
                break;
            case R.id.homeProfile:
                if (isGuest()) {
                    showPage(DummyProfileFragment.newInstance());
                } else {
                    Intent profile = new Intent(this, ProfileActivity.class);
                    profile.putExtra(getString(R.string.args_user_uid),
                            Long.parseLong(AppPreferences.getPreference("login_uid")));
                    startActivity(profile);
                }
                break;
        }
    }

    /**
     * Keeps the isIn* flags on the page on top (About sits in Settings' settingsRootLayout) and
     * hides the home toolbar while a page, which has its own, covers the tabs.
     */
    @Override
    public void onBackStackChanged() {
        FragmentManager fm = getSupportFragmentManager();
        toolbar.setVisibility(fm.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
        Fragment top = fm.findFragmentById(R.id.settingsRootLayout);
        if (top == null) {
            top = fm.findFragmentById(R.id.container);
        }
        if (top != visibleFragment) {
            if (visibleFragment != null) {
                visibleFragment.setUserVisibleHint(false);
            }
            if (top != null) {
                top.setUserVisibleHint(true);
            }
            visibleFragment = top;
        }
    }

    /**
     * Closes the drawer, else leaves the page on top the way its back button does, else collapses
     * the FAB menu, else leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (drawerFragment.isDrawerOpen()) {
            drawerFragment.closeDrawer();
        } else if (isInExloreMaps == 1 && MapFragment.onBackPressed()
                || isInSetings == 1 && SettingsFragment.onBackPressed()
                || isInAbout == 1 && AboutLanreraFragment.onBackPressed()
                || isInNewInvite == 1 && NewInviteFragment.onBackPressed()) {
            if (HomeTabFragment.isInHome != 1) {
                HomeTabFragment.isInPopular = 1;
            }
            getSupportFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0 || !HomeTabFragment.onBackPressed()) {
            // Pops the other pages (rewards, feed, profile), or finishes at the tabs.
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999 && resultCode == RESULT_OK) {
            // The FAB's camera shot goes to the editor, as in RestaurantDishActivity.
            ArrayList<String> paths = new ArrayList<>();
            paths.add(ImageUtils.handleBigCameraPhoto());
            Intent intent = new Intent(this, CameraImageEditActivity.class);
            intent.putExtra("paths", paths);
            startActivity(intent);
        }
    }

    /** 144 and 145 retry the FAB's camera and gallery once allowed. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 144) {
            if (granted) {
                Utils.openCamera(this);
            }
        } else if (requestCode == 145) {
            if (granted) {
                Utils.openGallery(this);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
