package com.lanrera.app.activity;

import static com.lanrera.app.AppTestSupport.body;
import static com.lanrera.app.AppTestSupport.call;

import android.widget.ListView;

import com.lanrera.app.AppTestSupport;
import com.lanrera.app.R;
import com.lanrera.app.fragment.NavigationDrawerFragment;
import com.lanrera.server.LanreraServer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Issue 10 set-up: what other users do on the server, and the HomeActivity drawer. */
final class ActivityJobsData {

    private ActivityJobsData() {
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
