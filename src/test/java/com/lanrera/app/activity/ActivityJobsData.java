package com.lanrera.app.activity;

import static com.lanrera.app.AppTestSupport.call;

import android.widget.ListView;

import com.lanrera.app.AppTestSupport;
import com.lanrera.app.R;
import com.lanrera.app.fragment.NavigationDrawerFragment;
import com.lanrera.server.LanreraServer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 10 set-up: what other users do on the server, and the HomeActivity drawer. */
final class ActivityJobsData {

    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    private ActivityJobsData() {
    }

    static Map<String, Object> body(Map<String, Object> token, Object... pairs) {
        Map<String, Object> body = new HashMap<>();
        body.put("token", token.get("tokenKey"));
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    static Map<String, Object> user(String name) throws Exception {
        return AppTestSupport.register(name, name + "@food.example", "secret12");
    }

    /** Adds a place at the given point; returns its uid. */
    @SuppressWarnings("unchecked")
    static long place(Map<String, Object> token, String name, double lat, double lng) throws Exception {
        return ((Number) ((Map<String, Object>) call("place/addRestaurant", body(token, "name", name,
                "location", "1 Main St", "cityName", "Pune", "latitude", lat, "longitude", lng)).get("object"))
                .get("uid")).longValue();
    }

    /** Posts a photo of a dish at a place; returns the post uid. */
    @SuppressWarnings("unchecked")
    static long post(Map<String, Object> token, String dish, long placeId) throws Exception {
        Object imageId = ((Map<String, Object>) call("postsShare/uploadMultipleDishImage",
                body(token, "image", PNG)).get("object")).get("uid");
        List<Map<String, Object>> posts = (List<Map<String, Object>>) call("dishPlaces/saveMultipleDishDetails",
                body(token, "dishImageIds", Collections.singletonList(imageId), "placeId", placeId, "dishName", dish,
                        "description", "", "min", "100", "max", "200")).get("object");
        return ((Number) posts.get(0).get("uid")).longValue();
    }

    static void follow(Map<String, Object> who, Map<String, Object> whom) throws Exception {
        Map<String, Object> entry = new HashMap<>();
        entry.put("userId", whom.get("uid"));
        entry.put("followingValue", true);
        call("user/followUser", body(who, "userList", Collections.singletonList(entry)));
    }

    /** Taps a row of the HomeActivity drawer (0 home ... 5 settings). */
    static void drawer(HomeActivity home, int row) {
        ListView list = (ListView) ((NavigationDrawerFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer)).getView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppTestSupport.waitFor(() -> true);
    }

    /** The push key the server holds for a user (the server has no path that reads it back). */
    static String gcmKey(Number uid) {
        try {
            Field store = LanreraServer.class.getDeclaredField("store");
            store.setAccessible(true);
            Object s = store.get(AppTestSupport.startServer());
            Field users = s.getClass().getDeclaredField("users");
            users.setAccessible(true);
            Object user = ((Map<?, ?>) users.get(s)).get(uid.longValue());
            Field key = user.getClass().getDeclaredField("gcmKey");
            key.setAccessible(true);
            return (String) key.get(user);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
