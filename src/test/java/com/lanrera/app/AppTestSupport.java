package com.lanrera.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.server.LanreraServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the back-end replacement for the app under Robolectric and waits for the app's background work. */
public final class AppTestSupport {

    public static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private static LanreraServer server;
    private static int users;

    private AppTestSupport() {
    }

    /**
     * Starts the server once and points the app's SERVER_BASE_URL and IMAGE_BASE_URL settings at it. The device is
     * online through Wi-Fi and has no mobile radio, as a Wi-Fi-only tablet.
     */
    public static LanreraServer startServer() throws IOException {
        if (server == null) {
            server = LanreraServer.start(0);
        }
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(network).setActiveNetworkInfo(wifi);
        AppPreferences.setPreference("SERVER_BASE_URL", server.baseUrl());
        AppPreferences.setPreference("IMAGE_BASE_URL", server.imageBaseUrl());
        Constants.SERVER_BASE_URL = server.baseUrl();
        Constants.IMAGE_BASE_URL = server.imageBaseUrl();
        return server;
    }

    /** Location allowed, and the device's GPS reports this fix. */
    public static void locationFix(double lat, double lng, float accuracy) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) App.appContext.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Idles the main looper until the condition holds, letting AsyncTasks finish on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 0, 15000);
    }

    /** As waitFor, but lets 100 ms of the clock pass each round (views lay out, delayed work runs) for up to a minute. */
    public static void until(BooleanSupplier condition) {
        waitFor(condition, 100, 60000);
    }

    private static void waitFor(BooleanSupplier condition, long stepMillis, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            if (stepMillis > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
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

    /** Posts a JSON body to a server path as the app does and returns the parsed reply. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> call(String path, Map<String, Object> body) throws Exception {
        String reply = new HTTPJsonPost().postData(HTTPJsonPost.getExactURL(server.baseUrl(), path),
                new ObjectMapper().writeValueAsString(body));
        return new ObjectMapper().readValue(reply, Map.class);
    }

    /** Registers an account on the server and returns its login reply object (tokenKey, uid, ...). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> register(String username, String email, String password) throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("username", username);
        body.put("email", email);
        body.put("password", password);
        body.put("registrationType", "Lanrera");
        body.put("appToken", App.appContext.getString(R.string.app_registration_token));
        call("user/register", body);
        Map<String, Object> login = new HashMap<>();
        login.put("email", email);
        login.put("password", password);
        login.put("loginType", "Lanrera");
        return (Map<String, Object>) call("user/login", login).get("object");
    }

    /** A new account named name (startServer first). */
    public static Map<String, Object> user(String name) throws Exception {
        startServer();
        return register(name, name + "@food.example", "secret12");
    }

    /** The name with a unique ending (the server outlives a test class). */
    public static String unique(String name) {
        return name + (++users) + Long.toString(System.nanoTime() % 100000, 36);
    }

    /** A request body: the token of that account (null for a guest), then key, value pairs. */
    public static Map<String, Object> body(Map<String, Object> token, Object... pairs) {
        Map<String, Object> body = new HashMap<>();
        body.put("token", token == null ? null : token.get("tokenKey"));
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    /** A place saved as the app saves a Google place; phone may be empty. Returns its uid. */
    @SuppressWarnings("unchecked")
    public static long place(Map<String, Object> token, String name, String phone, double lat, double lng)
            throws Exception {
        return ((Number) ((Map<String, Object>) call("place/saveGooglePlaces", body(token, "googlePlaceId", name,
                "name", name, "address", "12 Church Street", "latitude", lat, "longitude", lng, "contact", phone))
                .get("object")).get("uid")).longValue();
    }

    /** A published post of a 1x1 photo of the dish at the place; returns the post's uid. */
    @SuppressWarnings("unchecked")
    public static long post(Map<String, Object> token, long placeId, String dish, String description) throws Exception {
        Object image = ((Map<String, Object>) call("postsShare/uploadMultipleDishImage", body(token, "image", PNG))
                .get("object")).get("uid");
        List<Map<String, Object>> posts = (List<Map<String, Object>>) call("dishPlaces/saveMultipleDishDetails",
                body(token, "dishImageIds", Collections.singletonList(image), "placeId", placeId, "dishName", dish,
                        "description", description, "min", "100", "max", "200")).get("object");
        return ((Number) posts.get(0).get("uid")).longValue();
    }

    /** Stores a session in the preferences as a login does. */
    public static void logIn(Map<String, Object> token) {
        AppPreferences.setPreference("pref_token", (String) token.get("tokenKey"));
        AppPreferences.setPreference("login_uid", String.valueOf(token.get("uid")));
        AppPreferences.setPreference(App.appContext.getString(R.string.pref_already_login), "login");
        AppPreferences.setPreference("loginType", "login");
    }

    /** The texts of the visible TextViews under a view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
