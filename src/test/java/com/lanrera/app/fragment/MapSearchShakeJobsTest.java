/*
 * Robolectric tests that run three home-screen features against a test server. The features are
 * the map of places with its dish popup, the search screen's dish and place tabs (including a
 * network failure), and shaking the phone for a popular dish. Each test seeds a cook, places and
 * dishes through the AppTestSupport helpers, logs in a separate eater and then builds HomeActivity
 * through Discovery. Loading is asynchronous, so results are awaited with until polling a
 * condition. Screens the app opens are checked with assertOpened. j23 repoints the static
 * Constants.SERVER_BASE_URL at a closed local port to force network failures.
 */
package com.lanrera.app.fragment;

import static com.lanrera.app.AppTestSupport.PNG;
import static com.lanrera.app.AppTestSupport.body;
import static com.lanrera.app.AppTestSupport.call;
import static com.lanrera.app.AppTestSupport.logIn;
import static com.lanrera.app.AppTestSupport.place;
import static com.lanrera.app.AppTestSupport.post;
import static com.lanrera.app.AppTestSupport.unique;
import static com.lanrera.app.AppTestSupport.until;
import static com.lanrera.app.AppTestSupport.user;
import static com.lanrera.app.AppTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanrera.app.App;
import com.lanrera.app.R;
import com.lanrera.app.activity.HomeActivity;
import com.lanrera.app.activity.RestaurantDishActivity;
import com.lanrera.app.activity.SearchResultsActivity;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

