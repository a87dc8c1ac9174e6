package com.lanrera.app.fragment;

import static com.lanrera.app.AppTestSupport.call;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.app.AppTestSupport;
import com.lanrera.app.R;
import com.lanrera.app.activity.BaseActivity;
import com.lanrera.app.activity.HomeActivity;
import com.lanrera.app.preferences.AppPreferences;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Data the discovery jobs need on the server (made as other users would) and the home screen. */
final class Discovery {

    /** A 1x1 PNG, the photo of every post made here. */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private static int users;

    private Discovery() {
    }

    /** Registers a new user; returns the login reply (tokenKey, uid, username). */
    static Map<String, Object> user(String name) throws Exception {
        AppTestSupport.startServer();
        String unique = name + (++users) + Long.toString(System.nanoTime() % 100000, 36);
        return AppTestSupport.register(unique, unique + "@food.example", "secret12");
    }

    /** Adds a restaurant at lat/lng as that user; returns its uid. */
    static long place(Map<String, Object> user, String name, double lat, double lng) throws Exception {
        Map<String, Object> reply = call("place/addRestaurant", body(user, "name", name, "location", "1 Main Road",
                "cityName", "Testville", "latitude", lat, "longitude", lng));
        return ((Number) ((Map<?, ?>) reply.get("object")).get("uid")).longValue();
    }

    /** Publishes a dish with a photo at that place as that user; returns the post uid. */
    static long post(Map<String, Object> user, long place, String dish) throws Exception {
        Map<?, ?> image = (Map<?, ?>) call("postsShare/uploadMultipleDishImage", body(user, "image", PHOTO)).get("object");
        Map<String, Object> reply = call("dishPlaces/saveMultipleDishDetails", body(user, "dishImageIds",
                String.valueOf(image.get("uid")), "placeId", place, "dishName", dish, "description", "", "min", "100",
                "max", "200"));
        return ((Number) ((Map<?, ?>) ((List<?>) reply.get("object")).get(0)).get("uid")).longValue();
    }

    static Map<String, Object> body(Map<String, Object> user, Object... pairs) {
        Map<String, Object> body = new HashMap<>();
        body.put("token", user.get("tokenKey"));
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    /** The explore centre and the device's fix, as a located user has them (no fix held from earlier runs). */
    static void at(double lat, double lng, String text) {
        new BaseActivity().clearLocation();
        AppPreferences.setPreference("search_location_lat", String.valueOf(lat));
        AppPreferences.setPreference("search_location_lng", String.valueOf(lng));
        AppPreferences.setPreference("cLat", String.valueOf(lat));
        AppPreferences.setPreference("cLon", String.valueOf(lng));
        AppPreferences.setPreference("search_location_text", text);
        AppPreferences.setPreference("current_address_text", text);
        AppPreferences.setBoolPreference("coachMarksShown", true);
    }

    /**
     * Waits as AppTestSupport.waitFor does, but lets 100 ms of the clock pass each round (so views lay
     * out, animate and delayed work runs) and gives slow machines a minute.
     */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the home screen and waits for the Dishes tab's first load. */
    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        until(() -> home.findViewById(R.id.progress_wheel).getVisibility() != View.VISIBLE);
        return home;
    }

    /** Taps tab "index" of the home screen's Explore strip; returns that tab's page. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(HomeActivity home, int index) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(index).performClick();
        until(() -> true);
        HomeTabFragment tabs = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            tabs = f instanceof HomeTabFragment ? (HomeTabFragment) f : tabs;
        }
        return (T) tabs.adapter.getFragment(index);
    }
}
