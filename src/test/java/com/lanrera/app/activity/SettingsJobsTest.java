/*
 * Robolectric tests for Settings and the features tied to it: distance units, notification
 * switches, photo resolution, the Instagram link, the About page, the rate dialog on post views,
 * the server chooser, and first-run coach marks. Each test starts the test server, creates its own
 * user, and usually opens Settings through the settings helper (log in, build HomeActivity, open
 * drawer row 5). Background work is awaited with waitFor polling a condition. Results are read
 * from visible texts, toasts, queued intents, AppPreferences and direct server calls. Tests also
 * write static fields such as Constants.SERVER_BASE_URL and MultipleImageEditFragment.paths, and
 * editedSize resets paths before reading it.
 */
package com.lanrera.app.activity;

import static com.lanrera.app.AppTestSupport.body;
import static com.lanrera.app.AppTestSupport.call;
import static com.lanrera.app.AppTestSupport.logIn;
import static com.lanrera.app.AppTestSupport.place;
import static com.lanrera.app.AppTestSupport.post;
import static com.lanrera.app.AppTestSupport.user;
import static com.lanrera.app.AppTestSupport.visibleTexts;
import static com.lanrera.app.AppTestSupport.waitFor;
import static com.lanrera.app.activity.ActivityJobsData.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrera.app.App;
import com.lanrera.app.AppTestSupport;
import com.lanrera.app.BuildConfig;
import com.lanrera.app.R;
import com.lanrera.app.fragment.HomeTabFragment;
import com.lanrera.app.fragment.MultipleImageEditFragment;
import com.lanrera.app.fragment.PrivacyPolicyFragment;
import com.lanrera.app.fragment.ServerChange;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.widget.CoachMarkDialog;
import com.lanrera.app.widget.CoachMarksPeople;
import com.lanrera.app.widget.CoachMarksPlaces;

