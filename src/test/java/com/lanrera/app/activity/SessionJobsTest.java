/*
 * Robolectric tests that drive the login, register and home screens against the server returned by
 * AccountSteps.device(), and check each outcome in the UI (started activities, toasts, dialogs),
 * in stored preferences, and through direct server calls. Each test registers its own account
 * under a distinct e-mail. setUp stores the server before every test, and its mailsTo list exposes
 * the mails that password resets send. The helpers forgotPassword and changePassword click through
 * the reset dialog and the Settings password form, and loginStatus checks credentials without the
 * UI.
 */
package com.lanrera.app.activity;

import static com.lanrera.app.AppTestSupport.body;
import static com.lanrera.app.AppTestSupport.call;
import static com.lanrera.app.AppTestSupport.logIn;
import static com.lanrera.app.AppTestSupport.register;
import static com.lanrera.app.activity.AccountSteps.homeWithDrawerRow;
import static com.lanrera.app.activity.AccountSteps.starts;
import static com.lanrera.app.activity.AccountSteps.toast;
import static com.lanrera.app.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrera.app.App;
import com.lanrera.app.R;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.server.LanreraServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** J08-J11: token links, forgotten and changed passwords, signing out. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * Read only through mailsTo, to find the mails the reset flow sent.
     */
    private LanreraServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountSteps.device();
    }

    /**
     * Calls the login endpoint directly with a "Lanrera" login type and null as body's first
     * argument, and returns just the "status" field ("SUCCESS" or "FAILURE" in these tests).
     */
    private static String loginStatus(String email, String password) throws Exception {
        return (String) call("user/login", body(null, "email", email, "password", password, "loginType", "Lanrera"))
                .get("status");
    }

    @Test
    public void logInFromATokenLink() throws Exception {
        Map<String, Object> account = register("acct_link", "link@food.example", "secret12");
        call("user/forgotPassword", body(null, "email", "link@food.example"));
        String mail = server.mailsTo("link@food.example").get(0);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(mail.substring(mail.indexOf("lanrera://"))));
        // Resolving through the package manager checks that the manifest routes the link to
        // RegisterActivity, because the next step builds that activity directly with the intent.
        assertEquals(RegisterActivity.class.getName(),
                App.appContext.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // RegisterActivity must use the token to sign in and move on to HomeActivity, storing the
        // account's uid as a string.
        starts(HomeActivity.class, Robolectric.buildActivity(RegisterActivity.class, link).setup().get());
        assertEquals(String.valueOf(account.get("uid")), AppPreferences.getPreference("login_uid"));
        // getConfigDetails succeeding with the stored token shows that the session the link
        // created is live on the server.
        assertEquals("SUCCESS", call("user/getConfigDetails", body(null, "token", AppPreferences.getPreference("pref_token")))
                .get("status"));
    }

    /** LoginActivity's "forgot password" dialog, with the e-mail typed and reset tapped. */
    private static Dialog forgotPassword(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPassword).performClick();
        // The latest dialog is the one the forgot-password click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.registeredMailId)).setText(email);
        dialog.findViewById(R.id.resetPreviousPassword).performClick();
        return dialog;
    }

    @Test
    public void forgotPasswordSendsTheMail() throws Exception {
        register("acct_forgot", "forgot@food.example", "secret12");
        Dialog dialog = forgotPassword("forgot@food.example");
        toast("We have sent a link to set your password to forgot@food.example");
        // A successful reset closes the dialog and sends exactly one mail.
        assertFalse(dialog.isShowing());
        assertEquals(1, server.mailsTo("forgot@food.example").size());
    }

    @Test
    public void forgotPasswordChecks() {
        // Each call builds a fresh LoginActivity. The three inputs hit three separate checks:
        // blank, badly formed, and well formed but unregistered.
        forgotPassword(" ");
        toast("Enter your email ID");
        forgotPassword("nobody@food");
        toast("Are you sure its the correct email?");
        forgotPassword("nobody@food.example");
        toast("Something is not right with the ID. Try another.");
    }

    /** Settings' reset-password row, then the three fields typed and saved. */
    private static void changePassword(HomeActivity home, String old, String fresh, String confirm) {
        // The form stays inflated after the first call, so the reset row is clicked only when the
        // save button is absent. Idling the main looper lets the form appear before the fields are
        // typed.
        if (home.findViewById(R.id.saveNewPassword) == null) {
            home.findViewById(R.id.resetLayout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        type(home, R.id.currentPasswordText, old);
        type(home, R.id.newPassword, fresh);
        type(home, R.id.confirmPassword, confirm);
        home.findViewById(R.id.saveNewPassword).performClick();
    }

    @Test
    public void changePassword() throws Exception {
        logIn(register("acct_pw", "pw@food.example", "secret12"));
        changePassword(homeWithDrawerRow(5), "secret12", "newsecret1", "newsecret1");
        toast("Password reset successfully.");
        // After the change the old password must fail and the new one must succeed.
        assertEquals("FAILURE", loginStatus("pw@food.example", "secret12"));
        assertEquals("SUCCESS", loginStatus("pw@food.example", "newsecret1"));
    }

    @Test
    public void changePasswordChecks() throws Exception {
        logIn(register("acct_pw2", "pw2@food.example", "secret12"));
        AppPreferences.removePreference("loginType");
        HomeActivity home = homeWithDrawerRow(5);
        // A wrong current password, then a confirmation that differs, each get their own toast.
        changePassword(home, "wrong-one", "newsecret1", "newsecret1");
        toast("Old Password Does Not Match.");
        changePassword(home, "secret12", "newsecret1", "newsecret2");
        toast(home.getString(R.string.password_not_matched_msg));
        // Neither failed attempt may change the password on the server.
        assertEquals("SUCCESS", loginStatus("pw2@food.example", "secret12"));
        // Two clicks toggle the show-password state twice, so the label returns to its starting
        // text.
        home.findViewById(R.id.showPasswordLayout).performClick();
        home.findViewById(R.id.showPasswordLayout).performClick();
        assertEquals("show passwords", ((TextView) home.findViewById(R.id.showPasswordText)).getText().toString());
    }

    @Test
    public void signOut() throws Exception {
        logIn(register("acct_out", "out@food.example", "secret12"));
        HomeActivity home = homeWithDrawerRow(5);
        home.findViewById(R.id.signOutLayout).performClick();
        starts(SplashActivity.class, home);
        assertTrue(home.isFinishing());
        assertNull(AppPreferences.getPreference("pref_token"));
        assertNull(AppPreferences.getPreference(home.getString(R.string.pref_already_login)));
    }

    @Test
    public void expiredSessionSignsOut() throws Exception {
        Map<String, Object> account = register("acct_expired", "expired@food.example", "secret12");
        // Replacing tokenKey before logIn leaves the app holding a token the server rejects. Just
        // opening Settings must then sign out and clear pref_token.
        account.put("tokenKey", "no-longer-valid");
        logIn(account);
        HomeActivity home = homeWithDrawerRow(5);
        starts(SplashActivity.class, home);
        assertTrue(home.isFinishing());
        assertNull(AppPreferences.getPreference("pref_token"));
    }
}
