/*
 * Checks the low-level helpers the feature tests depend on. These are Utils (distance by the
 * km/mile preference, e-mail check, relative-age labels), strict JSON mapping in POJOToJSON, and
 * ImageLoader's handling of a reused ImageView. The last test starts the test server and logs in
 * through JsonPostFactory's HTTPJsonPost. The distance test writes a shared preference that later
 * reads in the same process will see.
 */
package com.lanrera.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lanrera.app.App;
import com.lanrera.app.AppTestSupport;
import com.lanrera.app.R;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.utils.lazyloader.ImageLoader;

import org.codehaus.jackson.map.JsonMappingException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;

/** The rules the jobs rest on: distances, e-mail check, ages, JSON mapping, the HTTP round trip and the image loader. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void distanceFollowsTheKmOrMileSetting() {
        String setting = App.appContext.getString(R.string.pref_setting_km_mile);
        AppPreferences.setBoolPreference(setting, false);
        // A tenth of a degree of latitude is about 11.12 km, shown as "11.1" when the preference
        // is false.
        assertEquals("11.1", Utils.computeDistanceAndBearingV1(0, 0, 0.1, 0, App.appContext));
        AppPreferences.setBoolPreference(setting, true);
        // With the preference true, 11.12 km / 1.609 gives about 6.91, shown as "6.9" miles.
        assertEquals("6.9", Utils.computeDistanceAndBearingV1(0, 0, 0.1, 0, App.appContext));
    }

    @Test
    public void emailCheck() {
        assertTrue(Utils.isValidEmail("ana@food.example"));
        assertFalse(Utils.isValidEmail("ana@"));
        assertFalse(Utils.isValidEmail(null));
    }

    @Test
    public void daysBetweenLabels() {
        Date now = new Date();
        // Five seconds gives "just now", while 61 minutes gives "1 hour ago", so partial hours are
        // dropped.
        assertEquals("just now", Utils.daysBetween(new Date(now.getTime() - 5000), now));
        assertEquals("5 mins ago", Utils.daysBetween(new Date(now.getTime() - 5 * 60000), now));
        assertEquals("1 hour ago", Utils.daysBetween(new Date(now.getTime() - 61 * 60000), now));
        assertEquals("3 days ago", Utils.daysBetween(new Date(now.getTime() - 3 * 86400000L), now));
    }

    @Test
    public void repliesWithUnknownPropertiesAreRejected() throws Exception {
        // Known fields map normally, and uid 7 arrives as a Long.
        LoginDTO dto = POJOToJSON.fromJson(
                "{\"status\":\"SUCCESS\",\"message\":\"ok\",\"object\":{\"tokenKey\":\"t\",\"uid\":7}}", LoginDTO.class);
        assertEquals(Long.valueOf(7), dto.getObject().getUid());
        try {
            // The unknown field "extra" must raise JsonMappingException, the parent of Jackson's
            // unrecognized-property error.
            POJOToJSON.fromJson("{\"status\":\"SUCCESS\",\"extra\":1}", LoginDTO.class);
            fail("unknown property accepted");
        } catch (JsonMappingException expected) {
        }
    }

    @Test
    public void imageLoaderShowsOnlyTheLatestPictureOfARecycledView() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String first = new File(screen.getCacheDir(), "first.png").getPath();
        String latest = new File(screen.getCacheDir(), "latest.png").getPath();
        for (String path : new String[] {first, latest}) {
            // Both files hold the same PNG bytes, so only which request wins can differ, not the
            // pixels.
            Files.write(new File(path).toPath(), Base64.getDecoder().decode(AppTestSupport.PNG));
        }
        ImageLoader loader = new ImageLoader(screen);
        ImageView cached = new ImageView(screen);
        ImageView row = new ImageView(screen);
        // The first load of latest goes into a separate view and is awaited until its placeholder
        // drawable is replaced.
        loader.DisplayImage(latest, cached, 2, 20, 20);
        Drawable stub = cached.getDrawable();
        AppTestSupport.waitFor(() -> cached.getDrawable() != stub);
        loader.DisplayImage(first, row, 2, 20, 20);
        // The row asks for latest before first has loaded, as a recycled list row would.
        loader.DisplayImage(latest, row, 2, 20, 20); // recycled before the first picture arrived
        long end = System.currentTimeMillis() + 1000;
        // Waiting a full second gives a late result for first time to land on the row.
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
        // The row must end with the very Drawable the first view got, so the stale first picture
        // never replaces it.
        assertSame(cached.getDrawable(), row.getDrawable());
    }

    @Test
    public void loginRoundTripThroughTheFactory() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.register("roundtrip", "roundtrip@food.example", "secret12");
        assertTrue(JsonPostFactory.getJsonPost() instanceof HTTPJsonPost);
        HashMap<String, String> body = new HashMap<>();
        // The username goes in the email field, and the server accepts it as the login name.
        body.put("email", "roundtrip");
        body.put("password", "secret12");
        body.put("loginType", "Lanrera");
        // getExactURL joins the base URL and the login path, and getJsonBodyParams turns the map
        // into the JSON body.
        String reply = JsonPostFactory.getJsonPost().postData(
                HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, App.appContext.getString(R.string.login_url)),
                Utils.getJsonBodyParams(body));
        LoginDTO login = POJOToJSON.fromJson(reply, LoginDTO.class);
        assertEquals("SUCCESS", login.getStatus());
        assertEquals("roundtrip", login.getObject().getUsername());
        body.put("password", "wrong");
        reply = JsonPostFactory.getJsonPost().postData(
                HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, "user/login"), Utils.getJsonBodyParams(body));
        // A wrong password comes back as a normal reply with status FAILURE rather than an
        // exception.
        assertEquals("FAILURE", POJOToJSON.fromJson(reply, LoginDTO.class).getStatus());
    }
}