import net.londatiga.android.instagram.InstagramApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Issue 10, settings and the rest: J54-J58, J61-J64. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    /** A logged-in user's HomeActivity with Settings open from the drawer. */
    private static HomeActivity settings(Map<String, Object> me) {
        // logIn runs before the activity is built, so HomeActivity starts with the session already
        // stored.
        logIn(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Row 5 opens Settings; other tests use row 0 to return to the feed.
        drawer(home, 5);
        return home;
    }

    private static List<String> texts(HomeActivity home) {
        // Only text inside the fragment container counts, so drawer or toolbar text never matches.
        return visibleTexts(home.findViewById(R.id.container));
    }

    @Test
    public void j54DistanceLabelsFollowKmOrMiles() throws Exception {
        Map<String, Object> me = user("ann54");
        // The place is 0.1 degree of latitude north of the stored location at the same longitude.
        // That is about 11.1 km, and 11.1 / 1.609 is about 6.9 miles, which are the labels the
        // test expects.
        post(me, place(me, "Cafe Fiftyfour", "", 18.6, 73.85), "Poha", "");
        AppPreferences.setPreference("cLat", "18.5");
        AppPreferences.setPreference("cLon", "73.85");
        // Both the current and the search location are set to the same point, so either one yields
        // the same distance.
        AppPreferences.setPreference("search_location_lat", "18.5");
        AppPreferences.setPreference("search_location_lng", "73.85");
        HomeActivity home = settings(me);
        // Each label is expected twice; waitFor covers the feed loading in the background.
        waitFor(() -> Collections.frequency(texts(home), "11.1 Km") == 2);
        home.findViewById(R.id.miles).performClick();
        // Returning to the feed redraws its labels in the unit just chosen.
        drawer(home, 0);
        assertEquals(2, Collections.frequency(texts(home), "6.9 Mile(s)"));
        assertFalse(texts(home).contains("11.1 Km"));
    }

    @Test
    public void j55NotificationSwitchesSyncWithServer() throws Exception {
        Map<String, Object> me = user("ann55");
        // Email notifications are turned off on the server first, so the expected switch states
        // (push on, email off) must come from the server rather than from local defaults.
        call("user/setNotification", body(me, "notificationName", "email", "notificationValue", false));
        HomeActivity home = settings(me);
        SwitchCompat push = (SwitchCompat) home.findViewById(R.id.notificationSwitch);
        SwitchCompat email = (SwitchCompat) home.findViewById(R.id.emailSwitch);
        // The switches are enabled only once their states have loaded.
        waitFor(() -> push.isEnabled() && email.isEnabled());
        assertTrue(push.isChecked());
        assertFalse(email.isChecked());
        push.performClick();
        waitFor(() -> !AppPreferences.getBoolPreference("push_notification"));
        assertFalse(push.isChecked());
        // The toggle must reach the server as well as the local preference.
        assertEquals(false, call("settings/getNotificationStatus", body(me, "settingName", "notification")).get("object"));

        // Nothing listens on port 1, so the next toggle's request fails. The switch must show the
        // network error and stay off.
        Constants.SERVER_BASE_URL = "http://127.0.0.1:1/platform/";
        push.performClick();
        waitFor(() -> home.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(push.isChecked());
    }

    @Test
    public void j55SettingChecks() throws Exception {
        HomeActivity home = settings(user("ann55c"));
        SwitchCompat email = (SwitchCompat) home.findViewById(R.id.emailSwitch);
        waitFor(email::isEnabled);
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking both mobile and wifi as disconnected makes the connectivity check fail before
        // any request, so the toast is already there without waiting.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        email.performClick();
        assertEquals(home.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        drawer(home, 0);
        // With push_notification removed and a token the server rejects, reopening Settings must
        // end in the session-expired toast, a finishing HomeActivity and a started SplashActivity.
        AppPreferences.removePreference("push_notification");
        AppPreferences.setPreference("pref_token", "expired");
        drawer(home, 5);
        waitFor(home::isFinishing);
        assertEquals("Your session expired!", ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // As a guest (skippedLogin), changing units must not sign out or clear the stored guest
        // state.
        AppPreferences.setBoolPreference("skippedLogin", true);
        AppPreferences.setPreference("current_address_text", "Koregaon Park, Pune");
        HomeActivity guest = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drawer(guest, 5);
        guest.findViewById(R.id.miles).performClick();
        boolean[] synced = new boolean[1];
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this no-op has run, any task
        // the miles click queued before it has finished. Idling the main looper then delivers that
        // task's result.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> synced[0] = true);
        waitFor(() -> synced[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guest.isFinishing());
        assertTrue(AppPreferences.getBoolPreference("skippedLogin"));
        // The km/mile preference reads true after the miles click.
        assertTrue(AppPreferences.getBoolPreference(guest.getString(R.string.pref_setting_km_mile)));
        assertEquals("Koregaon Park, Pune", AppPreferences.getPreference("current_address_text"));
        // The guest's sign-up row opens registration.
        guest.findViewById(R.id.signUpLayout).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j56HighResolutionSwitchSetsTheEditorsSize() throws Exception {
        HomeActivity home = settings(user("ann56"));
        File photo = new File(home.getCacheDir(), "wide.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is 2600 by 1300, wider than either resolution limit and taller than the
            // lower one.
            Bitmap.createBitmap(2600, 1300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SwitchCompat resolution = (SwitchCompat) home.findViewById(R.id.resolutionSwitch);
        // The first click must switch high resolution on, so the switch must start off.
        resolution.performClick();
        assertEquals(2400, AppPreferences.getIntPreference("preferred_resolution"));
        // The expected side equals the smaller of the short side and the limit: min(1300, 2400) =
        // 1300 and min(1300, 1200) = 1200.
        assertEquals(1300, editedSize(photo));
        resolution.performClick();
        assertEquals(1200, AppPreferences.getIntPreference("preferred_resolution"));
        assertEquals(1200, editedSize(photo));
    }

    /** Opens the photo in the editor and returns the side of the square it saves. */
    private static int editedSize(File photo) {
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(photo.getPath()));
        // Clearing the static list keeps waitFor from reading the output of an earlier call.
        MultipleImageEditFragment.paths = null;
        Robolectric.buildActivity(CameraImageEditActivity.class,
                new Intent().putStringArrayListExtra("paths", paths)).setup();
        int[] side = new int[1];
        waitFor(() -> {
            Bitmap saved = MultipleImageEditFragment.paths == null ? null
                    : BitmapFactory.decodeFile(MultipleImageEditFragment.paths.get(0));
            // The side stays 0 until the saved file decodes to a square, so a missing or
            // non-square bitmap keeps the loop waiting.
            side[0] = saved == null || saved.getWidth() != saved.getHeight() ? 0 : saved.getWidth();
            return side[0] > 0;
        });
        return side[0];
    }

    /** The switch mirrors the Instagram link; off unlinks it, so the next import signs in (and links) again. */
    @Test
    public void j57InstagramSwitchLinksOrUnlinksInstagram() throws Exception {
        // With an account set on InstagramApp, building InstagramActivity sets instaGramFlag,
        // which is the state the switch reads.
        InstagramApp.setAccount("ann57insta", Collections.<String>emptyList());
        Robolectric.buildActivity(InstagramActivity.class).setup();
        waitFor(() -> AppPreferences.getBoolPreference("instaGramFlag"));
        HomeActivity home = settings(user("ann57"));
        SwitchCompat insta = (SwitchCompat) home.findViewById(R.id.instaSwitch);
        assertTrue(insta.isChecked());
        insta.performClick();
        // Switching off clears the flag at once, with no wait. A new import then sets it again.
        assertFalse(AppPreferences.getBoolPreference("instaGramFlag"));
        Robolectric.buildActivity(InstagramActivity.class).setup();
        waitFor(() -> AppPreferences.getBoolPreference("instaGramFlag"));
    }

    @Test
    public void j58AboutShowsVersionTermsAndLinks() throws Exception {
        HomeActivity home = settings(user("ann58"));
        // The header row opens About; the version field appears once that screen has loaded.
        home.findViewById(R.id.headerLayout).performClick();
        waitFor(() -> home.findViewById(R.id.versionNo) != null);
        assertTrue(texts(home).contains("Version 1.16.7"));
        int[] links = {R.id.rateUs, R.id.facebookLike, R.id.twitterFollow};
        String[] urls = {"market://details?id=com.lanrera.app", "http://www.facebook.com/ExampleFoodApp",
                "https://twitter.com/ExampleFoodApp"};
        // links and urls pair by index. Each click must queue one ACTION_VIEW intent, and
        // getNextStartedActivity removes it so the next iteration reads the next intent.
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
        home.findViewById(R.id.termsAndC).performClick();
        waitFor(() -> home.findViewById(R.id.privacyPolicyList) != null);
        home.findViewById(R.id.privacyPolicyList).performClick();
        // The privacy row replaces the terms list in tAndCRoot with PrivacyPolicyFragment.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.tAndCRoot) instanceof PrivacyPolicyFragment);
        assertTrue(texts(home).stream().anyMatch(t -> t.startsWith("Lanrera stores the details you give it")));
    }

    /** Opens a post as the given view of the user's posts; returns the rate dialog if it shows. */
    private static Dialog viewPost(long post, int viewNumber) {
        // Storing one less than viewNumber makes this open the viewNumber-th view: for 10, 9 is
        // stored.
        AppPreferences.setIntPreference("viewCount", viewNumber - 1);
        // getLatestDialog keeps returning the last dialog ever shown, so only a different dialog
        // after the open counts as the rate dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        Intent open = new Intent().putExtra(App.appContext.getString(R.string.args_dish_place_uid), post);
        ViewPostActivity screen = Robolectric.buildActivity(ViewPostActivity.class, open).setup().get();
        waitFor(() -> true);
        shadowOf(screen).getNextStartedActivity();
        return ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void j61FeedbackFromTheRateDialogReachesTheServer() throws Exception {
        Map<String, Object> me = user("ann61");
        long dosa = post(me, place(me, "Cafe Sixtyone", "", 18.52, 73.85), "Dosa", "");
        logIn(me);
        // The rate dialog's feedback button opens a second dialog, which also has a sendFeedback
        // button.
        viewPost(dosa, 10).findViewById(R.id.sendFeedback).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.sendFeedback).performClick();
        // Sending with nothing entered is refused with a toast and leaves the dialog open.
        assertEquals("Please enter Feedback", ShadowToast.getTextOfLatestToast());
        feedback.findViewById(R.id.secondOption).performClick();
        ((EditText) feedback.findViewById(R.id.enterFeedback)).setText("Map pins overlap");
        feedback.findViewById(R.id.sendFeedback).performClick();
        waitFor(() -> "Thank you for your valuable feedback.\nWe will get back to you soon!"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isShowing());
    }

    @Test
    public void j62RateDialogOnTheTenthPostView() throws Exception {
        Map<String, Object> me = user("ann62");
        long dosa = post(me, place(me, "Cafe Sixtytwo", "", 18.52, 73.85), "Dosa", "");
        logIn(me);
        // The ninth view shows nothing and the tenth shows the dialog.
        assertNull(viewPost(dosa, 9));
        Dialog rate = viewPost(dosa, 10);
        rate.findViewById(R.id.rateLater).performClick();
        assertFalse(rate.isShowing());
        // "Rate later" leaves rateDialogShown false, so view 35 shows the dialog again.
        assertFalse(AppPreferences.getBoolPreference("rateDialogShown"));

        rate = viewPost(dosa, 35);
        rate.findViewById(R.id.rateNow).performClick();
        // The store intent is queued on the application, not on the post screen.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.lanrera.app", store.getDataString());
        assertTrue(AppPreferences.getBoolPreference("rateDialogShown"));
        // Once rated, even a tenth view shows no dialog.
        assertNull(viewPost(dosa, 10));
    }

    /** J62 on a device without an app store: "rate now" closes the dialog and the post stays open. */
    @Test
    public void j62RateNowWithoutAnAppStore() throws Exception {
        Map<String, Object> me = user("bob62");
        long dosa = post(me, place(me, "Cafe Storeless", "", 28.61, 77.21), "Dosa", "");
        logIn(me);
        Dialog rate = viewPost(dosa, 10);
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, like
        // a device with no app store. The click must still close the dialog without the exception
        // escaping.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate.findViewById(R.id.rateNow).performClick();
        assertFalse(rate.isShowing());
    }

    /** ServerChange is joined to SplashActivity for debug builds; this release build does not show it. */
    @Test
    public void j63ServerChangeIsDebugOnlyAndSplashRestoresItsChoice() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(BuildConfig.DEBUG);
        // In a release build SplashActivity adds no chooser, so the test shows one itself.
        assertNull(splash.getFragmentManager().findFragmentByTag("serverChange"));

        ServerChange.newInstance().show(splash.getFragmentManager(), "serverChange");
        waitFor(() -> splash.getFragmentManager().findFragmentByTag("serverChange") != null);
        Dialog dialog = ((ServerChange) splash.getFragmentManager().findFragmentByTag("serverChange")).getDialog();
        dialog.findViewById(R.id.serverCustom).performClick();
        ((EditText) dialog.findViewById(R.id.urlServer)).setText("http://127.0.0.1:1/platform/");
        ((EditText) dialog.findViewById(R.id.urlImage)).setText("http://127.0.0.1:1/images/");
        dialog.findViewById(R.id.setUrl).performClick();
        assertEquals("http://127.0.0.1:1/platform/", AppPreferences.getPreference("SERVER_BASE_URL"));
        // Clearing both statics means the next SplashActivity must restore them from the saved
        // preferences.
        Constants.SERVER_BASE_URL = Constants.IMAGE_BASE_URL = null;
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("http://127.0.0.1:1/platform/", Constants.SERVER_BASE_URL);
        assertEquals("http://127.0.0.1:1/images/", Constants.IMAGE_BASE_URL);

        // A stored selection of "1" wins over the earlier custom URLs. Saving without another
        // choice overwrites both preferences with the pair asserted below.
        AppPreferences.setPreference("SERVER_BASE_URL_SELECTED", "1");
        ServerChange.newInstance().show(splash.getFragmentManager(), "staleChoice");
        waitFor(() -> splash.getFragmentManager().findFragmentByTag("staleChoice") != null);
        ((ServerChange) splash.getFragmentManager().findFragmentByTag("staleChoice")).getDialog().findViewById(R.id.setUrl).performClick();
        assertEquals("https://app.server.example:1443/platform/", AppPreferences.getPreference("SERVER_BASE_URL"));
        assertEquals("http://image.server.example/", AppPreferences.getPreference("IMAGE_BASE_URL"));
    }

    @Test
    public void j64CoachMarksOnTheFirstRun() throws Exception {
        // A guest with a stored address gets the first-run coach marks, which show that address.
        AppPreferences.setBoolPreference("skippedLogin", true);
        AppPreferences.setPreference("current_address_text", "Koregaon Park, Pune");
        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog marks = CoachMarkDialog.dialog;
        assertTrue(marks.isShowing());
        assertEquals("Koregaon Park, Pune", ((TextView) marks.findViewById(R.id.dialogLocationView)).getText().toString());
        marks.findViewById(R.id.next).performClick();
        assertEquals(View.VISIBLE, marks.findViewById(R.id.coachMarksLayoutTwo).getVisibility());
        marks.findViewById(R.id.cancel).performClick();
        assertFalse(marks.isShowing());

        // Moving to tab 1 and then tab 2 shows the places marks, then the people marks; the
        // following row is hidden for the guest.
        HomeTabFragment.getViewPager().setCurrentItem(1);
        assertTrue(CoachMarksPlaces.dialog.isShowing());
        HomeTabFragment.getViewPager().setCurrentItem(2);
        assertTrue(CoachMarksPeople.dialog.isShowing());
        assertEquals(View.GONE, CoachMarksPeople.dialog.findViewById(R.id.followingLay).getVisibility());

        // In a second HomeActivity, tab 1 shows no new places dialog: the latest dialog is still
        // the people one, so the marks appear only on the first run.
        Robolectric.buildActivity(HomeActivity.class).setup();
        HomeTabFragment.getViewPager().setCurrentItem(1);
        assertSame(CoachMarksPeople.dialog, ShadowDialog.getLatestDialog());
    }
}
