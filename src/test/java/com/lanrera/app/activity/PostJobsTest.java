/*
 * Robolectric tests of the post screen, ViewPostActivity, reached from a place page's grid, from
 * an explore card on the home screen or from a shared link, against a test server started before
 * each test. Helpers open a screen and wait until the requested page's fragment shows a dish name,
 * find grid cells by their position id, and walk to and back from the explore grid so a card's
 * counts can be checked after the screen closes. Several tests open a second post's screen with
 * visit and destroy it before acting on the first, so a share, edit, delete or report must still
 * apply to the first screen's own post. Results are read back from the server through call, object
 * and PostJobsStoreView.
 */
package com.lanrera.app.activity;

import static com.lanrera.app.AppTestSupport.body;
import static com.lanrera.app.AppTestSupport.call;
import static com.lanrera.app.AppTestSupport.logIn;
import static com.lanrera.app.AppTestSupport.place;
import static com.lanrera.app.AppTestSupport.post;
import static com.lanrera.app.AppTestSupport.unique;
import static com.lanrera.app.AppTestSupport.user;
import static com.lanrera.app.AppTestSupport.visibleTexts;
import static com.lanrera.app.AppTestSupport.waitFor;
import static com.lanrera.app.activity.PlacePostFixture.LAT;
import static com.lanrera.app.activity.PlacePostFixture.LNG;
import static com.lanrera.app.activity.PlacePostFixture.layout;
import static com.lanrera.app.activity.PlacePostFixture.object;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.lanrera.app.App;
import com.lanrera.app.AppTestSupport;
import com.lanrera.app.R;
import com.lanrera.app.fragment.ExploreDishFragment;
import com.lanrera.server.LanreraServer;
import com.lanrera.server.PostJobsStoreView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J29-J36: a post's page, swiping, loves, comments, sharing, editing, deleting and reporting. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    /**
     * Kept from setUp so PostJobsStoreView can read the shares and reports the app sent to this
     * server.
     */
    private LanreraServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        PlacePostFixture.at(LAT, LNG);
    }

    /** The shared link of a post, as the share text carries it. */
    private static Intent link(long post) {
        // This host and /dish/ path are what the manifest routes to ViewPostActivity (checked in
        // j29) and what the share text ends with (checked in j33).
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://dishora.example/dish/" + post));
    }

    /** Starts the post screen with the intent and waits for page index to show its post. */
    private static ActivityController<ViewPostActivity> open(Intent intent, int index) {
        // setup() runs the screen up to resumed; the wait then needs both the pager's fragment at
        // index to exist and its dish name to be filled.
        ActivityController<ViewPostActivity> screen = Robolectric.buildActivity(ViewPostActivity.class, intent).setup();
        waitFor(() -> screen.get().adapter.getFragment(index) != null
                && ((TextView) page(screen.get(), index).findViewById(R.id.viewPostDishName)).length() > 0);
        return screen;
    }

    /** Opens another post's screen on top and leaves it, as from a place page or a notification. */
    private static void visit(long post) {
        // The link opens at page 0; the screen is destroyed at once, leaving behind whatever it
        // set for the first screen to cope with.
        open(link(post), 0).pause().stop().destroy();
    }

    private static View page(ViewPostActivity activity, int index) {
        // Callers first wait, as open does, for getFragment(index) to be non-null.
        return activity.adapter.getFragment(index).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The first view of the type with the id under root (grid cells take their position as id). */
    private static View find(View root, int id, Class<?> type) {
        // Depth-first and preorder: the root is checked before its children, left to right, so the
        // first match in drawing order wins; requiring the type lets callers pick, say, an
        // ImageView among views with the same id.
        if (root.getId() == id && type.isInstance(root)) {
            return root;
        }
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and the
        // method returns null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), id, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean menuShows(ViewPostActivity activity, int item) {
        // In these tests the menu shows edit and delete to the post's owner and flag to anyone
        // else.
        return ((Toolbar) activity.findViewById(R.id.viewPostToolBar)).getMenu().findItem(item).isVisible();
    }

    /** Opens home at lat/lng with one dish near, taps its card and starts the post screen it asks for. */
    private static ActivityController<ViewPostActivity> fromExplore(ActivityController<HomeActivity> home) {
        // The explore list is a static field; waiting for exactly one entry relies on each explore
        // test putting its post and the user at its own spot, (10, 58), (10, 60) or (10, 62).
        waitFor(() -> ExploreDishFragment.exploreDishPlacesList != null
                && ExploreDishFragment.exploreDishPlacesList.size() == 1);
        // Cell 0 is the only dish, and its ImageView is the tap target.
        find(layout(home.get().findViewById(R.id.dishGridView)), 0, ImageView.class).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused and stopped, not destroyed, as when the post screen covers it, so
        // backToExplore can bring it back.
        home.pause().stop();
        return open(intent, 0);
    }

    /** Leaves the post screen by its back button and returns to home; returns the explore card's texts. */
    private static List<String> backToExplore(ActivityController<ViewPostActivity> screen,
                                              ActivityController<HomeActivity> home) {
        // The screen's own back button is used and its lifecycle ended before home restarts, the
        // order a device gives.
        screen.get().findViewById(R.id.backButtonViewPost).performClick();
        screen.pause().stop().destroy();
        home.restart().start().resume();
        waitFor(() -> true);
        // The grid is laid out again so the refreshed card's texts can be read.
        return visibleTexts(layout(home.get().findViewById(R.id.dishGridView)));
    }

    @Test
    public void j29ViewPostsAndSwipeIncludingASharedLink() throws Exception {
        Map<String, Object> cook = user(unique("j29cook"));
        long place = place(cook, "Crepe Stand", "", LAT + 0.06, LNG);
        post(cook, place, "Galette", "Buckwheat and egg");
        // Galette is posted first, so the newest-first grid puts Sugar Crepe in cell 0 and Galette
        // in cell 1.
        long crepe = post(cook, place, "Sugar Crepe", "Thin");
        logIn(user(unique("j29eater")));
        RestaurantDishActivity placePage = PlacePostFixture.placePage(place, "Crepe Stand").get();
        find(layout(placePage.findViewById(R.id.restpostgridView)), 1, ImageView.class).performClick();

        // The grid's intent opens at index 1, the tapped Galette.
        ViewPostActivity screen = open(shadowOf(placePage).getNextStartedActivity(), 1).get();
        assertEquals(1, screen.pager.getCurrentItem());
        assertTrue(visibleTexts(page(screen, 1)).containsAll(Arrays.asList(cook.get("username"), "Galette",
                "Crepe Stand", "Buckwheat and egg")));
        screen.pager.setCurrentItem(0);
        waitFor(() -> text(page(screen, 0), R.id.viewPostDishName).equals("Sugar Crepe"));
        // uID is static and follows the page in view, here the swiped-to Sugar Crepe.
        assertEquals(crepe, ViewPostActivity.uID);

        Intent shared = link(crepe);
        // The manifest resolves the shared link to the post screen.
        assertEquals(ViewPostActivity.class.getName(),
                App.appContext.getPackageManager().resolveActivity(shared, 0).activityInfo.name);
        ViewPostActivity fromLink = open(shared, 0).get();
        assertEquals("Thin", text(page(fromLink, 0), R.id.viewPostDescription));

        // Tart Cart is 0.001 degrees of latitude from the user at (10.0, 58.0), about 0.11 km,
        // which the card shows as 0.1 Km.
        post(cook, place(cook, "Tart Cart", "", 10.001, 58.0), "Plum Tart", "");
        PlacePostFixture.at(10.0, 58.0);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<ViewPostActivity> tart = fromExplore(home);
        waitFor(() -> text(page(tart.get(), 0), R.id.viewPostUserName).equals(cook.get("username")));
        backToExplore(tart, home);
        ViewGroup grid = (ViewGroup) home.get().findViewById(R.id.dishGridView);
        // A fresh card view is built from the adapter's first item rather than read from the grid.
        assertTrue(visibleTexts(ExploreDishFragment.dishFragmentAdapter.getView(0, null, grid)).contains("0.1 Km"));
    }

    @Test
    public void j30LoveAPostAndTheExploreCardFollows() throws Exception {
        Map<String, Object> cook = user(unique("j30cook"));
        // (10.0, 60.0) is this test's own spot, so explore lists only this dish.
        long post = post(cook, place(cook, "Falafel Bar", "", 10.0, 60.0), "Falafel Wrap", "");
        Map<String, Object> eater = user(unique("j30eater"));
        logIn(eater);
        PlacePostFixture.at(10.0, 60.0);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<ViewPostActivity> screen = fromExplore(home);

        View page = page(screen.get(), 0);
        page.findViewById(R.id.viewPostLove).performClick();
        waitFor(() -> text(page, R.id.viewPostLovesCount).equals("1 love"));
        // The server's love list for the post names the eater.
        List<?> loves = (List<?>) call("dishLove/getLoveList", body(null, "dishPlaceId", post)).get("object");
        assertEquals(eater.get("username"), ((Map<?, ?>) ((Map<?, ?>) loves.get(0)).get("user")).get("username"));
        // The post screen counts in loves and the explore card shows the same count as a like.
        assertTrue(backToExplore(screen, home).contains("1 like"));
    }

    @Test
    public void j31CommentAndDeleteAComment() throws Exception {
        Map<String, Object> cook = user(unique("j31cook"));
        long post = post(cook, place(cook, "Noodle Bar", "", 10.0, 62.0), "Pad Thai", "");
        logIn(user(unique("j31eater")));
        PlacePostFixture.at(10.0, 62.0);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<ViewPostActivity> screen = fromExplore(home);

        View page = page(screen.get(), 0);
        for (String comment : Arrays.asList("Lovely crunch", "Too salty")) {
            ((EditText) page.findViewById(R.id.viewPostCommentInput)).setText(comment);
            page.findViewById(R.id.viewPostCommentSend).performClick();
            // The cleared input is the sign the comment went through, before the next one is
            // typed.
            waitFor(() -> ((EditText) page.findViewById(R.id.viewPostCommentInput)).length() == 0);
        }
        ListView list = layout((ListView) page.findViewById(R.id.viewPostCommentList));
        assertTrue(visibleTexts(list).containsAll(Arrays.asList("2 comments", "Lovely crunch", "Too salty")));
        // Row 2 holds Too salty, the second comment, which the eater wrote and so may delete.
        View row = list.getChildAt(2);
        assertEquals("Too salty", text(row, R.id.commentUserNameText));
        row.findViewById(R.id.commentDelete).performClick();
        waitFor(() -> text(page, R.id.viewPostCommentsCount).equals("1 comment"));
        List<?> comments = (List<?>) call("dishComment/getComments", body(null, "dishPlaceId", post)).get("object");
        assertEquals(1, comments.size());
        // Only Lovely crunch is left on the server.
        assertEquals("Lovely crunch", ((Map<?, ?>) comments.get(0)).get("comment"));
        assertTrue(backToExplore(screen, home).contains("1 comment"));
    }

    @Test
    public void j32SeeWhoLovedAPost() throws Exception {
        Map<String, Object> cook = user(unique("j32cook"));
        long post = post(cook, place(cook, "Soup Shop", "", LAT + 0.07, LNG), "Onion Soup", "");
        // The cook loves their own post through the API and gets a profile picture, so the list
        // has two rows and the cook's row loads an image.
        call("dishLove/loveDish", body(cook, "dishPlaceId", post, "loveStatus", "true"));
        call("user/editProfileImage", body(cook, "image", AppTestSupport.PNG));
        logIn(user(unique("j32eater")));
        View page = page(open(link(post), 0).get(), 0);
        page.findViewById(R.id.viewPostLove).performClick();
        // The eater's love makes two.
        waitFor(() -> text(page, R.id.viewPostLovesCount).equals("2 loves"));

        page.findViewById(R.id.viewPostLovesCount).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView loves = layout((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.viewPostLovesList));
        // The viewer's own row comes first, worded as You liked this dish, then the cook's.
        assertEquals(Arrays.asList("You liked this dish", cook.get("username")), visibleTexts(loves));
        // the cook's row, recycled for the eater who has no picture, shows the placeholder
        ImageView avatar = (ImageView) loves.getChildAt(1).findViewById(R.id.lovesUserImage);
        // Waits until the cook's picture has replaced the placeholder in row 1.
        waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.profile_placeholder);
        // Row 1 is handed back as the recycled view for position 0, the eater; avatar is that
        // row's ImageView, so the check passes only if the adapter refills the given row and
        // resets its picture.
        loves.getAdapter().getView(0, loves.getChildAt(1), loves);
        assertEquals(R.drawable.profile_placeholder, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void j33ShareAPost() throws Exception {
        Map<String, Object> cook = user(unique("j33cook"));
        long oven = place(cook, "Pizza Oven", "", LAT + 0.08, LNG);
        long post = post(cook, oven, "Margherita", "");
        logIn(user(unique("j33eater")));
        ViewPostActivity screen = open(link(post), 0).get();
        // Marinara's screen is opened and destroyed; the share below must still carry Margherita's
        // link.
        visit(post(cook, oven, "Marinara", ""));
        screen.findViewById(R.id.shareViewPost).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://dishora.example/dish/" + post));
        // The server must record exactly one share of the post.
        waitFor(() -> PostJobsStoreView.shares(server, post) == 1);
    }

    @Test
    public void j34EditYourOwnPostsDescription() throws Exception {
        Map<String, Object> cook = user(unique("j34cook"));
        long bistro = place(cook, "Bistro", "", LAT + 0.09, LNG);
        long post = post(cook, bistro, "Ratatouille", "Summer vegetables");
        logIn(cook);
        ViewPostActivity screen = open(link(post), 0).get();
        visit(post(cook, bistro, "Tian", "Baked"));
        // The owner sees edit and not flag.
        assertTrue(menuShows(screen, R.id.edit));
        assertFalse(menuShows(screen, R.id.flag));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        shadowOf(screen).clickMenuItem(R.id.edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.edit_message);
        // The dialog opens filled with the current description.
        assertEquals("Summer vegetables", input.getText().toString());
        input.setText("Summer vegetables, slow cooked");
        dialog.findViewById(R.id.setEdit).performClick();
        waitFor(() -> "You've successfully edited your review".equals(ShadowToast.getTextOfLatestToast()));
        // Both the page on screen and the server hold the new text.
        assertEquals("Summer vegetables, slow cooked", text(page(screen, 0), R.id.viewPostDescription));
        assertEquals("Summer vegetables, slow cooked",
                object("dishPlaces/getPostDetails", body(null, "dishPlaceId", post)).get("dishPlaceDescription"));
    }

    @Test
    public void j35DeleteYourOwnPost() throws Exception {
        Map<String, Object> cook = user(unique("j35cook"));
        long place = place(cook, "Quiche Corner", "", LAT + 0.1, LNG);
        long quiche = post(cook, place, "Quiche", "");
        long gone = post(cook, place, "Croque Monsieur", "");
        logIn(cook);
        ActivityController<RestaurantDishActivity> placePage = PlacePostFixture.placePage(place, "Quiche Corner");
        // Croque Monsieur, posted last, is cell 0 of the place grid and is the post deleted here.
        find(layout(placePage.get().findViewById(R.id.restpostgridView)), 0, ImageView.class).performClick();
        Intent intent = shadowOf(placePage.get()).getNextStartedActivity();
        // The place page is only paused and stopped so it can be resumed after the delete.
        placePage.pause().stop();
        ActivityController<ViewPostActivity> post = open(intent, 0);
        ViewPostActivity screen = post.get();
        // Quiche's screen is opened and left on top; the delete must still remove Croque Monsieur.
        visit(quiche);

        assertTrue(menuShows(screen, R.id.delete));
        shadowOf(screen).clickMenuItem(R.id.delete);
        // The dialog's save_to_draft button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_to_draft).performClick();
        // The screen finishes itself once the delete has been answered.
        waitFor(screen::isFinishing);
        // The finished screen goes away before the place page comes back, as on a device.
        post.pause().stop().destroy();
        assertEquals("Deleted. Go make new memories!", ShadowToast.getTextOfLatestToast());
        // Asking the server for the deleted post returns this message.
        assertEquals("Post does not exist", call("dishPlaces/getPostDetails", body(null, "dishPlaceId", gone)).get("message"));

        placePage.restart().start().resume();
        StaggeredGridView grid = (StaggeredGridView) placePage.get().findViewById(R.id.restpostgridView);
        // Coming back reloads the grid: the one post left plus the extra entry.
        waitFor(() -> grid.getAdapter().getCount() == 1 + 1);
        List<String> texts = visibleTexts(layout(grid));
        assertTrue(texts.contains("Quiche"));
        assertFalse(texts.contains("Croque Monsieur"));
        // the reloaded page hands on only its own posts' ids
        find(layout(grid), 0, ImageView.class).performClick();
        // Only Quiche's id is handed on, with nothing left over from before the delete.
        assertEquals(Arrays.asList(String.valueOf(quiche)),
                shadowOf(placePage.get()).getNextStartedActivity().getStringArrayListExtra("postIdList"));
    }

    @Test
    public void j36ReportAbuse() throws Exception {
        Map<String, Object> cook = user(unique("j36cook"));
        long kebab = place(cook, "Kebab Stop", "", LAT + 0.11, LNG);
        long post = post(cook, kebab, "Doner", "");
        logIn(user(unique("j36eater")));
        ViewPostActivity screen = open(link(post), 0).get();
        visit(post(cook, kebab, "Shawarma", ""));
        // A viewer who doesn't own the post sees flag and not edit.
        assertTrue(menuShows(screen, R.id.flag));
        assertFalse(menuShows(screen, R.id.edit));
        shadowOf(screen).clickMenuItem(R.id.flag);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView sixth = (TextView) dialog.findViewById(R.id.sixthOption);
        // The sixth reason is chosen, and its text is read back to build the expected report.
        sixth.performClick();
        ((EditText) dialog.findViewById(R.id.report_abuse_message)).setText("The photo is of another dish");
        dialog.findViewById(R.id.reportAbuse).performClick();
        waitFor(() -> "Thanks for letting us know. We will look into it.".equals(ShadowToast.getTextOfLatestToast()));
        // The server holds one report: the kind POST, the chosen reason's text and the message,
        // joined by a colon and a space.
        assertEquals(Arrays.asList("POST: " + sixth.getText() + ": The photo is of another dish"),
                PostJobsStoreView.reports(server, post));
    }

    /**
     * Checks: only a comment's author or the post's owner may delete it; blank text closes the edit
     * dialog unchanged; a report needs a reason.
     */
    @Test
    public void postChecks() throws Exception {
        Map<String, Object> cook = user(unique("checkcook"));
        long place = place(cook, "Tea Room", "", LAT + 0.12, LNG);
        long post = post(cook, place, "Scone", "");
        // checkother comments on the cook's post, so the viewer is neither the comment's author
        // nor the post's owner.
        call("dishComment/saveComment", body(user(unique("checkother")), "dishPlaceId", post, "comment", "Dry"));
        Map<String, Object> viewer = user(unique("checkviewer"));
        // The viewer owns Earl Grey, which the edit check below uses.
        long own = post(viewer, place, "Earl Grey", "Hot");
        logIn(viewer);

        ViewPostActivity screen = open(link(post), 0).get();
        ListView list = (ListView) page(screen, 0).findViewById(R.id.viewPostCommentList);
        waitFor(() -> layout(list).getChildCount() == 2);
        // Once two rows are in, the Dry comment is row 1, and its delete button stays hidden from
        // this viewer.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.commentDelete).getVisibility());
        shadowOf(screen).clickMenuItem(R.id.flag);
        // Sending a report with no reason chosen is refused with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.reportAbuse).performClick();
        assertEquals("Please select one reason", ShadowToast.getTextOfLatestToast());

        ViewPostActivity mine = open(link(own), 0).get();
        shadowOf(mine).clickMenuItem(R.id.edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_message)).setText("  ");
        dialog.findViewById(R.id.setEdit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Hot", object("dishPlaces/getPostDetails", body(null, "dishPlaceId", own)).get("dishPlaceDescription"));
    }
}
