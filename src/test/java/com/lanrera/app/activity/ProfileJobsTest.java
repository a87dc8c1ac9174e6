/*
 * Robolectric tests that drive the profile screens against the server started by
 * AppTestSupport.startServer. Each test first builds its data through direct server calls (place,
 * post, follow and call), then logs in, builds activities from the Intents the app itself starts,
 * clicks views and waits on visible text. Outcomes are checked both on screen and on the server
 * through follows and myProfile. Some state is static and shared across screens and tests:
 * AppPreferences, Constants.SERVER_BASE_URL and the ShadowPausedAsyncTask executor. The hold,
 * answer and failing helpers use that state to hold background requests or make them fail against
 * DOWN, a localhost address on port 9, and every place that points SERVER_BASE_URL at DOWN calls
 * startServer again afterwards.
 */
package com.lanrera.app.activity;

import static com.lanrera.app.AppTestSupport.body;
import static com.lanrera.app.AppTestSupport.call;
import static com.lanrera.app.AppTestSupport.logIn;
import static com.lanrera.app.AppTestSupport.unique;
import static com.lanrera.app.AppTestSupport.user;
import static com.lanrera.app.AppTestSupport.visibleTexts;
import static com.lanrera.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrera.app.App;
import com.lanrera.app.AppTestSupport;
import com.lanrera.app.R;
import com.lanrera.app.fragment.DummyProfileFragment;
import com.lanrera.app.fragment.HomeTabFragment;
import com.lanrera.app.fragment.ViewAllBadgesFragment;
import com.lanrera.app.fragment.ViewAllLikesFragment;
import com.lanrera.app.fragment.ViewAllPostsFragment;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.ImageUtils;
import com.lanrera.app.utils.SharedDishPlacesList;
import com.lanrera.app.widget.SignupDialog;
import com.neev.imagecrop.android.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J44-J50: profiles, editing, following, followers, following lists, badges and collections. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** A located user with the home screen's coach marks seen. */
    @Before
    public void setUp() throws Exception {
        // Runs before every test, and checksGuestsAndEmptyLists also calls it directly after
        // clearing all preferences, so anything added here is applied twice in that test.
        AppTestSupport.startServer();
        AppPreferences.setBoolPreference("coachMarksShown", true);
        AppPreferences.setPreference("search_location_lat", "12.9");
        AppPreferences.setPreference("search_location_lng", "77.6");
        AppPreferences.setPreference("search_location_text", "Testville");
    }

    @Test
    public void j44ProfileShowsHeaderCountsAndTabs() throws Exception {
        // ana ends up with two posts and one love, and ben follows her, which gives the header
        // values asserted below: 2 dishes, 1 follower, 0 following and 1 love.
        Map<String, Object> me = user(unique("ana")), friend = user(unique("ben"));
        long place = place(me, "Curry House");
        post(me, place, "Dal");
        post(me, place, "Naan");
        // ana loves ben's Lassi, which accounts for FAVOURITES (1). The post helper returns the
        // new dish-place id, which is passed straight in as dishPlaceId.
        call("dishLove/loveDish", body(me, "dishPlaceId", post(friend, place, "Lassi"), "loveStatus", true));
        follow(friend, me, true);
        logIn(me);
        // The profile is opened through the home screen's profile button, and the Intent that
        // click started is used to build ProfileActivity, so the extras the home screen really
        // sends are the ones under test.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeProfile).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) profile.findViewById(R.id.profilePager);
        // The tab titles carry counts that come back from the server, so the test polls for them
        // instead of asserting at once.
        waitFor(() -> "DISHES (2)".equals(String.valueOf(pager.getAdapter().getPageTitle(0)))
                && "FAVOURITES (1)".equals(String.valueOf(pager.getAdapter().getPageTitle(1))));
        List<String> texts = visibleTexts(profile.findViewById(R.id.profileHeader));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("@" + me.get("username"),
                "2\nDishes", "1\nFollowers", "0\nFollowing", "1\nLoves", "Edit profile")));
        // Only the dishes tab is clicked, on the view with id 0. Afterwards the shared list must
        // start with Naan, the later of ana's two posts, so the newest post comes first.
        for (Fragment tab : profile.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ViewAllPostsFragment) {
                tab.getView().findViewById(0).performClick();
            }
        }
        Intent view = shadowOf(profile).getNextStartedActivity();
        assertEquals(ViewPostActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("Naan", SharedDishPlacesList.getDishplaces().get(0).getDish().getDishName());
    }

    @Test
    public void j45EditProfileSavesNameGenderAndCroppedPhoto() throws Exception {
        Map<String, Object> me = user(unique("cleo"));
        logIn(me);
        ActivityController<ProfileActivity> profileController = profile(me);
        ProfileActivity profile = profileController.get();
        // On one's own profile this button reads Edit profile (see j44), so the click starts
        // ProfileEditActivity.
        profile.findViewById(R.id.profileFollowButton).performClick();
        ActivityController<ProfileEditActivity> controller = Robolectric.buildActivity(ProfileEditActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup();
        ProfileEditActivity edit = controller.get();
        // The back button turning visible is taken as the sign that the form has been filled.
        // editLocation is expected to hold the @handle.
        waitFor(() -> edit.findViewById(R.id.backButtonProfileEdit).getVisibility() == View.VISIBLE);
        assertEquals("@" + me.get("username"), ((EditText) edit.findViewById(R.id.editLocation)).getText().toString());
        ((EditText) edit.findViewById(R.id.editUserName)).setText("Cleo");
        ((EditText) edit.findViewById(R.id.editLastName)).setText("Marsh");
        edit.findViewById(R.id.maleRadio).performClick();
        edit.findViewById(R.id.userImageProfileEdit).performClick();
        // The neutral button of the photo-source dialog leads to the camera. Idling the main
        // looper lets the work posted by the click run before the started activity is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 60x30 solid blue JPEG is written to the file path from handleBigCameraPhoto before the
        // camera result is delivered, because the result carries no data and the photo has to be
        // found in that file.
        Bitmap shot = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (FileOutputStream out = new FileOutputStream(ImageUtils.handleBigCameraPhoto())) {
            out.write(jpeg.toByteArray());
        }
        // RESULT_OK comes with a null Intent, so nothing about the photo travels in the result
        // itself.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        // CropImage runs as a real activity. Clicking its Crop text finishes it with a result code
        // and Intent, and both are handed back to the edit screen unchanged.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        clickText(crop.getWindow().getDecorView(), "Crop");
        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(() -> ((ImageView) edit.findViewById(R.id.userImageProfileEdit)).getDrawable() != null);
        edit.findViewById(R.id.saveEdit).performClick();
        waitFor(edit::isFinishing);
        assertTrue(ShadowToast.showedToast("Kudos! You're all done there."));
        // The upload finishes in the background, so getMyProfile is polled until the user map
        // contains an imageURL.
        waitFor(() -> myProfile(me).get("user").toString().contains("imageURL"));
        Map<String, Object> saved = myProfile(me);
        assertEquals("Cleo", saved.get("firstName"));
        assertEquals("Marsh", saved.get("lastName"));
        assertEquals("male", saved.get("gender"));
        // The stored image must be 30x30 although the shot was 60x30, so the crop produced a
        // square whose side is the shorter edge.
        String url = (String) ((Map<?, ?>) ((List<?>) ((Map<?, ?>) saved.get("user")).get("userImages")).get(0)).get("imageURL");
        try (InputStream in = new URL(url).openStream()) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            assertEquals(30, photo.getWidth());
            assertEquals(30, photo.getHeight());
        }
        // The edit screen is destroyed, and the profile is paused and resumed so that it reloads
        // its header and shows the new full name.
        controller.destroy();
        profileController.pause().resume();
        waitFor(() -> visibleTexts(profile.findViewById(R.id.profileHeader)).contains("Cleo Marsh"));

        // The photo stored on the device no longer loads: the edit screen shows and keeps the new one.
        AppPreferences.setPreference("imageStringUrl", "http://127.0.0.1:1/images/gone.png");
        Robolectric.buildActivity(ProfileEditActivity.class).setup();
        waitFor(() -> url.equals(AppPreferences.getPreference("imageStringUrl")));
    }

    @Test
    public void j46FollowFromExplorePeopleAndUnfollowOnProfile() throws Exception {
        Map<String, Object> me = user(unique("dora")), star = user(unique("eli"));
        // eli gets a place and a post before the test looks for eli in the explore people list.
        post(star, place(star, "Taco Stand"), "Taco");
        logIn(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Page 2 of the home pager, reached through the static HomeTabFragment.getViewPager, holds
        // the suggested users list.
        HomeTabFragment.getViewPager().setCurrentItem(2);
        waitFor(() -> home.findViewById(R.id.suggestedUsersListView) != null
                && !namesIn((ListView) home.findViewById(R.id.suggestedUsersListView)).isEmpty());
        ListView people = (ListView) home.findViewById(R.id.suggestedUsersListView);
        ((EditText) people.findViewById(R.id.search)).setText((String) star.get("username"));
        people.findViewById(R.id.searchHomeImg).performClick();
        waitFor(() -> namesIn(people).equals(Collections.singletonList(star.get("username"))));
        // Only eli's row is left after the search, so findViewById reaches eli's follow button.
        people.findViewById(R.id.followUnfollowSuggestedUsers).performClick();
        waitFor(() -> "Followed Succesfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(follows(me, star));
        // A user who has just been followed drops out of the suggestions.
        assertFalse(namesIn(people).contains(star.get("username")));

        ProfileActivity profile = profile(star).get();
        View button = profile.findViewById(R.id.profileFollowButton);
        // The profile is built after the follow, so its button reads Following, and clicking it
        // unfollows. The header count then falls to 0.
        assertEquals("Following", ((TextView) button).getText().toString());
        button.performClick();
        waitFor(() -> "Unfollowed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(follows(me, star));
        assertTrue(visibleTexts(profile.findViewById(R.id.profileHeader)).contains("0\nFollowers"));
    }

    @Test
    public void j47FollowersListPagesAndFollowsBack() throws Exception {
        Map<String, Object> me = user(unique("fay"));
        Map<String, Object> first = null;
        // Eleven followers are one more than the ten rows expected on the first page. first keeps
        // the earliest fan created.
        for (int i = 0; i < 11; i++) {
            Map<String, Object> fan = user(unique("fan"));
            follow(fan, me, true);
            first = first == null ? fan : first;
        }
        logIn(me);
        ProfileActivity profile = profile(me).get();
        profile.findViewById(R.id.profileFollowersCount).performClick();
        waitFor(() -> profile.findViewById(R.id.followersListView) != null);
        ListView list = (ListView) profile.findViewById(R.id.followersListView);
        // The first page holds 10 rows. Selecting position 9, the last row, asks for the next
        // page, and the count becomes 11.
        waitFor(() -> list.getCount() == 10);
        list.setSelection(9);
        waitFor(() -> list.getCount() == 11);
        String oldest = (String) first.get("username");
        // rowWith scrolls until the row is on screen. The row is looked up again for the final
        // check rather than reusing the view from before the click.
        View row = rowWith(list, oldest);
        row.findViewById(R.id.followUnfollowButton).performClick();
        waitFor(() -> "Followed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(follows(me, first));
        assertTrue(visibleTexts(rowWith(list, oldest)).contains("Following"));
    }

    @Test
    public void j48FollowingPeoplePlacesAndSuggestions() throws Exception {
        Map<String, Object> me = user(unique("gus")), friend = user(unique("hal"));
        // ida is created and never followed, so the suggestions have someone other than hal to
        // offer.
        user(unique("ida"));
        long place = place(friend, "Noodle Bar");
        follow(me, friend, true);
        // gus follows both hal and hal's Noodle Bar, so both following lists have one entry.
        call("place/followPlace", body(me, "placeId", place, "followingValue", true));
        logIn(me);
        ActivityController<ProfileActivity> profileController = profile(me);
        ProfileActivity profile = profileController.get();
        profile.findViewById(R.id.profileFollowingCount).performClick();
        waitFor(() -> profile.findViewById(R.id.followingRootLayout) != null);
        View following = profile.findViewById(R.id.followingRootLayout);
        waitFor(() -> visibleTexts(following.findViewById(R.id.followingUsersListView)).contains(friend.get("username"))
                && visibleTexts(following.findViewById(R.id.followingPlacesListView)).contains("Noodle Bar"));
        // hal follows no place, which brings up the empty-places text. hal's profile is torn down
        // before the test goes back to gus's.
        ActivityController<ProfileActivity> theirs = profile(friend);
        theirs.get().findViewById(R.id.profileFollowingCount).performClick();
        waitFor(() -> theirs.get().findViewById(R.id.followingPlacesRoot) != null && visibleTexts(theirs.get()
                .findViewById(R.id.followingPlacesRoot)).contains("Not Following a Place yet."));
        theirs.pause().stop().destroy();
        ListView places = (ListView) following.findViewById(R.id.followingPlacesListView);
        // Tapping the followed place opens RestaurantDishActivity. The profile is paused and
        // stopped before the restaurant screen is set up, in the order the platform would use.
        places.getChildAt(0).performClick();
        Intent restaurant = shadowOf(profile).getNextStartedActivity();
        assertEquals(RestaurantDishActivity.class.getName(), restaurant.getComponent().getClassName());
        ActivityController<RestaurantDishActivity> rc = Robolectric.buildActivity(RestaurantDishActivity.class, restaurant);
        profileController.pause().stop();
        RestaurantDishActivity rest = rc.setup().get();
        waitFor(() -> rest.findViewById(R.id.followRestLayout) != null);
        rest.findViewById(R.id.followRestLayout).performClick();
        // The followedPlace preference is polled as the sign that the toggle has finished. After
        // the profile restarts, its places list must be empty, so the click unfollowed the place.
        waitFor(() -> AppPreferences.getBoolPreference("followedPlace"));
        rc.pause().stop().destroy();
        profileController.restart().start().resume();
        waitFor(() -> visibleTexts(profile.findViewById(R.id.followingPlacesRoot)).contains("Not Following a Place yet."));

        // On one's own following page the suggestions entry is visible. For a guest it is GONE
        // (see checksGuestsAndEmptyLists).
        View suggest = profile.findViewById(R.id.suggestedUsers);
        assertEquals(View.VISIBLE, suggest.getVisibility());
        suggest.performClick();
        waitFor(() -> profile.findViewById(R.id.suggestedUsersListView) != null
                && ((ListView) profile.findViewById(R.id.suggestedUsersListView)).getChildCount() > 0);
        ListView suggested = (ListView) profile.findViewById(R.id.suggestedUsersListView);
        // hal is already followed and must not be suggested.
        assertFalse(namesIn(suggested).contains(friend.get("username")));
        String name = ((TextView) suggested.getChildAt(0).findViewById(R.id.suggestedUsername)).getText().toString();
        // The first click runs through failing, so its request reaches DOWN and fails. The second
        // click on the same row must still follow that user.
        failing(() -> suggested.getChildAt(0).findViewById(R.id.followUnfollowSuggestedUsers).performClick());
        suggested.getChildAt(0).findViewById(R.id.followUnfollowSuggestedUsers).performClick();
        waitFor(() -> "Followed Succesfully".equals(ShadowToast.getTextOfLatestToast()));
        // String.valueOf prints the reply maps as key=value pairs, and the trailing comma stops
        // the name from matching a longer name that starts with it.
        assertTrue(String.valueOf(call("user/getFollowings", body(me, "max", 100))).contains("username=" + name + ","));
    }

    @Test
    public void j49BadgesShowOneAndAll() throws Exception {
        Map<String, Object> me = user(unique("ivy"));
        // Five posts are spread over three places by i % 3, giving places 0,1,2,0,1, and each post
        // gets two comments.
        long[] places = {place(me, "Cafe One"), place(me, "Cafe Two"), place(me, "Cafe Three")};
        long[] posts = new long[5];
        for (int i = 0; i < 5; i++) {
            posts[i] = post(me, places[i % 3], "Dish" + i);
            call("dishComment/saveComment", body(me, "dishPlaceId", posts[i], "comment", "yum"));
            call("dishComment/saveComment", body(me, "dishPlaceId", posts[i], "comment", "again"));
        }
        Map<String, Object> fan = null;
        // Each of five fans follows ivy and loves posts i and (i + 1) % 5, so every post gets two
        // loves, ten in all. fan is left holding the last fan.
        for (int i = 0; i < 5; i++) {
            fan = user(unique("fan"));
            follow(fan, me, true);
            call("dishLove/loveDish", body(fan, "dishPlaceId", posts[i], "loveStatus", true));
            call("dishLove/loveDish", body(fan, "dishPlaceId", posts[(i + 1) % 5], "loveStatus", true));
        }
        logIn(me);
        ProfileActivity profile = profile(me).get();
        profile.findViewById(R.id.profileBadgesButton).performClick();
        // The badge grid is expected to settle at exactly 6 children.
        waitFor(() -> profile.findViewById(R.id.badgesGridView) != null
                && ((ViewGroup) profile.findViewById(R.id.badgesGridView)).getChildCount() == 6);
        View grid = profile.findViewById(R.id.badgesGridView);
        // findViewWithTag(0) boxes 0 to an Integer, so it matches only cells tagged with Integer
        // values.
        grid.findViewWithTag(0).performClick();
        Intent one = shadowOf(profile).getNextStartedActivity();
        BadgesActivity badge = Robolectric.buildActivity(BadgesActivity.class, one).setup().get();
        assertTrue(visibleTexts(badge.getWindow().getDecorView()).containsAll(Arrays.asList(
                "First Bite", "Posted your first dish: Dish0 @ Cafe One")));
        badge.findViewById(R.id.shareBadge).performClick();
        // The share click starts a wrapping Intent, and the real share Intent is read from its
        // EXTRA_INTENT. The text is the badge link ending in the badge id, 1 for the first.
        Intent share = shadowOf(badge).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://badges.example/badge/id/1", share.getStringExtra(Intent.EXTRA_TEXT));
        badge.findViewById(R.id.thanksText).performClick();
        assertTrue(badge.isFinishing());

        // more opens the all-badges pager on page 2.
        grid.findViewById(R.id.more).performClick();
        waitFor(() -> profile.findViewById(R.id.pagerView) != null);
        assertEquals(2, ((ViewPager) profile.findViewById(R.id.pagerView)).getCurrentItem());
        waitFor(() -> profile.findViewById(R.id.allBadgesGrid) != null
                && visibleTexts(profile.findViewById(R.id.allBadgesGrid)).containsAll(Arrays.asList(
                "First Bite", "Regular", "Explorer", "Crowd Pleaser", "Chatterbox", "Socialite")));
        // Tag 5 opens the badge reading 5 foodies follow you, and its share link ends in id 6.
        profile.findViewById(R.id.allBadgesGrid).findViewWithTag(5).performClick();
        badge = Robolectric.buildActivity(BadgesActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertTrue(visibleTexts(badge.getWindow().getDecorView()).contains("5 foodies follow you"));
        badge.findViewById(R.id.shareBadge).performClick();
        share = shadowOf(badge).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://badges.example/badge/id/6", share.getStringExtra(Intent.EXTRA_TEXT));
        // One pop must remove ViewAllBadgesFragment from the fragment manager entirely.
        profile.getSupportFragmentManager().popBackStackImmediate();
        for (Fragment page : profile.getSupportFragmentManager().getFragments()) {
            assertFalse(page instanceof ViewAllBadgesFragment);
        }

        // Logged in as the last fan, the test views ivy's profile as a follower, so the toolbar
        // icon in the profile root fragment acts as the follow toggle.
        logIn(fan);
        ActivityController<ProfileActivity> seenController = profile(me);
        ProfileActivity seen = seenController.get();
        seen.findViewById(R.id.profileBadgesButton).performClick();
        waitFor(() -> seen.findViewById(R.id.more) != null);
        seen.findViewById(R.id.more).performClick();
        waitFor(() -> seen.findViewById(R.id.pagerView) != null);
        View follow = seen.getSupportFragmentManager().findFragmentById(R.id.profileRootLayout).getView()
                .findViewById(R.id.toolbarIcon);
        // The first click fails through failing. The second then unfollows, and the server is
        // checked.
        failing(follow::performClick);
        follow.performClick();
        waitFor(() -> "Unfollowed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(follows(fan, me));
        // The follow-back request is held, run after the click, and then the screen is destroyed
        // before its result arrives. The server must still record the follow.
        List<Runnable> held = hold();
        follow.performClick();
        answer(held);
        seenController.pause().stop().destroy();
        waitFor(() -> true);
        assertTrue(follows(fan, me));
    }

    @Test
    public void j50CollectionsShowPostsAndFavourites() throws Exception {
        Map<String, Object> me = user(unique("jo")), cook = user(unique("kai"));
        long place = place(cook, "Pie Shop");
        post(me, place, "Apple Pie");
        // jo posts Apple Pie and loves two of kai's pies, filling the recommended and favourited
        // lists used below.
        call("dishLove/loveDish", body(me, "dishPlaceId", post(cook, place, "Pecan Pie"), "loveStatus", true));
        call("dishLove/loveDish", body(me, "dishPlaceId", post(cook, place, "Plum Pie"), "loveStatus", true));
        logIn(me);
        ProfileActivity profile = profile(me).get();
        ListView collections = (ListView) profile.findViewById(R.id.collectionsListView);
        waitFor(() -> collections.getChildCount() > 1);
        // rowWith returns the row's collectionsClickItem when there is one, so the click lands on
        // the view that handles it.
        rowWith(collections, "Top 10 beers").performClick();
        assertEquals("others", ShadowToast.getTextOfLatestToast());
        rowWith(collections, "Favourites").performClick();
        // Favourites opens ViewAllLikesFragment in containerProfile, showing jo's loved dishes.
        waitFor(() -> visibleTexts(profile.findViewById(R.id.containerProfile)).contains("Pecan Pie"));
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.containerProfile) instanceof ViewAllLikesFragment);
        profile.getSupportFragmentManager().popBackStackImmediate();
        rowWith(collections, "WishList").performClick();
        waitFor(() -> profile.getSupportFragmentManager().findFragmentById(R.id.containerProfile) instanceof ViewAllPostsFragment);
        profile.getSupportFragmentManager().popBackStackImmediate();
        // The plus button shows jo's own dishes under recommendedDishes and loved ones under
        // favouritedDishes.
        profile.findViewById(R.id.plus_fab).performClick();
        waitFor(() -> profile.findViewById(R.id.recommendedDishes) != null
                && visibleTexts(profile.findViewById(R.id.recommendedDishes)).contains("Apple Pie")
                && visibleTexts(profile.findViewById(R.id.favouritedDishes)).contains("Pecan Pie"));
        // Takes the first child of favouritedDishes' second child. Clicking it must make its
        // clickedView visible.
        View second = ((ViewGroup) ((ViewGroup) profile.findViewById(R.id.favouritedDishes)).getChildAt(1)).getChildAt(0);
        second.performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.clickedView).getVisibility());
    }

    @Test
    public void checksGuestsAndEmptyLists() throws Exception {
        Map<String, Object> me = user(unique("lee")), other = user(unique("max"));
        logIn(me);
        ProfileActivity own = profile(me).get();
        // A new user with no data gets the empty texts on both tabs and on the followers,
        // following and badges pages.
        waitFor(() -> visibleTexts(own.findViewById(R.id.profilePager)).containsAll(Arrays.asList(
                "No dishes found", "No favourites found")));
        own.findViewById(R.id.profileFollowersCount).performClick();
        waitFor(() -> own.findViewById(R.id.followersRoot) != null
                && visibleTexts(own.findViewById(R.id.followersRoot)).contains("No followers yet"));
        own.getSupportFragmentManager().popBackStackImmediate();
        own.findViewById(R.id.profileFollowingCount).performClick();
        waitFor(() -> own.findViewById(R.id.followingUsersRoot) != null
                && visibleTexts(own.findViewById(R.id.followingUsersRoot)).contains("Not following anyone yet!"));
        own.getSupportFragmentManager().popBackStackImmediate();
        own.findViewById(R.id.profileBadgesButton).performClick();
        waitFor(() -> own.findViewById(R.id.badgesRoot) != null
                && visibleTexts(own.findViewById(R.id.badgesRoot)).contains("No badges yet."));

        // Clears every preference, setUp's included, so setUp is called again before skippedLogin
        // is set.
        AppPreferences.removeAllPreferences();
        setUp();
        AppPreferences.setBoolPreference("skippedLogin", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeProfile).performClick();
        // The main looper is idled so that the fragment transaction from the click has run before
        // the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dummy = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(dummy instanceof DummyProfileFragment);
        dummy.getView().findViewById(R.id.showLovesLayout).performClick();
        assertTrue(visibleTexts(dummy.getView()).contains("You will see your favourites here"));
        // As a guest, following another user's profile brings up the signup dialog, and no follow
        // reaches the server for me.
        ProfileActivity guestView = profile(other).get();
        guestView.findViewById(R.id.profileFollowButton).performClick();
        assertTrue(SignupDialog.dialog.isShowing());
        assertFalse(follows(me, other));
        SignupDialog.cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SignupDialog.mContext); // the gone prompt lets go of the screen
        // For a guest the suggestions entry on the following page stays GONE.
        guestView.findViewById(R.id.profileFollowingCount).performClick();
        waitFor(() -> guestView.findViewById(R.id.suggestedUsers) != null);
        assertEquals(View.GONE, guestView.findViewById(R.id.suggestedUsers).getVisibility());
    }

    @Test
    public void followListsWhenTheServerFailsOrTheUserLeaves() throws Exception {
        Map<String, Object> me = user(unique("nia"));
        logIn(me);
        ActivityController<ProfileActivity> controller = profile(me);
        ProfileActivity profile = controller.get();
        // DOWN is set after the profile has loaded, so only the followers request fails. The
        // spinner must hide and network_error must show.
        Constants.SERVER_BASE_URL = DOWN;
        profile.findViewById(R.id.profileFollowersCount).performClick();
        waitFor(() -> stopped(profile.findViewById(R.id.followersRoot), R.id.progressFollowers));
        String failed = profile.getString(R.string.network_error);
        assertTrue(visibleTexts(profile.findViewById(R.id.followersRoot)).contains(failed));
        profile.getSupportFragmentManager().popBackStackImmediate();
        profile.findViewById(R.id.profileFollowingCount).performClick();
        waitFor(() -> stopped(profile.findViewById(R.id.followingRootLayout), R.id.progressUser)
                && stopped(profile.findViewById(R.id.followingRootLayout), R.id.progressPlaces));
        // The following page makes two requests, one for users and one for places, and each shows
        // the error, so the text appears exactly twice.
        assertEquals(2, Collections.frequency(visibleTexts(profile.findViewById(R.id.followingRootLayout)), failed));
        // startServer is called before the back stack is popped, so the following work reaches the
        // server again.
        AppTestSupport.startServer();
        profile.getSupportFragmentManager().popBackStackImmediate();

        // With an expired token, the page's requests are held, run, and then the activity is
        // destroyed. The test has no assertion after this, so it only needs the late results to
        // arrive without throwing.
        AppPreferences.setPreference("pref_token", "expired");
        List<Runnable> held = hold();
        profile.findViewById(R.id.profileFollowingCount).performClick();
        waitFor(() -> profile.findViewById(R.id.followingPlacesRoot) != null);
        answer(held);
        controller.pause().stop().destroy();
        waitFor(() -> true);
    }

    @Test
    public void suggestionsAndFollowingPagesAfterAFailedRequest() throws Exception {
        Map<String, Object> me = user(unique("oma"));
        // 21 followings: 20 come on the first page and 1 on the next.
        for (int i = 0; i < 21; i++) {
            follow(me, user(unique("pal")), true);
        }
        logIn(me);
        ProfileActivity profile = profile(me).get();
        profile.findViewById(R.id.profileFollowingCount).performClick();
        waitFor(() -> profile.findViewById(R.id.followingRootLayout) != null && ((ListView) profile
                .findViewById(R.id.followingRootLayout).findViewById(R.id.followingUsersListView)).getCount() == 20);
        ListView people = (ListView) profile.findViewById(R.id.followingRootLayout).findViewById(R.id.followingUsersListView);
        // Selecting row 19 asks for the second page, but failing makes that request fail, so the
        // count stays 20.
        failing(() -> {
            people.setSelection(19);
            waitFor(() -> true);
        });
        // The suggestions request fails against DOWN, and the test waits for progressSuggested to
        // hide.
        Constants.SERVER_BASE_URL = DOWN;
        profile.findViewById(R.id.suggestedUsers).performClick();
        waitFor(() -> stopped(profile.findViewById(R.id.followingRootLayout), R.id.progressSuggested));
        AppTestSupport.startServer();
        profile.getSupportFragmentManager().popBackStackImmediate();
        // After the failed page, selecting row 10 must still fetch the rest, bringing the count to
        // 21.
        people.setSelection(10);
        waitFor(() -> people.getCount() == 21);
    }

    // ---- helpers ----

    private static final String DOWN = "http://127.0.0.1:9/platform/";

    /** Whether the progress wheel under root has been hidden again. */
    private static boolean stopped(View root, int wheel) {
        // A null root means the page is not there yet, and that counts as not stopped, so waitFor
        // keeps polling.
        View view = root == null ? null : root.findViewById(wheel);
        return view != null && view.getVisibility() == View.GONE;
    }

    /** AsyncTasks started from now on wait in the list until answer runs them. */
    private static List<Runnable> hold() {
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask's runnable is added to the list instead of being executed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held tasks' requests, their results still to reach the screen; new tasks run at once again. */
    private static void answer(List<Runnable> held) {
        // Runs the tasks in the order they started, on the calling thread. Passing null then
        // returns later tasks to immediate running.
        held.forEach(Runnable::run);
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** Does the action with the requests it starts failing on a stopped server, and shows the failures. */
    private static void failing(Runnable action) throws IOException {
        // The order matters. Tasks are held while the action starts them, and the URL is switched
        // to DOWN only afterwards, so the requests must read the base URL when they run.
        // startServer and a final waitFor then let the failures reach the screen.
        List<Runnable> held = hold();
        action.run();
        Constants.SERVER_BASE_URL = DOWN;
        answer(held);
        AppTestSupport.startServer();
        waitFor(() -> true);
    }

    private static long place(Map<String, Object> user, String name) throws Exception {
        // Every place sits at setUp's search point, 12.9 and 77.6, in Testville. Its uid is read
        // from the reply's object.
        Map<?, ?> reply = (Map<?, ?>) call("place/addRestaurant", body(user, "name", name, "location", "1 Main Road",
                "cityName", "Testville", "latitude", 12.9, "longitude", 77.6)).get("object");
        return ((Number) reply.get("uid")).longValue();
    }

    private static long post(Map<String, Object> user, long place, String dish) throws Exception {
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        // The fixed base64 image is uploaded first, and its uid is passed to
        // saveMultipleDishDetails as a string in dishImageIds.
        Map<?, ?> image = (Map<?, ?>) call("postsShare/uploadMultipleDishImage", body(user, "image", png)).get("object");
        Map<String, Object> reply = call("dishPlaces/saveMultipleDishDetails", body(user, "dishImageIds",
                String.valueOf(image.get("uid")), "placeId", place, "dishName", dish, "description", "", "min", "1",
                "max", "2"));
        // The save reply's object is a list, and the uid of its first entry is the dish-place id
        // returned.
        return ((Number) ((Map<?, ?>) ((List<?>) reply.get("object")).get(0)).get("uid")).longValue();
    }

    private static void follow(Map<String, Object> who, Map<String, Object> whom, boolean value) throws Exception {
        // followUser takes a list of entries, each a target uid with a true or false value. One
        // entry is sent here.
        Map<String, Object> entry = new HashMap<>();
        entry.put("userId", whom.get("uid"));
        entry.put("followingValue", value);
        call("user/followUser", body(who, "userList", Collections.singletonList(entry)));
    }

    private static boolean follows(Map<String, Object> who, Map<String, Object> whom) throws Exception {
        // Asks as who for whom's profile. isFollowing must be exactly Boolean.TRUE, so a missing
        // field counts as not following.
        Map<String, Object> profile = call("user/getProfile", body(who, "uid", whom.get("uid")));
        return Boolean.TRUE.equals(profile.get("isFollowing"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> myProfile(Map<String, Object> user) {
        try {
            // Checked exceptions are rethrown as AssertionError, so callers, including lambdas,
            // need no throws clause.
            return (Map<String, Object>) call("user/getMyProfile", body(user)).get("object");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The user's profile as the app opens it, once its header has loaded. */
    private static ActivityController<ProfileActivity> profile(Map<String, Object> user) {
        // The uid goes in as a long under the args_user_uid string key. Waiting for the @username
        // header means no caller works with a profile that has only half loaded.
        Intent intent = new Intent(App.appContext, ProfileActivity.class)
                .putExtra(App.appContext.getString(R.string.args_user_uid), ((Number) user.get("uid")).longValue());
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        waitFor(() -> visibleTexts(profile.get().findViewById(R.id.profileHeader)).contains("@" + user.get("username")));
        return profile;
    }

    /** The list row showing the text, scrolling down to it. */
    private static View rowWith(ListView list, Object text) {
        // Makes up to count + 1 passes. Each pass checks only the rows currently laid out, then
        // selects position p and waits so the list can lay out again. For example, with 11 rows
        // and the target at 10, passes keep missing until a selection brings it on screen. If no
        // pass finds it, the AssertionError lists the visible texts.
        for (int p = 0; p <= list.getCount(); p++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (visibleTexts(list.getChildAt(i)).contains(text)) {
                    View row = list.getChildAt(i);
                    View click = row.findViewById(R.id.collectionsClickItem);
                    return click != null ? click : row;
                }
            }
            list.setSelection(p);
            waitFor(() -> true);
        }
        throw new AssertionError(text + " not in " + visibleTexts(list));
    }

    /** The user names on a people list's rows. */
    private static List<String> namesIn(ListView list) {
        List<String> names = new ArrayList<>();
        // Only rows currently laid out are read, so off-screen names are missed. Rows without a
        // suggestedUsername view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.suggestedUsername);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    private static void clickText(View root, String text) {
        // Walks the tree depth-first and clicks every TextView whose text equals text, not just
        // the first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
