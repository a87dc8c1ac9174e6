package com.lanrera.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.google.android.gms.plus.Plus;
import com.lanrera.app.App;
import com.lanrera.app.AppTestSupport;
import com.lanrera.app.R;
import com.lanrera.server.LanreraServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

/** Steps shared by the start-up, account and session job tests. */
final class AccountSteps {

    private AccountSteps() {
    }

    /** The device as each test finds it: the server running, GPS on, no Google or Facebook account. */
    static LanreraServer device() throws IOException {
        LanreraServer server = AppTestSupport.startServer();
        LocationManager location = (LocationManager) App.appContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Plus.setAccount(null, null, null, null);
        FacebookSdk.setStandInAccount(null, null);
        return server;
    }

    /** Location allowed, and the device's only fix is 60 m wide: too rough to end a location run early. */
    static void roughFix() {
        AppTestSupport.locationFix(19.07, 72.87, 60);
    }

    /**
     * Lets time pass until the activity starts another one (passing over the location permission
     * prompt, left unanswered), checks which, and returns its intent.
     */
    static Intent starts(Class<? extends Activity> expected, Activity from) {
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            do {
                next[0] = shadowOf(from).getNextStartedActivity();
            } while (next[0] != null && next[0].getComponent() == null);
            return next[0] != null;
        });
        assertEquals(next[0].toString(), new ComponentName(from, expected), next[0].getComponent());
        return next[0];
    }

    /** Waits for the toast with this text (server replies arrive on other threads). */
    static void toast(String text) {
        AppTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks after a pause, as a user does (LoginActivity drops taps within 2 s of the last one). */
    static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.findViewById(id).performClick();
    }

    /** Opens HomeActivity's drawer row (5 = Settings). */
    static HomeActivity homeWithDrawerRow(int row) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }
}
