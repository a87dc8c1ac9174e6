/*
 * Checks how the app sets the point the user explores from and the place where a new dish was
 * eaten. It uses Robolectric shadows for the location manager, permissions, the geocoder and
 * Places. DeviceGeocoder replaces Geocoder for the whole class and answers every lookup with the
 * one static address the current test sets. device() also enables GPS and hands the app a fix
 * through AppTestSupport.locationFix. The tests drive SplashActivity, HomeActivity's location
 * dialog and CameraImageEditActivity. They read the outcome from preferences such as cLat,
 * search_location_* and dish_location_*, from the toolbar text, and from ExploreDishFragment's
 * dish list.
 */
package com.lanrera.app.fragment;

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

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.lanrera.app.App;
import com.lanrera.app.AppTestSupport;
import com.lanrera.app.R;
import com.lanrera.app.activity.CameraImageEditActivity;
import com.lanrera.app.activity.HomeActivity;
import com.lanrera.app.activity.SplashActivity;
import com.lanrera.app.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** J12-J14: where the user explores from, and the dish location of a new post. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationJobsTest.DeviceGeocoder.class)
public class LocationJobsTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    /** The device's geocoder: it names every point with the address the run gives it. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static and shared by the class's tests, so the last address set stays in use until a
         * test replaces it.
         */
        static Address address;

        @Implementation
        protected static boolean isPresent() {
            // Answers true, so a caller that checks Geocoder.isPresent goes on to geocode.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored: every point maps to the same single
            // address.
            return Collections.singletonList(address);
        }
    }

    /** The device: location allowed, GPS on, a 10 m fix at lat/lng, and the one-line address the geocoder gives it. */
    private static void device(double lat, double lng, String street, String town) {
        LocationManager manager = (LocationManager) App.appContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DeviceGeocoder.address = new Address(Locale.US);
        // With the address line, locality and country set, the app builds texts such as "12 Lake
        // Road, Laketown, Testland", as j14 expects.
        DeviceGeocoder.address.setAddressLine(0, street);
        DeviceGeocoder.address.setLocality(town);
        DeviceGeocoder.address.setCountryName("Testland");
        AppTestSupport.locationFix(lat, lng, 10);
    }

    /** Types into the place box of the location dialog and takes the first suggestion. */
    private static void pick(Dialog dialog, String text) {
        AutoCompleteTextView box = dialog.findViewById(R.id.editTextSearchView);
        until(() -> true);
        box.setText(text);
        // Typing triggers the place suggestions; the wait ends once the adapter holds at least
        // one.
        until(() -> box.getAdapter().getCount() > 0);
        if (!box.isPopupShowing()) {
            // Opening the drop-down when it is not yet showing makes the latest ListPopupWindow
            // below this box's suggestion list.
            box.showDropDown();
        }
        ListPopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        until(() -> list.getListView().getChildCount() > 0);
        // Row 0 is the first suggestion, taken as a tap would take it.
        list.performItemClick(0);
    }

    private static String pref(String key) {
        return AppPreferences.getPreference(key);
    }

    @Test
    public void j14AllowedLocationGivesTheFixAndItsAddress() throws Exception {
        logIn(user(unique("local")));
        device(41.5, -28.5, "12 Lake Road", "Laketown");
        // With a logged-in user and a device fix, the splash is expected to go on to HomeActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("41.5", pref("cLat"));
        assertEquals("-28.5", pref("cLon"));
        assertEquals("41.5", pref("search_location_lat"));
        // The address comes from the geocoder after the fix, so it is waited for. The same text
        // then labels the explore location.
        until(() -> "12 Lake Road, Laketown, Testland".equals(pref("current_address_text")));
        assertEquals("12 Lake Road, Laketown, Testland", pref("search_location_text"));
    }

    @Test
    public void j14RefusedLocationUsesTheDefault() throws Exception {
        logIn(user(unique("private")));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The denial is delivered straight to the splash's permission callback, as the system
        // would after a refused prompt.
        splash.onRequestPermissionsResult(50, new String[] {FINE}, new int[] {PackageManager.PERMISSION_DENIED});

        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("To access location, go to settings and give lanrera Location permissions",
                ShadowToast.getTextOfLatestToast());
        // A refusal falls back to a fixed default point, stored both as the device fix and as the
        // explore centre.
        assertEquals("12.970486", pref("cLat"));
        assertEquals("77.641356", pref("cLon"));
        assertEquals("12.970486", pref("search_location_lat"));
    }

    @Test
    public void j12SetTheExploreLocationByPlaceOrAroundMe() throws Exception {
        Map<String, Object> cook = user(unique("cook"));
        post(cook, place(cook, "Lakeside Kitchen", "", 41.0, -44.0), "Trout", "");
        post(cook, place(cook, "Hilltop Cafe", "", 41.8, -44.0), "Pancake", "");
        // Registers a Places entry so the dialog's suggestions can offer Lakeshore for the typed
        // text.
        Places.addPlace("lake-1", "Lakeshore", "Lake Road, Laketown", null, new LatLng(41.0, -44.0));
        logIn(user(unique("eater")));
        // Explore starts away from both places, so a change of location is needed to centre on
        // either.
        Discovery.at(41.5, -46.0, "Nowhere");
        HomeActivity home = Discovery.home();
        TextView toolbar = (TextView) home.findViewById(R.id.searchLocationView);
        View places = Discovery.tab(home, 1).getView();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the toolbar's 2 s tap guard
        toolbar.performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        AutoCompleteTextView box = search.findViewById(R.id.editTextSearchView);
        box.setText("Lakeshx");
        box.requestFocus();
        // A non-zero width means the dialog has been laid out, so the focused box can take the key
        // event sent through the dialog.
        until(() -> box.getWidth() > 0);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("Lakesh", box.getText().toString()); // a hardware delete key reaches the field
        pick(search, "Lakesh");
        until(() -> visibleTexts(places).contains("Lakeside Kitchen"));
        // The toolbar label joins the picked place's name and address with a comma.
        assertEquals("Lakeshore, Lake Road, Laketown", toolbar.getText().toString());
        assertEquals("41.0", pref("search_location_lat"));
        // The test expects only Trout, since Hilltop Cafe lies 0.8 degrees, about 89 km, north of
        // Lakeside Kitchen.
        until(() -> ExploreDishFragment.exploreDishPlacesList.size() == 1);
        assertEquals("Trout", ExploreDishFragment.exploreDishPlacesList.get(0).getDish().getDishName());

        // A new device fix and address at Hilltop Cafe, which the "around me" choice below uses.
        device(41.8, -44.0, "1 Hill Street", "Hilltown");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the toolbar's 2 s tap guard
        toolbar.performClick();
        // "Around me" centres explore on the device fix instead of a picked place.
        ShadowDialog.getLatestDialog().findViewById(R.id.showAroundLayout).performClick();
        until(() -> visibleTexts(places).contains("Hilltop Cafe") && !visibleTexts(places).contains("Lakeside Kitchen"));
        assertEquals("41.8", pref("search_location_lat"));
        // The toolbar label comes from the geocoder and may arrive after the places list has
        // reloaded.
        until(() -> "1 Hill Street, Hilltown, Testland".equals(toolbar.getText().toString()));
        assertEquals("Pancake", ExploreDishFragment.exploreDishPlacesList.get(0).getDish().getDishName());
    }

    /** Leaving the home screen while "around me" waits for a fix ends the wait and its dialog. */
    @Test
    public void j12AroundMeWaitEndsWithTheScreen() throws Exception {
        logIn(user(unique("eater")));
        Discovery.at(41.5, -46.0, "Nowhere");
        // Location is granted and GPS enabled, but no fix is given, so "around me" has to wait.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        shadowOf((LocationManager) App.appContext.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        until(() -> screen.get().findViewById(R.id.progress_wheel).getVisibility() != View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the toolbar's 2 s tap guard
        screen.get().findViewById(R.id.searchLocationView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.showAroundLayout).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        // The waiting dialog stays up while no fix has arrived.
        assertTrue(waiting.isShowing());

        // Destroying the activity must also dismiss the waiting dialog.
        screen.pause().stop().destroy();
        assertFalse(waiting.isShowing());
        AppPreferences.setPreference("cLat", "41.6"); // a fix that comes after all
        AppPreferences.setBoolPreference("minAccuracyReached", true);
        // Two seconds of main-looper time let any pending check run. The explore centre must stay
        // at 41.5, so the late fix is not applied after the screen is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("41.5", pref("search_location_lat"));
    }

    @Test
    public void j13AnEmptyAreaOffersCitiesAndOneReloadsTheTabs() throws Exception {
        Map<String, Object> cook = user(unique("cook"));
        post(cook, place(cook, "Goan Shack", "", 15.54, 73.76), "Fish Curry", "");
        logIn(user(unique("eater")));
        // An explore centre with no posts nearby, so the Dishes tab shows its empty message and
        // city shortcuts such as Goa.
        Discovery.at(-45.0, -100.0, "Empty Sea");
        HomeActivity home = Discovery.home();
        View dishes = Discovery.tab(home, 0).getView();
        until(() -> visibleTexts(dishes).contains("This doesn't look too promising. Try a different locality, maybe?"));
        assertTrue(visibleTexts(dishes).contains("Goa"));

        // Choosing Goa moves the explore centre there and reloads the tabs, which brings in the
        // Goan Shack post.
        dishes.findViewById(R.id.goaLocation).performClick();
        until(() -> ExploreDishFragment.exploreDishPlacesList != null
                && !ExploreDishFragment.exploreDishPlacesList.isEmpty());
        assertEquals("Fish Curry", ExploreDishFragment.exploreDishPlacesList.get(0).getDish().getDishName());
        assertEquals("Goa, Goa, India", ((TextView) home.findViewById(R.id.searchLocationView)).getText().toString());
        assertEquals("15.541302", pref("search_location_lat"));
    }

    /**
     * 'postLocation' keeps the dish location apart: picking where a dish was eaten leaves the explore location.
     * A bare point picked on the map is then tagged with its geocoded address.
     */
    @Test
    public void dishLocationPickLeavesTheExploreLocation() throws Exception {
        Map<String, Object> cook = user(unique("cook"));
        place(cook, "Dockside Diner", "", 42.5, -50.5);
        Places.addPlace("dock-1", "Docks", "Harbour Road, Port", null, new LatLng(42.5, -50.5));
        logIn(user(unique("eater")));
        Discovery.at(42.0, -50.0, "Exploretown");
        // An 8 by 8 PNG in a temp file is the photo the editor opens from its "paths" extra.
        File photo = File.createTempFile("dish", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(photo.getPath()));
        CameraImageEditActivity editor = Robolectric.buildActivity(CameraImageEditActivity.class,
                new Intent(App.appContext, CameraImageEditActivity.class).putExtra("paths", paths)).setup().get();
        // The dish-location field appears only after Next has moved the editor on.
        editor.findViewById(R.id.next).performClick();
        until(() -> editor.findViewById(R.id.dishLocation) != null);

        editor.findViewById(R.id.dishLocation).performClick();
        pick(ShadowDialog.getLatestDialog(), "Docks");
        until(() -> visibleTexts(editor.findViewById(R.id.restaurantListView)).contains("Dockside Diner"));
        assertEquals("-50.5", pref("dish_location_lng"));
        assertEquals("42.5", pref("dish_location_lat"));
        assertEquals("-50.0", pref("search_location_lng"));
        // The pick stores the Docks point in dish_location_*. search_location_* keep the 42.0,
        // -50.0 centre that Discovery.at stored.
        assertEquals("42.0", pref("search_location_lat"));

        // A bare point picked on the map: the geocoder's one address line, and no phone number.
        DeviceGeocoder.address = new Address(Locale.US);
        // This address has only a street line and no locality or country, so the geocoded text is
        // just that line.
        DeviceGeocoder.address.setAddressLine(0, "3 Quay Street");
        editor.findViewById(R.id.pickOnMap).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The picked place has an empty address, so the add dialog must fill it in from the
        // geocoder.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, PlacePicker.resultIntent(
                Places.addPlace("quay-1", "Dropped pin", "", null, new LatLng(42.51, -50.51), 1029)));
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("3 Quay Street", ((TextView) add.findViewById(R.id.latlngAddress)).getText().toString());
        ((TextView) add.findViewById(R.id.latlngName)).setText("Quay Grill");
        // Adding the named point makes it the dish's restaurant.
        add.findViewById(R.id.latlngAdd).performClick();
        TextView restaurant = (TextView) editor.findViewById(R.id.restaurantName);
        until(() -> "Quay Grill".contentEquals(restaurant.getText()));
    }
}
