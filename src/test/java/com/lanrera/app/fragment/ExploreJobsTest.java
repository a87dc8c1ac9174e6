/*
 * Exercises the home screen's Dishes, Places and People tabs end to end against a running server.
 * Each test first creates users, places, posts, loves and follows through AppTestSupport calls. It
 * then logs in, fixes the explore centre with Discovery.at, and opens the home screen. From there
 * it drives the UI with clicks, searches, filter dialogs and synthetic touch drags. Results are
 * read from ExploreDishFragment's static dish list or from the visible texts of a tab's page, with
 * each wait going through until so background loads can finish. Each test centres on its own
 * longitude.
 */
package com.lanrera.app.fragment;

import static com.lanrera.app.AppTestSupport.body;
import static com.lanrera.app.AppTestSupport.call;
import static com.lanrera.app.AppTestSupport.logIn;
import static com.lanrera.app.AppTestSupport.place;
import static com.lanrera.app.AppTestSupport.post;
import static com.lanrera.app.AppTestSupport.startServer;
import static com.lanrera.app.AppTestSupport.unique;
import static com.lanrera.app.AppTestSupport.until;
import static com.lanrera.app.AppTestSupport.user;
import static com.lanrera.app.AppTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.lanrera.app.R;
import com.lanrera.app.activity.HomeActivity;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** J15-J21: the Dishes, Places and People tabs of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ExploreJobsTest {

    /**
     * Reads the dish names, in display order, from ExploreDishFragment's static list, which the
     * Dishes tab fills as pages load. Iterating throws if that list is still null.
     */
    private static List<String> dishes() {
        List<String> names = new ArrayList<>();
        for (DishPlaces p : ExploreDishFragment.exploreDishPlacesList) {
            names.add(p.getDish().getDishName());
        }
        return names;
    }

    /** A finger flicking over the view from y0 to y1. */
    private static void drag(View view, int y0, int y1) {
        // Builds one down event, twenty moves and one up, all at the view's horizontal centre, 2
        // ms apart, with the up at 42 ms. Move i sits at y0 + (y1 - y0) * i / 20, so a drag from
        // 990 to 10 puts the tenth move at 500.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2 * i, MotionEvent.ACTION_MOVE, x,
                    y0 + (y1 - y0) * i / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 42, MotionEvent.ACTION_UP, x, y1, 0));
    }

    private static void search(View page, String text) {
        TextView box = page.findViewById(R.id.search);
        box.setText(text);
        // Firing the search IME action runs the page's search the way the keyboard's search key
        // would, without a real keyboard.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The app's server address while the network is down. */
    private static void networkDown() {
        // Points every later request at port 1 on the local machine so connections fail. This
        // overwrites a shared static field. j20 calls startServer before it expects a request to
        // succeed again.
        Constants.SERVER_BASE_URL = "http://127.0.0.1:1/platform/";
    }

    private static void choose(int radio) {
        // Clicks the radio with the given id in the most recent dialog, so the matching filter
        // dialog must have been opened just before.
        ShadowDialog.getLatestDialog().findViewById(radio).performClick();
    }

    /** Loves the post by three new users, which makes it featured. */
    private static void feature(long post) throws Exception {
        // Three loves from three fresh users; the tests rely on this count to make the post show
        // under the featured filters.
        for (int i = 0; i < 3; i++) {
            call("dishLove/loveDish", body(user(unique("fan")), "dishPlaceId", post, "loveStatus", true));
        }
    }

    @Test
    public void j15DishesNearestFirstPagedOnScrollRefreshedOnPull() throws Exception {
        Map<String, Object> cook = user(unique("cook"));
        long near = place(cook, "Corner Cafe", "", 40.0, -30.0);
        post(cook, place(cook, "Hill Diner", "", 40.02, -30.0), "Idli", "");
        // Seventy posts at the near place; the test expects the first load to stop at exactly
        // these 70.
        for (int i = 0; i < 70; i++) {
            post(cook, near, "Dosa " + i, "");
        }
        logIn(user(unique("eater")));
        Discovery.at(40.0, -30.0, "Testville");

        HomeActivity home = Discovery.home();
        // The first page holds the 70 Dosa posts nearest the centre; Idli, further north, must not
        // be among them.
        until(() -> dishes().size() == 70);
        assertFalse(dishes().contains("Idli"));
        StaggeredGridView grid = (StaggeredGridView) home.findViewById(R.id.dishGridView);
        // "0.0 Km" is Corner Cafe's distance, since it sits exactly on the explore centre.
        assertTrue(visibleTexts(grid).containsAll(Arrays.asList("Dosa 69", "at Corner Cafe", "0.0 Km")));

        // Each pass flicks the grid upward from near its bottom to near its top, until scrolling
        // to the end has loaded the next page.
        until(() -> {
            drag(grid, grid.getHeight() - 10, 10);
            return dishes().size() == 71;
        });
        assertEquals("Idli", dishes().get(70));
        // Hill Diner lies 0.02 degrees of latitude north of the centre. At about 111 km per degree
        // that is 2.2 km, as the app formats it.
        assertEquals("2.2 Km", ExploreDishFragment.exploreDishPlacesList.get(70).getPlace().getDistance());

        // Posted after the feed loaded, so only a refresh can show it.
        post(cook, near, "Uttapam", "");
        // Each check comes after the looper has run what the last flick started (its fling and
        // layout), so the pull starts from a grid at rest at its top.
        until(() -> {
            boolean atTop = grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() == 0;
            if (!atTop) {
                drag(grid, 10, grid.getHeight() - 10);
            }
            return atTop;
        });
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipeLayout);
        // Dragging down from the layout's top starts the pull-to-refresh spinner, which needs the
        // grid to be at rest at its top.
        drag(swipe, 10, swipe.getHeight());
        assertTrue(swipe.isRefreshing());
        // The spinner's end (View.onAnimationEnd, which Robolectric does not run) calls the listener.
        ((SwipeRefreshLayout.OnRefreshListener) Discovery.tab(home, 0)).onRefresh();
        // The refresh reloads from the first page: 70 items again, with the new Uttapam at the
        // front.
        until(() -> dishes().size() == 70 && dishes().get(0).equals("Uttapam"));
    }

    @Test
    public void j16RecentAndDistanceReorderTheDishes() throws Exception {
        Map<String, Object> cook = user(unique("cook"));
        post(cook, place(cook, "Tea Stall", "", 40.0, -32.0), "Chai", "");
        post(cook, place(cook, "Far Bakery", "", 40.03, -32.0), "Samosa", "");
        // Chai sits on the centre, with Samosa 0.03 and Lassi 0.06 degrees north, so nearest-first
        // gives Chai, Samosa, Lassi. Lassi is also posted last and is the only featured post.
        feature(post(cook, place(cook, "Lassi Bar", "", 40.06, -32.0), "Lassi", ""));
        logIn(user(unique("eater")));
        Discovery.at(40.0, -32.0, "Teatown");
        HomeActivity home = Discovery.home();
        until(() -> dishes().equals(Arrays.asList("Chai", "Samosa", "Lassi")));

        home.findViewById(R.id.featuredAndroid).performClick();
        // Recent order reverses the list, because the posts were made as Chai, Samosa, Lassi. The
        // choice is also kept as the recent preference.
        choose(R.id.recentSort);
        until(() -> dishes().equals(Arrays.asList("Lassi", "Samosa", "Chai")));
        assertTrue(AppPreferences.getBoolPreference("recent"));

        home.findViewById(R.id.featuredAndroid).performClick();
        choose(R.id.distanceSort);
        until(() -> dishes().equals(Arrays.asList("Chai", "Samosa", "Lassi")));

        home.findViewById(R.id.featuredAndroid).performClick();
        // The featured filter leaves only Lassi, the one post loved three times.
        choose(R.id.featuredButton);
        until(() -> dishes().equals(Collections.singletonList("Lassi")));
        assertTrue(AppPreferences.getBoolPreference("featured"));
        home.findViewById(R.id.featuredAndroid).performClick();
        choose(R.id.showAllButton);
        until(() -> dishes().equals(Arrays.asList("Chai", "Samosa", "Lassi")));
    }

    @Test
    public void j17SearchDishesByChipAndBox() throws Exception {
        Map<String, Object> cook = user(unique("cook"));
        long place = place(cook, "Slice House", "", 40.0, -34.0);
        post(cook, place, "Smoky Pizza", "");
        post(cook, place, "Quokkaberry Tart", "");
        logIn(user(unique("eater")));
        Discovery.at(40.0, -34.0, "Slicetown");
        HomeActivity home = Discovery.home();
        View page = Discovery.tab(home, 0).getView();

        // The first search chip runs a search whose every result must contain "pizza", ignoring
        // case.
        page.findViewById(R.id.searches_one).performClick();
        until(() -> !dishes().isEmpty() && dishes().get(0).equals("Smoky Pizza"));
        for (String name : dishes()) {
            assertTrue(name.toLowerCase().contains("pizza"));
        }

        search(page, "quokkaberry");
        until(() -> dishes().equals(Collections.singletonList("Quokkaberry Tart")));

        // Back to the feed and searching before its answer is taken: the feed's answer is dropped.
        page.findViewById(R.id.cancelDishSearch).performClick();
        // The pause lets the cancelled feed request get under way, so the search below races its
        // answer. The test then checks that this late answer does not fill the list.
        Thread.sleep(1000);
        search(page, "zzqqxx");
        until(() -> visibleTexts(page).contains("We couldn't find that dish. You've entered uncharted territory."));
        // A search with no match leaves the static dish list empty, not holding the feed's dishes.
        assertTrue(dishes().isEmpty());

        networkDown();
        search(page, "pizza");
        until(() -> visibleTexts(page).contains(home.getString(R.string.network_error)));
        // A failed search must also hide the progress wheel.
        assertEquals(View.GONE, page.findViewById(R.id.progress_wheel).getVisibility());
    }

    @Test
    public void j18PlacesNearestFirstAndTheirFilter() throws Exception {
        Map<String, Object> cook = user(unique("cook"));
        // Only Near Noodle Bar holds a featured post; Far Fish Shack has no posts and lies 0.04
        // degrees north.
        feature(post(cook, place(cook, "Near Noodle Bar", "", 40.0, -36.0), "Ramen", ""));
        place(cook, "Far Fish Shack", "", 40.04, -36.0);
        logIn(user(unique("eater")));
        Discovery.at(40.0, -36.0, "Noodletown");
        HomeActivity home = Discovery.home();
        ExplorePlaceFragment places = Discovery.tab(home, 1);

        until(() -> visibleTexts(places.getView()).contains("Far Fish Shack"));
        List<String> texts = visibleTexts(places.getView());
        assertTrue(texts.indexOf("Near Noodle Bar") < texts.indexOf("Far Fish Shack"));
        // Near Noodle Bar sits on the centre, and 0.04 degrees of latitude is about 4.4 km at
        // roughly 111 km per degree.
        assertTrue(texts.containsAll(Arrays.asList("0.0 Km", "4.4 Km")));

        // The place filter keeps its own setting: the People tab's stays as it was.
        places.getView().findViewById(R.id.fiterPlaces).performClick();
        choose(R.id.featuredButton);
        assertTrue(AppPreferences.getBoolPreference("featuredPlaces"));
        // The place and people filters are stored separately, as featuredPlaces and
        // featuredPeople.
        assertFalse(AppPreferences.getBoolPreference("featuredPeople"));
        until(() -> visibleTexts(places.getView()).contains("Near Noodle Bar"));
        // The featured filter drops the place without featured posts.
        assertFalse(visibleTexts(places.getView()).contains("Far Fish Shack"));
        places.getView().findViewById(R.id.fiterPlaces).performClick();
        choose(R.id.showAllButton);
        until(() -> visibleTexts(places.getView()).contains("Far Fish Shack"));
    }

    @Test
    public void j19SearchPlacesByName() throws Exception {
        Map<String, Object> cook = user(unique("cook"));
        place(cook, "Wombatwood Grill", "", 40.0, -38.0);
        // Other Place sits only 0.001 degrees of longitude away, so it shows in the unfiltered
        // list.
        place(cook, "Other Place", "", 40.0, -38.001);
        logIn(user(unique("eater")));
        Discovery.at(40.0, -38.0, "Grilltown");
        HomeActivity home = Discovery.home();
        View page = Discovery.tab(home, 1).getView();
        until(() -> visibleTexts(page).contains("Other Place"));

        ((TextView) page.findViewById(R.id.search)).setText("wombatwood");
        // Here the text is set directly and the search icon is tapped, a second way into the
        // search besides the keyboard action.
        page.findViewById(R.id.searchHomeImg).performClick();
        until(() -> visibleTexts(page).contains("Wombatwood Grill"));
        assertFalse(visibleTexts(page).contains("Other Place"));

        search(page, "zzqqxx");
        // A query with no match shows the Places tab's own empty message.
        until(() -> visibleTexts(page).contains("Sorry! We couldn't find the place you were looking for"));

        networkDown();
        search(page, "wombatwood");
        until(() -> visibleTexts(page).contains(home.getString(R.string.network_error)));
        // As with dishes, the places progress bar must be gone after a network failure.
        assertEquals(View.GONE, page.findViewById(R.id.progressBarPlaces).getVisibility());
    }

    @Test
    public void j20PeopleFollowedAndPopularNearby() throws Exception {
        Map<String, Object> friend = user(unique("friend"));
        Map<String, Object> local = user(unique("local"));
        post(local, place(local, "Local Dhaba", "", 40.0, -40.0), "Dal", "");
        Map<String, Object> me = user(unique("eater"));
        // The follow request names one target, the friend, with followingValue true. It is sent as
        // the eater before the eater logs in on the device.
        Map<String, Object> follow = body(me, "userList", Collections.singletonList(
                body(me, "userId", friend.get("uid"), "followingValue", true)));
        call("user/followUser", follow);
        logIn(me);
        Discovery.at(40.0, -40.0, "Dhabatown");
        HomeActivity home = Discovery.home();
        View page = Discovery.tab(home, 2).getView();

        // The People tab first shows the users the eater follows.
        until(() -> visibleTexts(page).contains(friend.get("username")));
        page.findViewById(R.id.filterPeople).performClick();
        choose(R.id.featuredButton);
        // After the featured filter, popular users near the centre appear, among them the local
        // who posted there, while the eater is left out.
        until(() -> visibleTexts(page).contains(local.get("username")));
        assertTrue(visibleTexts(page).contains("Popular foodies near you"));
        assertFalse(visibleTexts(page).contains(me.get("username")));

        // A follow the network fails is told, and the next tap still follows.
        View followLocal = ((ListView) page.findViewById(R.id.suggestedUsersListView)).getChildAt(1)
                .findViewById(R.id.followUnfollowSuggestedUsers);
        // The button is found before the network goes down, so both taps below hit the same row.
        networkDown();
        followLocal.performClick();
        // A failed follow is reported as a network-error toast.
        until(() -> home.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        startServer();
        followLocal.performClick();
        until(() -> "Followed Succesfully".equals(ShadowToast.getTextOfLatestToast()));
        // The server's list of whom the eater follows must now include the local user, so the
        // second tap reached the server.
        assertTrue(String.valueOf(call("user/getFollowings", body(me, "uid", me.get("uid"))).get("object"))
                .contains((String) local.get("username")));
    }

    @Test
    public void j21SearchPeopleByName() throws Exception {
        Map<String, Object> target = user(unique("zebrafinch"));
        user(unique("neighbour"));
        logIn(user(unique("eater")));
        Discovery.at(40.0, -42.0, "Searchtown");
        HomeActivity home = Discovery.home();
        View page = Discovery.tab(home, 2).getView();
        until(() -> page.findViewById(R.id.progressSuggested).getVisibility() != View.VISIBLE);

        // A search of only spaces must not show the results header.
        search(page, "   ");
        assertFalse(visibleTexts(page).contains("Your search results"));

        search(page, "zebrafinch");
        until(() -> visibleTexts(page).contains(target.get("username")));
        assertTrue(visibleTexts(page).contains("Your search results"));

        // Search results get no suggestions: after a follow from them, nor from a reload under way.
        ListView people = page.findViewById(R.id.suggestedUsersListView);
        page.findViewById(R.id.followUnfollowSuggestedUsers).performClick();
        until(() -> "Followed Succesfully".equals(ShadowToast.getTextOfLatestToast()));
        // The sleep and the extra until give any reload started by the follow time to finish, so
        // the count below would catch suggestions added late.
        Thread.sleep(1000);
        until(() -> true);
        // Only the one search result remains; no suggestions were appended after the follow.
        assertEquals(1, people.getAdapter().getCount());
        page.findViewById(R.id.cancelSearch).performClick();
        // Another pause after cancelling, so the search below overlaps the reload that cancelling
        // starts.
        Thread.sleep(1000);
        search(page, "zzqqxxnobody");
        until(() -> visibleTexts(page).contains("Can't find your friends? Invite them over!"));
        // The list still holds a single entry, so the reload under way added nothing to the search
        // results.
        assertEquals(1, people.getAdapter().getCount());
    }
}