/** J22-J24: the map of places, the search screen and shake for a popular dish. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchShakeJobsTest {

    /**
     * Takes the next activity Robolectric recorded as started from the given screen, then checks
     * its class and the long id extra under key. An extra that is absent reads as -1. If nothing
     * was started, next is null and the test fails with a NullPointerException.
     */
    private static void assertOpened(android.app.Activity from, Class<?> screen, long postOrPlace, String key) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(postOrPlace, next.getLongExtra(key, -1));
    }

    @Test
    public void j22MapMarksPlacesAndAMarkerListsItsDishes() throws Exception {
        // The two places lie 0.01 degrees of latitude apart, about 1.1 km, and each has one dish,
        // so exactly two markers are expected.
        Map<String, Object> cook = user(unique("cook"));
        long grill = place(cook, "Harbour Grill", "", 43.0, -52.0);
        long lobster = post(cook, grill, "Lobster", "");
        post(cook, place(cook, "Quay Cafe", "", 43.01, -52.0), "Scone", "");
        logIn(user(unique("eater")));
        Discovery.at(43.0, -52.0, "Harbourtown");
        HomeActivity home = Discovery.home();

        // The click swaps a MapFragment into R.id.container, and the test waits for that before
        // asking it for the map.
        home.findViewById(R.id.homeMap).performClick();
        until(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapFragment);
        GoogleMap map = ((MapFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)).getMap();
        // Markers arrive after an asynchronous fetch, so the test polls until both are on the map.
        until(() -> map.getMarkers().size() == 2);

        // Marker order is not fixed. Each marker's title is its place id as text, which picks out
        // the grill's marker.
        Marker marker = map.getMarkers().get(0).getTitle().equals(String.valueOf(grill))
                ? map.getMarkers().get(0) : map.getMarkers().get(1);
        map.clickMarker(marker);
        // A one-element array lets the polling lambda keep the popup it found, since a lambda can
        // only capture effectively final locals.
        PopupWindow[] popup = new PopupWindow[1];
        until(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && visibleTexts(popup[0].getContentView()).contains("Lobster"));
        // After one marker click, the static MapFragment.dishPlaces holds exactly one entry.
        assertEquals(1, MapFragment.dishPlaces.size());

        ViewGroup grid = popup[0].getContentView().findViewById(R.id.mapGrid);
        // The clickable view in the first grid cell has id 0. Clicking it should open
        // ViewPostActivity for the lobster post.
        grid.getChildAt(0).findViewById(0).performClick();
        assertOpened(home, ViewPostActivity.class, lobster, home.getString(R.string.args_dish_place_uid));

        // A pan far enough to fetch again marks the places again.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.02, -52.0), 12));
        // After the refetch, the map settles at two markers again, one per place.
        until(() -> map.getMarkers().size() == 2);
    }

    @Test
    public void j23SearchScreenFindsDishesAndPlaces() throws Exception {
        Map<String, Object> cook = user(unique("cook"));
        // The distinctive name makes the lowercase query match only this data. The capital W means
        // the search must match regardless of case.
        long bakery = place(cook, "Wombleberry Bakery", "", 43.0, -56.0);
        long pie = post(cook, bakery, "Wombleberry Pie", "");
        logIn(user(unique("eater")));
        Discovery.at(43.0, -56.0, "Bakerton");
        HomeActivity home = Discovery.home();

        home.findViewById(R.id.homeSearch).performClick();
        // The click only records the intent under Robolectric, so the test builds
        // SearchResultsActivity from that intent itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        SearchResultsActivity search = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        TextView box = (TextView) search.findViewById(R.id.search_action);
        box.setText("wombleberry");
        // Firing IME_ACTION_SEARCH runs the search the way the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        until(() -> visibleTexts(search.findViewById(R.id.pagerSearchResults)).contains("Wombleberry Pie"));
        View dish = search.findViewById(R.id.dishGridView);
        ((ViewGroup) dish).getChildAt(0).findViewById(0).performClick();
        assertOpened(search, ViewPostActivity.class, pie, search.getString(R.string.args_dish_place_uid));

        ((ViewGroup) ((ViewGroup) search.findViewById(R.id.tabsTitleSearchResults)).getChildAt(0)).getChildAt(1).performClick();
        until(() -> visibleTexts(search.findViewById(R.id.placeListView)).contains("Wombleberry Bakery"));
        ((ViewGroup) search.findViewById(R.id.placeListView)).getChildAt(0).performClick();
        // The place screen takes its id under the literal key "place_uid", not a string resource.
        assertOpened(search, RestaurantDishActivity.class, bakery, "place_uid");

        // Searches the network fails end with its message on both tabs.
        Constants.SERVER_BASE_URL = "http://127.0.0.1:1/platform/";
        // Port 1 on the loopback address refuses the connection, so both dish and place searches
        // fail.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The network error text must appear twice, once in each tab.
        until(() -> Collections.frequency(visibleTexts(search.findViewById(R.id.pagerSearchResults)),
                search.getString(R.string.network_error)) == 2);
        // After the failure, the places progress bar must be hidden.
        assertEquals(View.GONE, search.findViewById(R.id.progressBarPlaces).getVisibility());
    }

    @Test
    public void j24ShakeShowsAPopularDishNearby() throws Exception {
        Map<String, Object> cook = user(unique("cook"));
        long hut = place(cook, "Spice Hut", "", 44.0, -54.0);
        long curry = post(cook, hut, "Jackfruit Curry", "");
        // A second user loves the curry, which makes it a popular dish.
        call("dishLove/loveDish", body(user(unique("fan")), "dishPlaceId", curry, "loveStatus", true));
        // The image is uploaded first, and its uid is taken from the reply's object so the next
        // dish can use it.
        Object image = ((Map<?, ?>) call("postsShare/uploadMultipleDishImage", body(cook, "image", PNG))
                .get("object")).get("uid");
        // Empty min and max give "Tap Water" no price.
        call("dishPlaces/saveMultipleDishDetails", body(cook, "dishImageIds", Collections.singletonList(image),
                "placeId", hut, "dishName", "Tap Water", "description", "", "min", "", "max", ""));
        Map<String, Object> me = user(unique("eater"));
        logIn(me);
        Discovery.at(44.0, -54.0, "Spicetown");
        // The accelerometer is added to the shadow SensorManager before HomeActivity is built, so
        // it is there when the popular tab starts listening.
        SensorManager sensors = (SensorManager) App.appContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        HomeActivity home = Discovery.home();
        // Tab index 3 is the popular-dish tab. Before any shake, it shows only the hint.
        View popular = Discovery.tab(home, 3).getView();
        assertTrue(visibleTexts(popular).contains("Shake your phone to find a popular dish near you"));

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {30f, 0f, 9.8f}).build());
        until(() -> visibleTexts(popular).contains("Jackfruit Curry"));
        // The found dish shows its place and its price range.
        assertTrue(visibleTexts(popular).containsAll(java.util.Arrays.asList("Spice Hut", "Rs 100 - 300")));
        assertEquals("Not in the mood for this? Shake again!", ShadowToast.getTextOfLatestToast());

        popular.findViewById(R.id.popularDishImage).performClick();
        assertOpened(home, ViewPostActivity.class, curry, home.getString(R.string.args_dish_place_uid));

        // The next, unpriced dish hides the price; the one after that shows its price again.
        for (String dish : new String[] {"Tap Water", "Jackfruit Curry"}) {
            Thread.sleep(600); // past the shake detector's pause between shakes
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {30f, 0f, 9.8f}).build());
            until(() -> visibleTexts(popular).contains(dish));
        }
        // Back on the curry, the price label is visible again.
        assertTrue(visibleTexts(popular).contains("Rs 100 - 300"));
        // The requests, which carry the session token, are not written to the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The eater's session token must not appear in any log message.
            assertFalse(item.msg.contains((String) me.get("tokenKey")));
        }
    }
}
