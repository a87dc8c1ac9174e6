package com.lanrera.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanrera.app.App;
import com.lanrera.app.AppTestSupport;
import com.lanrera.app.R;
import com.lanrera.app.preferences.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The place page, layout and located-user steps of the place and post jobs' tests. */
final class PlacePostFixture {

    /** Where the places are, and the user: far from the other jobs' test data. */
    static final double LAT = 48.85;
    static final double LNG = 2.35;

    private PlacePostFixture() {
    }

    /** Opens a place page as the explore places list does and waits for its first page (the server's address). */
    static ActivityController<RestaurantDishActivity> placePage(long place, String name) {
        Intent intent = new Intent(App.appContext, RestaurantDishActivity.class).putExtra("place_uid", place)
                .putExtra("name", name).putExtra("lat", LAT + 0.01).putExtra("lng", LNG).putExtra("followFlag", false);
        ActivityController<RestaurantDishActivity> page = Robolectric.buildActivity(RestaurantDishActivity.class, intent)
                .setup();
        TextView address = (TextView) page.get().findViewById(R.id.restaurantAddress);
        AppTestSupport.waitFor(() -> address.length() > 0);
        return page;
    }

    /** Lays a view out on a phone-sized screen, as a frame would; returns it. */
    static <T extends View> T layout(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** The explore centre and the device's fix of a located user. */
    static void at(double lat, double lng) {
        AppPreferences.setPreference("search_location_lat", String.valueOf(lat));
        AppPreferences.setPreference("search_location_lng", String.valueOf(lng));
        AppPreferences.setPreference("cLat", String.valueOf(lat));
        AppPreferences.setPreference("cLon", String.valueOf(lng));
        AppPreferences.setPreference("search_location_text", "Paris");
        AppPreferences.setBoolPreference("coachMarksShown", true);
        // a fix left by an earlier test (held statically) is forgotten, so the stored one is used
        new BaseActivity().clearLocation();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> object(String path, Map<String, Object> body) throws Exception {
        return (Map<String, Object>) AppTestSupport.call(path, body).get("object");
    }
}
