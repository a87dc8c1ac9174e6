/*
 * Drives SplashActivity and HomeActivity under Robolectric through three start-up paths: the
 * three-page intro on a first launch, a logged-in session that goes straight to HomeActivity, and
 * a guest who skips login and later meets login prompts. AccountSteps.device prepares the device
 * before every test. Each test then builds fresh activities and checks the intents they start, the
 * stored preferences, the visible texts and the latest dialog.
 */
package com.lanrera.app.activity;

import static com.lanrera.app.AppTestSupport.logIn;
import static com.lanrera.app.AppTestSupport.register;
import static com.lanrera.app.AppTestSupport.visibleTexts;
import static com.lanrera.app.activity.AccountSteps.homeWithDrawerRow;
import static com.lanrera.app.activity.AccountSteps.starts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.lanrera.app.R;
import com.lanrera.app.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** J01-J03: launch, browsing as a guest and signing up from a guest prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    @Before
    public void setUp() throws Exception {
        AccountSteps.device();
    }

    @Test
    public void launchShowsTheIntroOrResumesTheSession() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pages = (ViewPager) splash.findViewById(R.id.splash_screen);
        assertEquals(3, pages.getAdapter().getCount());
        // Page index 2 is the last of the three pages, and the indicator image is expected to
        // follow the selected page.
        pages.setCurrentItem(2);
        ImageView indicator = (ImageView) splash.findViewById(R.id.screenNum);
        assertEquals(R.drawable.three, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        List<String> texts = visibleTexts(splash.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Sign in") && texts.contains("Skip for now"));

        logIn(register("acct_resume", "resume@food.example", "secret12"));
        AccountSteps.roughFix();
        // A registered, logged-in user skips the intro, so the splash must start HomeActivity. The
        // cLat preference must then hold the value this test expects after AccountSteps.roughFix.
        starts(HomeActivity.class, Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals("19.07", AppPreferences.getPreference("cLat"));

        SplashActivity closed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        closed.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Drains every intent the closed splash started. Each one must have no component, so no
        // explicit HomeActivity start may fire after back was pressed, even once 3 s of delayed
        // main-looper work has run.
        for (Intent next; (next = shadowOf(closed).getNextStartedActivity()) != null; ) {
            assertNull("closed before Home opened", next.getComponent());
        }
    }

    @Test
    public void skipLoginBrowsesAsAGuest() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.slideThrough).performClick();
        Intent next = starts(HomeActivity.class, splash);
        // Skipping login is remembered as the skippedLogin flag, which the later guest prompts
        // rely on.
        assertTrue(AppPreferences.getBoolPreference("skippedLogin"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        String tabs = visibleTexts(home.findViewById(R.id.tabs)).toString();
        assertTrue(tabs, tabs.contains("Dishes") && tabs.contains("Places") && tabs.contains("People"));
        // As a guest, the upload button answers with a login prompt dialog.
        home.findViewById(R.id.dummyFabButton).performClick();
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Please login to upload"));
    }

    @Test
    public void signUpFromAGuestPrompt() throws Exception {
        AppPreferences.setBoolPreference("skippedLogin", true);
        // Because skippedLogin was set first, drawer row 3 answers with the rewards login prompt.
        HomeActivity home = homeWithDrawerRow(3);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(prompt.getWindow().getDecorView()).contains("Please login to see your rewards"));
        prompt.findViewById(R.id.signupText).performClick();
        starts(RegisterActivity.class, home);
        // Signing up from the prompt replaces the home screen: RegisterActivity starts and
        // HomeActivity finishes.
        assertTrue(home.isFinishing());
    }
}
