/*
 * Robolectric tests in which other users act directly on the server: posting, following, loving,
 * commenting and recommending. The logged-in user then opens the notifications, friends feed,
 * rewards and invite screens, and the tests check list rows, texts, started intents and toasts. A
 * further test follows the push token from login through RegisterIntentService to the server, then
 * feeds pushes to GCMIntentService and inspects the notifications it posts. The check tests cover
 * a guest user, an empty list, an expired token and an unreachable server. Tests change
 * AppPreferences and Constants.SERVER_BASE_URL, and setUp restores the server URLs before each
 * test.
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
import static com.lanrera.app.activity.ActivityJobsData.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrera.app.AppTestSupport;
import com.google.android.gms.iid.InstanceID;
import com.lanrera.app.R;
import com.lanrera.app.adapter.FeedFollowingListAdapter;
import com.lanrera.app.gcm.GCMIntentService;
import com.lanrera.app.gcm.RegistrationIntentService;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Issue 10, activity, notifications, rewards and invites: J51-J53, J59, J60. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {

    @Before
    public void setUp() throws Exception {
        // startServer resets Constants.SERVER_BASE_URL, which several tests point at a closed
        // port.
        AppTestSupport.startServer();
    }

    private static View row(ListView list, int position) {
        // This builds a fresh row from the adapter without a recycled view. The row reflects the
        // adapter's current data even before the list lays out, and clicks reach the listeners
        // getView sets.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void j51NotificationsListWhatOthersDid() throws Exception {
        Map<String, Object> me = user("ann51");
        Map<String, Object> bob = user("bob51");
        // The test saves a place, then posts a Dosa there. The three actions that follow (follow,
        // love, comment) each give ann one notification.
        long dosa = post(me, place(me, "Cafe Fiftyone", "", 18.52, 73.85), "Dosa", "");
        follow(bob, me);
        call("dishLove/loveDish", body(bob, "dishPlaceId", dosa, "loveStatus", true));
        call("dishComment/saveComment", body(bob, "dishPlaceId", dosa, "comment", "Crisp!"));
        logIn(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drawer row 1 starts MessagesActivity instead of swapping a fragment. The recorded intent
        // is reused to build that activity.
        drawer(home, 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());

        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, next).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.notificationsListView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Rows come newest first: bob's comment, made last, is row 0, and his follow, made first,
        // is row 2.
        assertTrue(visibleTexts(row(list, 0)).get(0).startsWith("bob51 commented on your Dosa @ Cafe Fiftyone"));
        assertEquals("bob51 started following you", visibleTexts(row(list, 2)).get(0));

        // The follow row opens bob's profile, and the love row opens the loved post. Each target
        // is checked through the id extra it carries.
        row(list, 2).findViewById(R.id.notificationClickItem).performClick();
        Intent profile = shadowOf(messages).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(((Number) bob.get("uid")).longValue(), profile.getLongExtra(messages.getString(R.string.args_user_uid), 0));
        row(list, 1).findViewById(R.id.notificationClickItem).performClick();
        Intent post = shadowOf(messages).getNextStartedActivity();
        assertEquals(ViewPostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(dosa, post.getLongExtra(messages.getString(R.string.args_dish_place_uid), 0));
    }

    @Test
    public void j52FriendsFeedShowsEachEventKind() throws Exception {
        Map<String, Object> me = user("ann52");
        Map<String, Object> bob = user("bob52");
        Map<String, Object> cat = user("cat52");
        // ann follows only bob, so the feed lists bob's six actions and none of cat's, such as
        // cat's Idli post.
        follow(me, bob);
        // bob gets a profile photo so that feed rows can carry his image URL, which the test
        // checks below.
        call("user/editProfileImage", body(bob, "image", AppTestSupport.PNG));
        long cafe = place(cat, "Cafe Fiftytwo", "", 18.52, 73.85);
        long idli = post(cat, cafe, "Idli", "");
        long vada = post(bob, cafe, "Vada", "");
        call("dishLove/loveDish", body(bob, "dishPlaceId", idli, "loveStatus", true));
        call("dishComment/saveComment", body(bob, "dishPlaceId", idli, "comment", "Soft"));
        call("place/followPlace", body(bob, "placeId", cafe, "followingValue", true));
        follow(bob, cat);
        call("dishPlaces/recommendDish", body(bob, "dishPlaceId", idli, "uid", cat.get("uid"), "message", "Try it"));
        logIn(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drawer(home, 4);
        ListView list = (ListView) home.findViewById(R.id.activityListView);
        waitFor(() -> list.getAdapter().getCount() == 6);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            texts.add(((TextView) row(list, i).findViewById(R.id.activityText)).getText().toString());
        }
        // The expected texts are newest first, from bob's recommendation back to his Vada post.
        assertEquals(Arrays.asList("Recommended Idli @ Cafe Fiftytwo to cat52\n Message : Try it",
                "Started following cat52", "Started following Cafe Fiftytwo", "Commented on Idli @ Cafe Fiftytwo",
                "Loved Idli @ Cafe Fiftytwo", "Spotted Vada @ Cafe Fiftytwo"), texts);
        // The two follow rows carry an image URL containing UserImage, which the test ties to
        // bob's profile upload.
        assertTrue(((FeedFollowingListAdapter) list.getAdapter()).getItem(1).getImageURL().contains("UserImage"));
        assertTrue(((FeedFollowingListAdapter) list.getAdapter()).getItem(2).getImageURL().contains("UserImage"));

        row(list, 1).findViewById(R.id.activityUserName).performClick();
        assertEquals(((Number) bob.get("uid")).longValue(), shadowOf(home).getNextStartedActivity().getLongExtra("user_uid", 0));
        // The place name inside row 2's text is a ClickableSpan. Calling its onClick directly
        // opens the place with place_uid set to the cafe.
        TextView placeRow = (TextView) row(list, 2).findViewById(R.id.activityText);
        ((Spanned) placeRow.getText()).getSpans(0, placeRow.length(), ClickableSpan.class)[0].onClick(placeRow);
        assertEquals(cafe, shadowOf(home).getNextStartedActivity().getLongExtra("place_uid", 0));
        // Tapping the image on the post row opens ViewPostActivity for that post.
        row(list, 5).findViewById(R.id.activityUserImage).performClick();
        Intent post = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewPostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(vada, post.getLongExtra(home.getString(R.string.args_dish_place_uid), 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void j53PushTokenReachesServerAndMessagesOpenProfileOrPost() throws Exception {
        Map<String, Object> me = user("ann53");
        call("user/editProfileImage", body(me, "image", AppTestSupport.PNG));
        Map<String, Object> profile = (Map<String, Object>) call("user/getMyProfile", body(me)).get("object");
        String photo = (String) ((List<Map<String, Object>>) ((Map<String, Object>) profile.get("user"))
                .get("userImages")).get(0).get("imageURL");
        // The picture name is the part of the photo URL between the last '/' and the last '.':
        // ".../abc.png" gives "abc". The pushes below send it as their image.
        String picture = photo.substring(photo.lastIndexOf('/') + 1, photo.lastIndexOf('.'));
        // Marking location as refused lets login go on without the location step.
        AppPreferences.setBoolPreference("locationRefused", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("ann53@food.example");
        ((EditText) login.findViewById(R.id.password)).setText("secret12");
        // LoginActivity drops taps within 2 s of the last one, so 2.1 s must pass before the click
        // counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        login.findViewById(R.id.loginButton).performClick();
        Intent[] service = new Intent[1];
        waitFor(() -> {
            // Each round advances the clock half a second, until the login flow starts a service.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            service[0] = shadowOf(login.getApplication()).getNextStartedService();
            return service[0] != null;
        });
        assertEquals(RegistrationIntentService.class.getName(), service[0].getComponent().getClassName());
        // startCommand runs the intent service's onHandleIntent on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, service[0]).create().startCommand(0, 1);
        // Asking InstanceID for a token with the same sender id gives the value the server should
        // now hold.
        String token = InstanceID.getInstance(login).getToken(login.getString(R.string.gcm_defaultSenderId), "GCM", null);
        waitFor(() -> token.equals(ActivityJobsData.gcmKey((Number) me.get("uid"))));
        assertTrue(AppPreferences.getBoolPreference("sentTokenToServer"));
        String session = AppPreferences.getPreference("pref_token");
        AppPreferences.setPreference("pref_token", "lapsed"); // the server refuses the key: it is not marked sent
        // With the rejected session the registration call fails, and the test expects
        // sentTokenToServer to go back to false.
        Robolectric.buildIntentService(RegistrationIntentService.class, service[0]).create().startCommand(0, 1);
        waitFor(() -> !AppPreferences.getBoolPreference("sentTokenToServer"));
        AppPreferences.setPreference("pref_token", session);

        GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class).create().get();
        // Two pushes are sent: a follow push, which should show a large icon, and a comment push,
        // which should show a big picture. Both use ann's photo name, and their ids, 41 and 42,
        // become the extras of the notifications' intents.
        gcm.onMessageReceived("sender", push("follow_user", "bob53 started following you", 41, picture));
        gcm.onMessageReceived("sender", push("comment", "bob53 commented on your Dosa", 42, picture));
        List<Notification> shown = shadowOf((NotificationManager) gcm.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(2, shown.size());
        assertNotNull(shown.get(0).getLargeIcon());
        assertNotNull(shown.get(1).extras.get(Notification.EXTRA_PICTURE));
        Intent follower = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ProfileActivity.class.getName(), follower.getComponent().getClassName());
        assertEquals(41, follower.getLongExtra(gcm.getString(R.string.args_user_uid), 0));
        Intent post = shadowOf(shown.get(1).contentIntent).getSavedIntent();
        assertEquals(ViewPostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(42, post.getLongExtra(gcm.getString(R.string.args_dish_place_uid), 0));
        // After logout, a third push must add no notification, leaving the count at 2.
        AppPreferences.setPreference(gcm.getString(R.string.pref_already_login), "logout");
        gcm.onMessageReceived("sender", push("love", "not shown when logged out", 43, "none"));
        assertEquals(2, shadowOf((NotificationManager) gcm.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }

    /**
     * This mirrors the Bundle a GCM push delivers. The id travels as text, so 41 becomes "41".
     */
    private static Bundle push(String type, String message, long id, String image) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("message", message);
        data.putString("id", String.valueOf(id));
        data.putString("image", image);
        return data;
    }

    @Test
    public void j51NotificationChecks() throws Exception {
        // skippedLogin marks a guest. The guest sees the sign-in prompt, and tapping it opens
        // RegisterActivity.
        AppPreferences.setBoolPreference("skippedLogin", true);
        MessagesActivity guest = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        assertTrue(visibleTexts(guest.getWindow().getDecorView())
                .contains("Sign in to see latest updates from your friends\u2019 food journey here."));
        guest.findViewById(R.id.signUpLayout).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        AppPreferences.setBoolPreference("skippedLogin", false);
        logIn(user("ann51e"));
        MessagesActivity empty = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        TextView message = (TextView) empty.findViewById(R.id.userMessage);
        waitFor(() -> message.getText().toString()
                .equals("Your social plate is empty.\n Make some friends, favourite some dishes. GO!"));

        // An expired token on this screen finishes it, shows the sign-in-again toast, starts
        // SplashActivity and clears login_uid.
        AppPreferences.setPreference("pref_token", "expired");
        MessagesActivity expired = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        waitFor(expired::isFinishing);
        assertEquals("Oops something went wrong\n Please SignIn again.", ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppPreferences.getPreference("login_uid"));

        // An unreachable server shows network_error in the message view and hides the progress
        // wheel.
        Constants.SERVER_BASE_URL = "http://127.0.0.1:1/platform/";
        MessagesActivity offline = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        TextView error = (TextView) offline.findViewById(R.id.userMessage);
        waitFor(() -> offline.getString(R.string.network_error).equals(error.getText().toString()));
        assertEquals(View.GONE, offline.findViewById(R.id.progress_wheel_activity).getVisibility());
    }

    /** A scroll near the end while the next page loads keeps that page. */
    @Test
    public void j51NotificationsPageOnScroll() throws Exception {
        Map<String, Object> me = user("ann51p");
        // Numbers 100 through 154 give 55 followers, so 55 follow notifications. The first load
        // shows 50 of them and the next page shows the last 5.
        for (int i = 100; i < 155; i++) {
            follow(user("fan51p" + i), me);
        }
        logIn(me);
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.notificationsListView);
        waitFor(() -> list.getAdapter().getCount() == 50);
        list.setSelection(49);
        waitFor(() -> list.getLastVisiblePosition() == 49);
        // ListView has no public getter for its scroll listener, so the test reads the field and
        // calls it directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // A touch scroll followed by idle, while row 49 is the last visible row, is what should
        // ask for the next page.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 55);
    }

    @Test
    public void j52FeedChecks() throws Exception {
        logIn(user("ann52e"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drawer(home, 4);
        TextView message = (TextView) home.findViewById(R.id.activityRoot).findViewById(R.id.userMessage);
        waitFor(() -> message.getText().toString().equals("No Activity yet"));

        // The test moves to row 0 first, so that the next tap on row 4 opens the feed again and
        // reloads it.
        drawer(home, 0);
        Constants.SERVER_BASE_URL = "http://127.0.0.1:9/platform/";
        drawer(home, 4);
        // With the port closed, the test waits only until the spinner is hidden. startServer then
        // brings the URL back.
        waitFor(() -> home.findViewById(R.id.progressBarActivity).getVisibility() == View.GONE);
        AppTestSupport.startServer();

        drawer(home, 0);
        AppPreferences.setPreference("pref_token", "expired");
        drawer(home, 4);
        waitFor(home::isFinishing);
        // On an expired token the feed ends the activity with "Your session expired!" and clears
        // pref_token.
        assertEquals("Your session expired!", ShadowToast.getTextOfLatestToast());
        assertNull(AppPreferences.getPreference("pref_token"));

        logIn(user("ann52l"));
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup();
        AppPreferences.setPreference("pref_token", "expired");
        List<Runnable> held = new ArrayList<>();
        // The feed's AsyncTask is caught in the held list instead of running. Running it
        // afterwards does the request off the main looper, so its result waits on the looper.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        drawer(left.get(), 4);
        held.forEach(Runnable::run);
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The activity is destroyed before the looper delivers the expired-session result. The
        // final idle delivers it to the destroyed activity, and the test passes only if nothing
        // throws.
        left.pause().stop().destroy();
        waitFor(() -> true);
    }

    @Test
    public void j59RewardsShowThePointsTheServerDerives() throws Exception {
        Map<String, Object> me = user("ann59");
        Map<String, Object> bob = user("bob59");
        long dosa = post(me, place(me, "Cafe Fiftynine", "", 18.52, 73.85), "Dosa", "");
        follow(bob, me);
        call("dishLove/loveDish", body(bob, "dishPlaceId", dosa, "loveStatus", true));
        call("dishComment/saveComment", body(bob, "dishPlaceId", dosa, "comment", "Crisp!"));
        logIn(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drawer(home, 3);
        TextView count = (TextView) home.findViewById(R.id.rewardsCount);
        // "18" is the total the server computes for ann's one post and the follow, love and
        // comment it received, so the screen shows it as sent.
        waitFor(() -> count.getText().toString().equals("18"));
        home.findViewById(R.id.redeemButton).performClick();
        assertEquals("This feature is coming soon.\n Watch this space for more", ShadowToast.getTextOfLatestToast());

        drawer(home, 0);
        AppPreferences.setPreference("pref_token", "expired");
        // The rewards screen handles an expired token the same way the feed does: it finishes with
        // "Your session expired!".
        drawer(home, 3);
        waitFor(home::isFinishing);
        assertEquals("Your session expired!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j60InviteSharesTheAppAndShowsTheReferralCode() throws Exception {
        Map<String, Object> me = user("ann60");
        logIn(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drawer(home, 2);
        TextView code = (TextView) home.findViewById(R.id.referCodeText);
        // The code is "ANNX" followed by the uid: uid 7 gives "ANNX7".
        waitFor(() -> code.getText().toString().equals("Your referral code is ANNX" + me.get("uid")));
        String text = home.getString(R.string.tag_line) + "\nDownload the app here\nlanrera.com/get";
        home.findViewById(R.id.smsInvite).performClick();
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));
        home.findViewById(R.id.emailInvite).performClick();
        // E-mail and share go through a chooser, so the real intent is read from its EXTRA_INTENT.
        Intent email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals(text, email.getStringExtra(Intent.EXTRA_TEXT));
        home.findViewById(R.id.shareLink).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Download Lanrera now - lanrera.com/get"));

        // WhatsApp is not installed in Robolectric, so this tap shows its toast even before
        // activity checks are turned on.
        home.findViewById(R.id.whatsappInvite).performClick();
        assertEquals("WhatsApp not installed", ShadowToast.getTextOfLatestToast());
        // From here on, startActivity fails for intents no installed activity handles, so SMS,
        // Messenger and e-mail each reach their no-app toast.
        shadowOf(home.getApplication()).checkActivities(true);
        home.findViewById(R.id.smsInvite).performClick();
        assertEquals("There are no messaging apps installed.", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.facebookMessanger).performClick();
        assertEquals("Facebook application is not installed", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.emailInvite).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }
}
