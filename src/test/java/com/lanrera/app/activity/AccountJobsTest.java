/*
 * Robolectric tests that drive RegisterActivity into SignUpActivity, LoginActivity and the
 * Facebook and Google sign-in paths against the local server from AppTestSupport. Each test types
 * into fields, taps, and then waits for a toast or for the next started activity. It then checks
 * the session saved in AppPreferences, and checks server state by calling the server directly.
 * Accounts the test needs beforehand are created with register, bypassing the UI. Tests change
 * AppPreferences, Constants.SERVER_BASE_URL and the Plus and FacebookSdk accounts, so each test
 * relies on setUp to reset them.
 */
package com.lanrera.app.activity;

import static com.lanrera.app.AppTestSupport.body;
import static com.lanrera.app.AppTestSupport.call;
import static com.lanrera.app.AppTestSupport.register;
import static com.lanrera.app.AppTestSupport.waitFor;
import static com.lanrera.app.activity.AccountSteps.starts;
import static com.lanrera.app.activity.AccountSteps.tap;
import static com.lanrera.app.activity.AccountSteps.toast;
import static com.lanrera.app.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.google.android.gms.plus.Plus;
import com.lanrera.app.App;
import com.lanrera.app.R;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** J04-J07: registering with e-mail, logging in, and continuing with Facebook or Google+. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        // AccountSteps.device calls startServer, which points Constants.SERVER_BASE_URL back at
        // the running server after logInChecks redirected it. It also clears the Google and
        // Facebook accounts, so an account one test sets does not leak into the next.
        AccountSteps.device();
    }

    /** RegisterActivity's row (registerEmail or register) opens this screen. */
    private static Activity fromRegister(int row, Class<? extends Activity> screen) {
        // Building with setup() runs the lifecycle through resume, so the row's click listener is
        // attached before the click.
        RegisterActivity registerScreen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        registerScreen.findViewById(row).performClick();
        // performClick only records the intent in the shadow. starts waits for it, asserts it
        // targets the wanted screen and returns it, so the new activity receives the extras
        // RegisterActivity put on it.
        return Robolectric.buildActivity(screen, starts(screen, registerScreen)).setup().get();
    }

    private static Object object(Map<String, Object> reply, String key) {
        // This throws ClassCastException if the reply's object is not a map, and
        // NullPointerException if the reply has no object.
        return ((Map<?, ?>) reply.get("object")).get(key);
    }

    @Test
    public void registerWithEmail() throws Exception {
        Activity signUp = fromRegister(R.id.registerEmail, SignUpActivity.class);
        type(signUp, R.id.userNameSignUp, "acct_newbie");
        type(signUp, R.id.email, "newbie@food.example");
        type(signUp, R.id.passwordSignUp, "secret12");
        // The rough 60 m fix does not end the app's location run early. The run still finishes
        // with this fix, and the test later expects its latitude, 19.07, stored as cLat.
        AccountSteps.roughFix();
        tap(signUp, R.id.SignUp);
        starts(HomeActivity.class, signUp);
        assertEquals("19.07", AppPreferences.getPreference("cLat"));
        assertEquals("signUp", AppPreferences.getPreference("loginType"));
        // After sign-up, checkUserName answers false for the new name, and the test reads this as
        // proof that the server now holds the account.
        assertEquals(false, call("user/checkUserName", body(null, "username", "acct_newbie")).get("object"));
        // body puts a null token first and then the pairs, so the "token" pair overwrites it with
        // the saved session. A SUCCESS reply means the stored pref_token is a live session.
        assertEquals("SUCCESS", call("user/getConfigDetails", body(null, "token", AppPreferences.getPreference("pref_token")))
                .get("status"));
    }

    @Test
    public void registerChecks() throws Exception {
        // This creates an account so the server can reject both its username and its e-mail later
        // in the test.
        register("acct_taken", "taken@food.example", "secret12");
        Activity signUp = fromRegister(R.id.registerEmail, SignUpActivity.class);
        // The toasts arrive in this order: empty name, bad e-mail format, short password ("five5"
        // is 5 characters, under the 6 required), then the server's name clash, then its e-mail
        // clash. This order shows that each tap reports only the first failed check.
        tap(signUp, R.id.SignUp);
        toast("What's your foodie name?");
        type(signUp, R.id.userNameSignUp, "acct_taken");
        type(signUp, R.id.email, "taken@food");
        tap(signUp, R.id.SignUp);
        toast("Are you sure its the correct email?");
        type(signUp, R.id.email, "taken@food.example");
        type(signUp, R.id.passwordSignUp, "five5");
        tap(signUp, R.id.SignUp);
        toast("Your password should be at-least 6 characters!");
        type(signUp, R.id.passwordSignUp, "secret12");
        tap(signUp, R.id.SignUp);
        toast("The username is taken. Try again");
        // With a fresh name, the only clash left is the registered e-mail.
        type(signUp, R.id.userNameSignUp, "acct_other");
        tap(signUp, R.id.SignUp);
        toast("You've been here before! This email is already registered with us");
        type(signUp, R.id.email, "other@food.example");
        tap(signUp, R.id.SignUp);
        // loginType turns to signUp once registration succeeds. Pressing back right after must
        // lead to RegisterActivity.
        waitFor(() -> "signUp".equals(AppPreferences.getPreference("loginType")));
        signUp.onBackPressed();
        starts(RegisterActivity.class, signUp);
        // Three seconds of idle time pass with no activity started, which the test takes to mean
        // that leaving cancels the pending move to HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("left before Home opened", shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void logInWithEmailOrUsername() throws Exception {
        Map<String, Object> account = register("acct_lena", "lena@food.example", "secret12");
        Activity login = fromRegister(R.id.register, LoginActivity.class);
        // The surrounding spaces are deliberate: the test expects login by e-mail to succeed with
        // them.
        type(login, R.id.userName, " lena@food.example ");
        type(login, R.id.password, "secret12");
        tap(login, R.id.loginButton);
        starts(HomeActivity.class, login);
        // The saved login_uid must match the uid the server returned when the account was
        // registered.
        assertEquals(String.valueOf(account.get("uid")), AppPreferences.getPreference("login_uid"));
        assertEquals("login", AppPreferences.getPreference("loginType"));
        assertEquals("SUCCESS", call("user/getConfigDetails", body(null, "token", AppPreferences.getPreference("pref_token")))
                .get("status"));
    }

    @Test
    public void logInChecks() throws Exception {
        register("acct_lars", "lars@food.example", "secret12");
        Activity login = fromRegister(R.id.register, LoginActivity.class);
        // Empty username, then empty password, produce local toasts. The wrong password produces
        // the server's reply.
        tap(login, R.id.loginButton);
        toast("Enter either your email or username so I know you're not a bot!");
        type(login, R.id.userName, "acct_lars");
        tap(login, R.id.loginButton);
        toast("You need to enter your password!");
        type(login, R.id.password, "wrong-one");
        tap(login, R.id.loginButton);
        toast("Invalid username or password");
        // Nothing serves the app on this loopback port, so the next login request fails to
        // connect. setUp in the next test restores the URL.
        Constants.SERVER_BASE_URL = "http://127.0.0.1:1/platform/";
        tap(login, R.id.loginButton);
        toast(login.getString(R.string.network_error));
        // After the network failure, the progress dialog must be dismissed and not left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Signs in through the Facebook stand-in's login screen, which answers OK for the account set. */
    private static RegisterActivity continueWithFacebook(JSONObject me, JSONArray friends) {
        // The click below starts Facebook's login screen, and receiveResult hands RESULT_OK back
        // to RegisterActivity's onActivityResult as if that screen had finished. The sign-in then
        // uses the account set here.
        FacebookSdk.setStandInAccount(me, friends);
        RegisterActivity registerScreen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        registerScreen.findViewById(R.id.faceBookRegister).performClick();
        Intent facebookScreen = shadowOf(registerScreen).getNextStartedActivity();
        shadowOf(registerScreen).receiveResult(facebookScreen, Activity.RESULT_OK, null);
        return registerScreen;
    }

    @Test
    public void continueWithFacebookFollowsFriends() throws Exception {
        // Fay is registered through Facebook as fb-201. The friends list passed below names
        // fb-201, so signing in as Max should make him follow her.
        Object friend = call("user/register", body(null, "registrationType", "Facebook", "userOathId", "fb-201",
                "email", "fay@food.example", "username", "Fay Friend", "appToken", App.appContext.getString(R.string.app_registration_token))).get("object");
        RegisterActivity registerScreen = continueWithFacebook(
                new JSONObject().put("id", "fb-101").put("email", "max@food.example").put("name", "Max Meyer"),
                new JSONArray().put(new JSONObject().put("id", "fb-201").put("name", "Fay Friend")));
        starts(HomeActivity.class, registerScreen);
        assertEquals("fb", AppPreferences.getPreference("loginType"));
        // The getProfile call is made with Max's saved token, so isFollowing reports whether Max
        // follows Fay.
        Map<String, Object> fay = call("user/getProfile", body(null, "token", AppPreferences.getPreference("pref_token"),
                "uid", ((Map<?, ?>) friend).get("uid")));
        assertEquals(true, fay.get("isFollowing"));
    }

    @Test
    public void facebookWithoutEmailStillSignsIn() throws Exception {
        // The account has no email key, yet the flow must still reach HomeActivity and mark the
        // user logged in.
        RegisterActivity registerScreen = continueWithFacebook(
                new JSONObject().put("id", "fb-102").put("name", "Nell NoMail"), new JSONArray());
        starts(HomeActivity.class, registerScreen);
        assertEquals("login", AppPreferences.getPreference(registerScreen.getString(R.string.pref_already_login)));
    }

    @Test
    public void continueWithGoogle() throws Exception {
        // Google sign-in reads the device account, so GET_ACCOUNTS must be granted before the
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        RegisterActivity registerScreen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Plus.setAccount("gia@food.example", "g-301", "Gia Green", "http://photos.example/gia.jpg?sz=");
        registerScreen.findViewById(R.id.googleRegister).performClick();
        starts(HomeActivity.class, registerScreen);
        assertEquals("google", AppPreferences.getPreference("loginType"));
        Map<String, Object> me = call("user/getProfile", body(null, "token", AppPreferences.getPreference("pref_token")));
        // The saved profile turns the display name "Gia Green" into the username "GiaGreen". The
        // photo URL ending in "?sz=" is stored with "0" appended.
        assertEquals("GiaGreen", object(me, "username"));
        assertEquals("http://photos.example/gia.jpg?sz=0",
                ((Map<?, ?>) ((List<?>) object(me, "userImages")).get(0)).get("imageURL"));
    }
}
