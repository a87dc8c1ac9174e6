package com.lanrera.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.server.LanreraServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the back-end replacement for the app under Robolectric and waits for the app's background work. */
public final class AppTestSupport {

    private static LanreraServer server;

    private AppTestSupport() {
    }

    /** Starts the server once and points the app's SERVER_BASE_URL and IMAGE_BASE_URL settings at it. */
    public static LanreraServer startServer() throws IOException {
        if (server == null) {
            server = LanreraServer.start(0);
        }
        AppPreferences.setPreference("SERVER_BASE_URL", server.baseUrl());
        AppPreferences.setPreference("IMAGE_BASE_URL", server.imageBaseUrl());
        Constants.SERVER_BASE_URL = server.baseUrl();
        Constants.IMAGE_BASE_URL = server.imageBaseUrl();
        return server;
    }

    /** Idles the main looper until the condition holds, letting AsyncTasks finish on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
