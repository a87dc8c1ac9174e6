package com.lanrera.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.lanrera.app.App;
import com.lanrera.app.AppTestSupport;
import com.lanrera.app.R;
import com.lanrera.app.preferences.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Places and posts made on the server as their owners would, for the place and post jobs' tests. */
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

    /** A new account (the server outlives a test class, so names get a unique ending). */
    static Map<String, Object> user(String name) throws Exception {
        AppTestSupport.startServer();
        String unique = name + Long.toString(System.nanoTime() % 1000000, 36);
        return AppTestSupport.register(unique, unique + "@food.example", "secret12");
    }

    static Map<String, Object> body(Map<String, Object> user, Object... pairs) {
        Map<String, Object> body = new HashMap<>();
        body.put("token", user == null ? null : user.get("tokenKey"));
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> object(String path, Map<String, Object> body) throws Exception {
        return (Map<String, Object>) AppTestSupport.call(path, body).get("object");
    }

    /** A place saved as the app saves a Google place; phone may be empty. */
    static long place(Map<String, Object> user, String name, String phone, double lat, double lng) throws Exception {
        return ((Number) object("place/saveGooglePlaces", body(user, "googlePlaceId", name, "name", name,
                "address", "12 Church Street", "latitude", lat, "longitude", lng, "contact", phone)).get("uid")).longValue();
    }

    /** A published post of a small photo of the dish at the place; returns the post's uid. */
    @SuppressWarnings("unchecked")
    static long post(Map<String, Object> user, long place, String dish, String description) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Object image = object("postsShare/uploadMultipleDishImage",
                body(user, "image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))).get("uid");
        List<Map<String, Object>> posts = (List<Map<String, Object>>) AppTestSupport.call("dishPlaces/saveMultipleDishDetails",
                body(user, "dishImageIds", Collections.singletonList(image), "placeId", place, "dishName", dish,
                        "description", description, "min", "100", "max", "200")).get("object");
        return ((Number) posts.get(0).get("uid")).longValue();
    }
}
