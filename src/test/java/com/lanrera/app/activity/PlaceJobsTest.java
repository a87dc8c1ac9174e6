/*
 * Robolectric tests of a place's page, RestaurantDishActivity, run against a test server started
 * before each test: its dish grid and paging, the call buttons, the map with its directions link,
 * and following. Each test creates its own users, a place and posts through AppTestSupport, then
 * opens the page with PlacePostFixture.placePage. That helper passes the place's id and name and
 * the coordinates LAT + 0.01, LNG in the intent, and waits until the address shows. Grids are laid
 * out on a 1080 by 1920 screen before their cells are read, dragged or clicked. Results that come
 * back from the server are awaited with waitFor or until rather than read at once.
 */
package com.lanrera.app.activity;

import static com.lanrera.app.AppTestSupport.body;
import static com.lanrera.app.AppTestSupport.call;
import static com.lanrera.app.AppTestSupport.logIn;
import static com.lanrera.app.AppTestSupport.place;
import static com.lanrera.app.AppTestSupport.post;
import static com.lanrera.app.AppTestSupport.unique;
import static com.lanrera.app.AppTestSupport.until;
import static com.lanrera.app.AppTestSupport.user;
import static com.lanrera.app.AppTestSupport.visibleTexts;
import static com.lanrera.app.AppTestSupport.waitFor;
import static com.lanrera.app.activity.PlacePostFixture.LAT;
import static com.lanrera.app.activity.PlacePostFixture.LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.maps.model.Marker;
import com.lanrera.app.App;
import com.lanrera.app.AppTestSupport;
import com.lanrera.app.R;
import com.lanrera.app.fragment.RestaurantMapFragment;
import com.lanrera.app.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J25-J28: a place's page, calling it, its map and following it. */
@RunWith(RobolectricTestRunner.class)
public class PlaceJobsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts the server and puts the explore centre and the user's fix at LAT, LNG,
        // forgetting any fix an earlier test left, so every distance here is measured from that
        // point.
        AppTestSupport.startServer();
        PlacePostFixture.at(LAT, LNG);
    }

    /**
     * Only the activity is returned and its controller is dropped, so pages opened this way are
     * never paused or destroyed by these tests.
     */
    private static RestaurantDishActivity open(long place, String name) {
        return PlacePostFixture.placePage(place, name).get();
    }

    /**
     * The grid is laid out at 1080 by 1920 so it has a height and children; scrollDown and the
     * click on cell id 0 both need them.
     */
    private static StaggeredGridView grid(RestaurantDishActivity activity) {
        return PlacePostFixture.layout((StaggeredGridView) activity.findViewById(R.id.restpostgridView));
    }

    @Test
    public void j25PlacePageShowsItsDishesPagesAndOpensOne() throws Exception {
        Map<String, Object> cook = user(unique("j25cook"));
        long place = place(cook, "Dosa Corner", "", LAT + 0.01, LNG);
        // 21 posts are one more than the 20 a page holds, so the last one must come in past the
        // first page.
        for (int i = 1; i <= 21; i++) {
            post(cook, place, "Dosa " + i, "Crisp");
        }
        logIn(user(unique("j25eater")));
        // The place is 0.01 degrees of latitude north of the user, about 1.11 km or 0.69 miles,
        // which shows as 0.7 Mile(s) once this preference is true.
        AppPreferences.setBoolPreference(App.appContext.getString(R.string.pref_setting_km_mile), true);

        RestaurantDishActivity activity = open(place, "Dosa Corner");
        StaggeredGridView grid = grid(activity);
        List<String> texts = visibleTexts(grid);
        // The newest dishes, Dosa 21 and Dosa 20, head the grid beside the place's name and the
        // address the server gives.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Dosa Corner", "12 Church Street",
                "0.7 Mile(s)", "Dosa 21", "Dosa 20")));
        // The adapter holds one entry beyond the posts, so a count of 22 means all 21 posts have
        // arrived.
        waitFor(() -> grid.getAdapter().getCount() == 21 + 1);

        // Grid cells take their position as id, so id 0 is the first cell; its intent carries
        // index 0 and the ids of all 21 loaded posts for swiping.
        grid(activity).findViewById(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("index", -1));
        assertEquals(21, next.getStringArrayListExtra("postIdList").size());
    }

    /** A finger drawing the grid up by its height. */
    private static void scrollDown(View grid) {
        long t = SystemClock.uptimeMillis();
        // With the 1920-pixel height from grid(), h is 1910; the 20 moves, 20 ms apart, each rise
        // by h / 20 = 95.5 px, and the finger lifts at the top at 400 ms.
        int h = grid.getHeight() - 10;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h, 0));
        for (int i = 1; i <= 20; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10, h - h * i / 20f, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    /** J25: one further page at a time, whatever another place page did. */
    @Test
    public void j25FurtherPagesLoadOneAtATime() throws Exception {
        Map<String, Object> cook = user(unique("j25pages"));
        long place = place(cook, "Roti Shop", "", LAT + 0.06, LNG);
        // 41 posts make pages of 20, 20 and 1, which the counts 20, 40 + 1 and 41 + 1 below
        // follow.
        for (int i = 1; i <= 41; i++) {
            post(cook, place, "Roti " + i, "");
        }
        long other = place(cook, "Naan Stop", "", LAT + 0.07, LNG);
        post(cook, other, "Butter Naan", "");
        RestaurantDishActivity activity = open(place, "Roti Shop");
        StaggeredGridView grid = grid(activity);
        // a drag while the second page is on its way asks for it once
        scrollDown(grid);
        assertEquals(20, activity.currentOffset);
        waitFor(() -> grid.getAdapter().getCount() == 40 + 1);

        // another place's page reads to its end and is left
        ActivityController<RestaurantDishActivity> page = PlacePostFixture.placePage(other, "Naan Stop");
        // Naan Stop has one post, so its page ends at once; a negative currentOffset is what this
        // check takes as having read to its end.
        waitFor(() -> grid(page.get()).getCount() == 1 + 1 && page.get().currentOffset < 0);
        // That page is destroyed before Roti Shop pages on, so its end must not stop this page
        // from loading its last page.
        page.pause().stop().destroy();
        // The drag is repeated until the final one-post page is in, so the test doesn't depend on
        // how many drags it takes.
        until(() -> {
            scrollDown(grid);
            return grid.getAdapter().getCount() == 41 + 1;
        });
    }

    @Test
    public void j26CallButtonsStartTheDialer() throws Exception {
        long place = place(user(unique("j26owner")), "Chai Point", "080 2345 6789",
                LAT + 0.02, LNG);
        RestaurantDishActivity activity = open(place, "Chai Point");
        activity.findViewById(R.id.callRestLayout).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number goes into the tel: URI unchanged, spaces included.
        assertEquals("tel:080 2345 6789", dial.getData().toString());
        activity.findViewById(R.id.callRestToolbar).performClick();
        // The toolbar's call button starts the same dial action.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void j27MapShowsThePlaceAndDirectionsStartMaps() throws Exception {
        // The place is stored at LAT + 0.03, but the page takes its position from the intent
        // placePage builds, so the marker and directions use LAT + 0.01.
        long place = place(user(unique("j27owner")), "Idli House", "", LAT + 0.03, LNG);
        RestaurantDishActivity activity = open(place, "Idli House");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.mapRestLayout).performClick();
        waitFor(() -> true);
        RestaurantMapFragment map = (RestaurantMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        List<Marker> markers = map.getMap().getMarkers();
        // Exactly one marker: the place itself.
        assertEquals(1, markers.size());
        assertEquals(LAT + 0.01, markers.get(0).getPosition().latitude, 1e-9);
        assertTrue(visibleTexts(map.getView()).containsAll(Arrays.asList("Idli House", "12 Church Street")));

        map.getView().findViewById(R.id.button2).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The expected string uses Java's own printing of the double LAT + 0.01, so the URI must
        // carry the sum in that same form.
        assertEquals("http://maps.google.com/maps?daddr=" + (LAT + 0.01) + "," + LNG, directions.getData().toString());
    }

    @Test
    public void j28FollowAndUnfollowAPlace() throws Exception {
        long place = place(user(unique("j28owner")), "Biryani Hub", "", LAT + 0.04, LNG);
        Map<String, Object> fan = user(unique("j28fan"));
        logIn(fan);
        RestaurantDishActivity activity = open(place, "Biryani Hub");
        activity.findViewById(R.id.followRestLayout).performClick();
        // followedPlace turning true is the signal that the follow request has been answered.
        waitFor(() -> AppPreferences.getBoolPreference("followedPlace"));
        assertTrue(visibleTexts(activity.findViewById(R.id.followRestLayout)).contains("Followed"));
        List<?> followed = (List<?>) call("place/getFollowingResturants",
                body(fan)).get("object");
        // The server's list for the fan has Biryani Hub first.
        assertEquals("Biryani Hub", ((Map<?, ?>) ((Map<?, ?>) followed.get(0)).get("place")).get("name"));

        // another place's page, opened on top and left, leaves this page's follow state alone
        PlacePostFixture.placePage(place(fan, "Pulao Point", "", LAT + 0.045, LNG), "Pulao Point")
                .pause().stop().destroy();
        // The flag is reset so the next wait sees the unfollow's answer, not the earlier follow's.
        AppPreferences.setBoolPreference("followedPlace", false);
        activity.findViewById(R.id.followRestLayout).performClick();
        waitFor(() -> AppPreferences.getBoolPreference("followedPlace"));
        assertTrue(visibleTexts(activity.findViewById(R.id.followRestLayout)).contains("Follow"));
        // Unfollowing empties the fan's list on the server.
        assertTrue(((List<?>) call("place/getFollowingResturants",
                body(fan)).get("object")).isEmpty());
    }

    /** Checks: no number gives the code's message; a guest who follows is asked to sign up. */
    @Test
    public void placeChecks() throws Exception {
        long place = place(user(unique("placechecks")), "Vada Stall", "", LAT + 0.05, LNG);
        // skippedLogin marks a guest who went on without signing in.
        AppPreferences.setBoolPreference("skippedLogin", true);
        RestaurantDishActivity activity = open(place, "Vada Stall");
        // Vada Stall was made with an empty phone, so the call button answers with a toast.
        activity.findViewById(R.id.callRestLayout).performClick();
        assertEquals("No contact number available", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.followRestLayout).performClick();
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Please login to continue"));
        // The guest's tap leaves the button at Follow.
        assertTrue(visibleTexts(activity.findViewById(R.id.followRestLayout)).contains("Follow"));
    }
}
