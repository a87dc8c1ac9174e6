/*
 * Drives the dish-posting flow under Robolectric with native graphics, so the JPEGs from
 * PostingFixture decode and are edited as real pixels. Each test logs a user in through
 * PostingFixture and builds the activities the flow reaches. It then feeds them the intents,
 * results, clicks and text a user would give. Between steps the tests read static state kept by
 * CustomPhotoGalleryActivity, InstagramActivity and MultipleImageEditFragment. After a post they
 * query the test server through AppTestSupport.call to check what was stored.
 */
package com.lanrera.app.activity;

import static com.lanrera.app.AppTestSupport.body;
import static com.lanrera.app.AppTestSupport.place;
import static com.lanrera.app.AppTestSupport.until;
import static com.lanrera.app.AppTestSupport.user;
import static com.lanrera.app.AppTestSupport.visibleTexts;
import static com.lanrera.app.AppTestSupport.waitFor;
import static com.lanrera.app.activity.PostingFixture.click;
import static com.lanrera.app.activity.PostingFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.lanrera.app.AppTestSupport;
import com.lanrera.app.R;
import com.lanrera.app.dto.ProfileBadgesDTO;
import com.lanrera.app.fragment.MultipleImageEditFragment;
import com.lanrera.app.fragment.PostMultipleDishDetailsFragment;
import com.lanrera.app.fragment.UploadService;
import com.lanrera.app.model.Badge;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.POJOToJSON;
import com.neev.imagecrop.android.CropImage;

import net.londatiga.android.instagram.InstagramApp;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs J37-J43: posting a dish from the gallery, the camera or Instagram, editing, publishing, badges. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingJobsTest {

    /**
     * The Robolectric application, used to grant permissions, resolve colours and strings, and
     * reach the shadow that records started services and popups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private HomeActivity home() {
        // setup takes the activity through its start-up lifecycle, so the FAB buttons can be
        // clicked right away.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> true);
        return home;
    }

    private CustomPhotoGalleryActivity gallery(File... photos) {
        // The provider is registered before the activity is built, so the activity's first query
        // already sees these files.
        PostingFixture.deviceImages(photos);
        return Robolectric.buildActivity(CustomPhotoGalleryActivity.class).setup().get();
    }

    private static void pick(Activity grid, int... cells) {
        for (int cell : cells) {
            // Grid cells are looked up by an id equal to their position. Because cells reuse ids,
            // find takes the first ImageView with that id.
            find(grid.getWindow().getDecorView(), cell, ImageView.class).performClick();
        }
    }

    /** A picked cell is drawn under tint_color once the grid has laid it out again. */
    private void assertTinted(Activity grid, int cell) {
        // until waits for a filter to appear before comparing. PorterDuffColorFilter equality
        // compares colour and mode, so only tint_color with SRC_ATOP passes.
        until(() -> find(grid.getWindow().getDecorView(), cell, ImageView.class).getColorFilter() != null);
        assertEquals(new PorterDuffColorFilter(app.getColor(R.color.tint_color), PorterDuff.Mode.SRC_ATOP),
                find(grid.getWindow().getDecorView(), cell, ImageView.class).getColorFilter());
    }

    /** J37: the FAB's gallery lists the device's photos newest first; the picked ones go to the editor. */
    @Test
    public void galleryPhotosGoToTheEditor() throws Exception {
        PostingFixture.logIn("galleryfan", 10.0, 10.0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The three sizes (60x40, 40x60, 40x40) let the photos be told apart by their dimensions
        // as well as by their paths.
        File newest = PostingFixture.photo("newest", 60, 40, Color.RED, Color.RED);
        File older = PostingFixture.photo("older", 40, 60, Color.BLUE, Color.BLUE);
        File oldest = PostingFixture.photo("oldest", 40, 40, Color.GREEN, Color.GREEN);
        PostingFixture.deviceImages(newest, older, oldest);
        HomeActivity home = home();
        // action_b asks for the gallery. The started intent is taken from the shadow and used to
        // build the gallery, because Robolectric does not launch it.
        home.findViewById(R.id.action_b).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        CustomPhotoGalleryActivity gallery = Robolectric.buildActivity(CustomPhotoGalleryActivity.class, opened).setup().get();
        // arrPath holds one entry per provider row. Index 0 is the newest because the rows were
        // registered newest first.
        assertEquals(3, CustomPhotoGalleryActivity.arrPath.size());
        assertEquals(newest.getPath(), CustomPhotoGalleryActivity.arrPath.get(0).getImageUrl());
        // Cells 0 and 2 are the newest and the oldest, so the editor must receive those two in
        // that order and leave out the middle one.
        pick(gallery, 0, 2);
        gallery.findViewById(R.id.next).performClick();
        PostingFixture.editor(gallery, 2);
        assertEquals(Arrays.asList(newest.getPath(), oldest.getPath()), MultipleImageEditFragment.imageList);
        // The square copy takes the shorter side, so the newest photo at 60x40 becomes 40x40.
        assertEquals("40x40", PostingFixture.size(MultipleImageEditFragment.paths.get(0)));
    }

    /** J37 checks: Next with nothing picked, and an 11th pick. */
    @Test
    public void galleryChecks() throws Exception {
        PostingFixture.logIn("pickyeater", 10.0, 10.0);
        // Eleven photos is one more than the limit of ten that the toast states. The left-half red
        // channel 20 * i runs from 0 to 200, so each left half differs.
        File[] photos = new File[11];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = PostingFixture.photo("pic" + i, 20, 20, Color.rgb(20 * i, 90, 40), Color.WHITE);
        }
        CustomPhotoGalleryActivity gallery = gallery(photos);
        gallery.findViewById(R.id.next).performClick();
        assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());
        // All eleven cells are tapped. The eleventh tap is refused, which leaves ten picks and
        // cell 10 unselected.
        pick(gallery, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        assertEquals("You can select only up to 10 images", ShadowToast.getTextOfLatestToast());
        assertEquals(10, CustomPhotoGalleryActivity.selectedImages.size());
        assertFalse(CustomPhotoGalleryActivity.arrPath.get(10).isSelected());
        // Cell 0, picked first, still carries the tint after the refused tap.
        assertTinted(gallery, 0);
    }

    /** J38: the camera's shot reaches CameraImageEditActivity; Back from the details returns to the editor. */
    @Test
    public void cameraShotReachesTheEditor() throws Exception {
        PostingFixture.logIn("snapper", 20.0, 20.0);
        // Granted up front, so action_c is expected to start the capture intent directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = home();
        home.findViewById(R.id.action_c).performClick();
        IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // EXTRA_OUTPUT carries a file Uri. An 80x60 photo is written to its path before RESULT_OK
        // is delivered.
        File output = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(PostingFixture.photo("shot", 80, 60, Color.RED, Color.BLUE).toPath(), output.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // receiveResult hands the result to the home activity, matched by the intent it started.
        shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Intent edit = shadowOf(home).getNextStartedActivity();
        // The shot reaches the editor as a paths list with one entry.
        assertEquals(Arrays.asList(output.getPath()), edit.getStringArrayListExtra("paths"));

        CameraImageEditActivity editor = Robolectric.buildActivity(CameraImageEditActivity.class, edit).setup().get();
        View screen = PostingFixture.editor(editor, 1);
        // With a single photo the delete button is hidden.
        assertEquals(View.GONE, find(screen, R.id.deleteImage, View.class).getVisibility());
        // 80x60 gives a 60x60 square copy, the shorter side.
        assertEquals("60x60", PostingFixture.size(MultipleImageEditFragment.paths.get(0)));
        click(screen, R.id.next);
        waitFor(() -> true);
        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("PostDetailsFragment").isVisible());
        // Back from the details removes PostDetailsFragment, so findFragmentByTag returns null,
        // while the editor activity stays open.
        editor.onBackPressed();
        waitFor(() -> true);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("PostDetailsFragment"));
        assertFalse(editor.isFinishing());
    }

    /** J39: InstagramActivity lists the signed-in account's photos and hands copies of the chosen ones on. */
    @Test
    public void instagramPhotosGoToTheEditor() throws Exception {
        PostingFixture.logIn("instafan", 30.0, 30.0);
        File cake = PostingFixture.photo("cake", 50, 50, Color.YELLOW, Color.YELLOW);
        File soup = PostingFixture.photo("soup", 70, 50, Color.GREEN, Color.RED);
        // The account's photo list is the two local paths. The soup photo at 70x50 is the one
        // picked later.
        InstagramApp.setAccount("insta.fan", Arrays.asList(cake.getPath(), soup.getPath()));
        HomeActivity home = home();
        home.findViewById(R.id.action_a).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        InstagramActivity insta = Robolectric.buildActivity(InstagramActivity.class, opened).setup().get();
        // The listing is waited for before any cell is tapped.
        waitFor(() -> InstagramActivity.arrPath.size() == 2);
        pick(insta, 1);
        assertTinted(insta, 1);
        insta.findViewById(R.id.next).performClick();
        PostingFixture.editor(insta, 1);
        String copy = MultipleImageEditFragment.imageList.get(0);
        // The editor receives a copy at a new path with identical bytes, not the account's own
        // file.
        assertNotEquals(soup.getPath(), copy);
        assertTrue(Arrays.equals(Files.readAllBytes(soup.toPath()), Files.readAllBytes(new File(copy).toPath())));
        // 70x50 gives a 50x50 square copy.
        assertEquals("50x50", PostingFixture.size(MultipleImageEditFragment.paths.get(0)));
    }

    /** J40: rotate, brightness, contrast, crop, delete and add more change the editor's image files. */
    @Test
    public void editorChangesTheImageFiles() throws Exception {
        PostingFixture.logIn("editor", 40.0, 40.0);
        // split is red in its left 30 columns and blue in the right 30; plain is a grey 40x40.
        CustomPhotoGalleryActivity gallery = gallery(PostingFixture.photo("split", 60, 40, Color.RED, Color.BLUE),
                PostingFixture.photo("plain", 40, 40, Color.GRAY, Color.GRAY));
        pick(gallery, 0, 1);
        gallery.findViewById(R.id.next).performClick();
        View screen = PostingFixture.editor(gallery, 2);
        MultipleImageEditFragment fragment = (MultipleImageEditFragment) gallery.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        String first = MultipleImageEditFragment.paths.get(0);
        // first is the square copy of split, and (5,35) lies in its red left part. near absorbs
        // JPEG noise.
        assertEquals(Color.RED, near(PostingFixture.decode(first).getPixel(5, 35)));

        click(screen, R.id.rotateRight);
        // A right turn maps old (x,y) to new (39 - y, x), so new (5,35) comes from old (35,34), a
        // blue pixel. The top rows now come from the red left columns.
        assertEquals(Color.BLUE, near(PostingFixture.decode(first).getPixel(5, 35)));
        click(screen, R.id.editBrightness);
        // The bar is set directly and onStopTrackingTouch is called by hand, because setProgress
        // alone does not fire that callback.
        MultipleImageEditFragment.brightnessBar.setProgress(200);
        fragment.brightnessChangeListener.onStopTrackingTouch(MultipleImageEditFragment.brightnessBar);
        click(screen, R.id.save);
        // (35,5) sits in the red top half after the turn. Brightening pure red is expected to lift
        // green above 60 while red stays above 240.
        int bright = PostingFixture.decode(first).getPixel(35, 5);
        assertTrue(Color.green(bright) > 60 && Color.red(bright) > 240);
        click(screen, R.id.editContrast);
        // Contrast 0 is expected to pull that red pixel below 150.
        MultipleImageEditFragment.contrastSeekBar.setProgress(0);
        fragment.contrastChangeListener.onStopTrackingTouch(MultipleImageEditFragment.contrastSeekBar);
        click(screen, R.id.save);
        assertTrue(Color.red(PostingFixture.decode(first).getPixel(35, 5)) < 150);

        click(screen, R.id.cropImage);
        // Crop starts CropImage for a result. By then the editor has already replaced path 0 with
        // a new file and deleted the previous copy.
        IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        String cropped = MultipleImageEditFragment.paths.get(0);
        assertFalse(new File(first).exists());
        // The file handed to the cropper has split's full 60x40 size, not the 40x40 square.
        assertEquals("60x40", PostingFixture.size(cropped));
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        // Pressing the button labelled Crop sets the cropper's result, which is then passed back
        // to the gallery by hand.
        PostingFixture.text(cropper.getWindow().getDecorView(), "Crop").performClick();
        // The old reference is kept so that the wait ends only once the list holds a new bitmap
        // object.
        Object before = MultipleImageEditFragment.croppedBitmapList.get(0);
        shadowOf(gallery).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitFor(() -> MultipleImageEditFragment.croppedBitmapList.get(0) != before);
        // After cropping, the same path holds a 40x40 image.
        assertEquals("40x40", PostingFixture.size(cropped));

        click(screen, R.id.deleteImage);
        // Deleting drops both the editor's path and the gallery's pick, leaving one of each.
        assertEquals(1, MultipleImageEditFragment.paths.size());
        assertEquals(1, CustomPhotoGalleryActivity.selectedImages.size());
        click(screen, R.id.addMore);
        waitFor(() -> true);
        // addMore empties the container, returning to the grid, where plain in cell 1 is still
        // picked.
        assertNull(gallery.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(CustomPhotoGalleryActivity.arrPath.get(1).isSelected());
    }

    /** J40: rotation and a panel's cancel act on the shown image alone; deleting the last image unpicks it; a new editor starts at the first. */
    @Test
    public void editorEditsStayWithTheirImage() throws Exception {
        PostingFixture.logIn("editor3", 40.0, 40.0);
        File[] photos = {PostingFixture.photo("e0", 40, 40, Color.RED, Color.RED),
                PostingFixture.photo("e1", 40, 40, Color.BLUE, Color.BLUE), PostingFixture.photo("e2", 40, 40, Color.GRAY, Color.GRAY)};
        CustomPhotoGalleryActivity gallery = gallery(photos);
        pick(gallery, 0, 1, 2);
        gallery.findViewById(R.id.next).performClick();
        View screen = PostingFixture.editor(gallery, 3);
        MultipleImageEditFragment fragment = (MultipleImageEditFragment) gallery.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // Image 0 gets contrast 0. Opening contrast again and saving without moving the bar must
        // keep it at 0, and the right turn after that also applies to image 0.
        click(screen, R.id.editContrast);
        MultipleImageEditFragment.contrastSeekBar.setProgress(0);
        fragment.contrastChangeListener.onStopTrackingTouch(MultipleImageEditFragment.contrastSeekBar);
        click(screen, R.id.save);
        click(screen, R.id.editContrast);
        click(screen, R.id.save);
        click(screen, R.id.rotateRight);

        // One turn on image 1 must read 90 degrees, not 180, which shows that image 0's turn
        // stayed with image 0.
        thumbnail(1).performClick();
        click(screen, R.id.rotateRight);
        assertEquals(90f, MultipleImageEditFragment.imageEdits.get(1).getRotation(), 0f);
        click(screen, R.id.editBrightness);
        click(screen, R.id.cancel);
        // Cancelling brightness on image 1 leaves its contrast at 65, the value it holds having
        // never been edited, and not image 0's 0.
        assertEquals(65, MultipleImageEditFragment.imageEdits.get(1).getContrast());
        // The contrast panel is left open on image 1 while image 0 is shown. Cancelling the next
        // panel must not write image 1's values onto image 0, whose contrast stays 0.
        click(screen, R.id.editContrast);
        thumbnail(0).performClick();
        click(screen, R.id.editBrightness);
        click(screen, R.id.cancel);
        assertEquals(0, MultipleImageEditFragment.imageEdits.get(0).getContrast());

        thumbnail(2).performClick();
        // Deleting the last image unpicks photos[2], so the gallery's picks end with photos[1] at
        // index 1.
        click(screen, R.id.deleteImage);
        assertEquals(photos[1].getPath(), CustomPhotoGalleryActivity.selectedImages.get(1).getUrl());

        // A gallery with only photos[2] builds a new editor. One turn there reading 90, not 180,
        // shows that the earlier image 0 rotation did not carry over.
        CustomPhotoGalleryActivity again = gallery(photos[2]);
        pick(again, 0);
        again.findViewById(R.id.next).performClick();
        click(PostingFixture.editor(again, 1), R.id.rotateRight);
        assertEquals(90f, MultipleImageEditFragment.imageEdits.get(0).getRotation(), 0f);
    }

    /** The editor's thumbnail of image i, once the list is laid out. */
    private static View thumbnail(int i) {
        // Thumbnails are found by an id equal to their index. The wait covers a list that is not
        // yet laid out.
        waitFor(() -> find(MultipleImageEditFragment.imageRecyclerView, i, ImageView.class) != null);
        return find(MultipleImageEditFragment.imageRecyclerView, i, ImageView.class);
    }

    /** The named colour a JPEG pixel is closest to. */
    private static int near(int pixel) {
        // A pixel counts as red when red is over 200 and blue under 60, and as blue the other way
        // round. Anything else is returned unchanged, so a failing assertEquals prints the real
        // value.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60 ? Color.RED
                : Color.blue(pixel) > 200 && Color.red(pixel) < 60 ? Color.BLUE : pixel;
    }

    /** J41: tag a place from the picker, add details and publish; the post shows in Explore, on the place and the profile. */
    @Test
    public void publishTaggedDishFromTheGallery() throws Exception {
        Map<String, Object> me = PostingFixture.logIn("dosalover", 48.8566, 2.3522);
        // Another user's place a few metres away gives the details screen a nearby entry to list.
        place(user("SpiceRouteFan"), "Spice Route", "", 48.8570, 2.3525);
        CustomPhotoGalleryActivity gallery = gallery(PostingFixture.photo("dosa", 60, 40, Color.YELLOW, Color.RED));
        pick(gallery, 0);
        gallery.findViewById(R.id.next).performClick();
        click(PostingFixture.editor(gallery, 1), R.id.next);
        // The details screen is read only once placesList holds places.
        waitFor(() -> !PostMultipleDishDetailsFragment.placesList.isEmpty());
        View details = PostingFixture.top(gallery);
        assertTrue(visibleTexts(find(details, R.id.restaurantListView, ListView.class)).contains("Spice Route"));

        click(details, R.id.pickOnMap);
        IntentForResult picker = shadowOf(gallery).getNextStartedActivityForResult();
        // The map picker is started with request code 100.
        assertEquals(100, picker.requestCode);
        // Places.addPlace and PlacePicker.resultIntent build the picked place and the result
        // intent handed back to the gallery.
        Place corner = Places.addPlace("gp-corner", "Corner Cafe", "5 Rue Cler", "01 23 45", new LatLng(48.8571, 2.3530), 1021);
        shadowOf(gallery).receiveResult(picker.intent, Activity.RESULT_OK, PlacePicker.resultIntent(corner));
        Dialog address = ShadowDialog.getLatestDialog();
        // Submitting with the name field empty is refused with a toast, and the same dialog is
        // then filled and submitted again.
        address.findViewById(R.id.addressPlace).performClick();
        assertEquals("Name cannot be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) address.findViewById(R.id.newName)).setText("Corner Cafe Bistro");
        address.findViewById(R.id.addressPlace).performClick();
        TextView restaurant = find(details, R.id.restaurantName, TextView.class);
        // The name typed in the dialog, not the picker's name, becomes the restaurant shown.
        waitFor(() -> "Corner Cafe Bistro".contentEquals(restaurant.getText()));

        find(details, R.id.dishName, TextView.class).setText("Masala Dosa");
        find(details, R.id.dishDescription, TextView.class).setText("Crisp, with coconut chutney");
        find(details, R.id.priceMin, TextView.class).setText("120");
        find(details, R.id.priceMax, TextView.class).setText("180");
        click(details, R.id.postDish);
        // Publishing finishes the gallery and starts AllBadgesActivity with the earned badges
        // under the key extra.
        waitFor(gallery::isFinishing);
        Intent badges = shadowOf(gallery).getNextStartedActivity();
        assertEquals(AllBadgesActivity.class.getName(), badges.getComponent().getClassName());
        assertEquals("First Bite", ((List<Badge>) badges.getSerializableExtra("key")).get(0).getBadgeName());

        // get(0) is this post, since this user has made no other.
        Map<String, Object> post = PostingFixture.posts(me).get(0);
        String place = String.valueOf(post.get("place"));
        // The place map is checked as a string, so the edited name and the picker's address are
        // found wherever they sit in it.
        assertTrue(place, place.contains("Corner Cafe Bistro") && place.contains("5 Rue Cler"));
        assertEquals("Masala Dosa", ((Map<?, ?>) post.get("dish")).get("dishName"));
        assertTrue(post.get("dishImage") != null && "120".equals(String.valueOf(post.get("min"))));
        Object placeId = ((Map<?, ?>) post.get("place")).get("uid");
        // The dish must appear on the place's own page and in Explore around the posting location.
        assertTrue(String.valueOf(AppTestSupport.call("place/getRestaurantInfo",
                body(me, "placeId", placeId))).contains("Masala Dosa"));
        assertTrue(String.valueOf(AppTestSupport.call("dish/getExploreDishesAndroid",
                body(me, "latitude", 48.8566, "longitude", 2.3522))).contains("Masala Dosa"));
    }

    /** Waits for the city list to hold count names, then taps the one at row and waits for the search its text makes. */
    private void pickCity(AutoCompleteTextView city, int count, int row) {
        // Waits for a suggestion adapter holding count names. Its identity is kept so a later
        // search can be spotted.
        until(() -> city.getAdapter() != null && city.getAdapter().getCount() == count);
        ListAdapter before = city.getAdapter();
        // showDropDown is called only when needed, because the typed text may already have opened
        // the popup.
        if (!city.isPopupShowing()) {
            city.showDropDown();
        }
        // The shadow application records the latest ListPopupWindow, which is the one this field
        // just showed.
        ListPopupWindow list = shadowOf(app).getLatestListPopupWindow();
        until(() -> list.getListView().getChildCount() == count);
        list.performItemClick(row);
        // Tapping a row puts its text into the field, which starts a new search. The wait ends
        // once the adapter object is replaced.
        until(() -> city.getAdapter() != before);
    }

    /** J41 by hand: the city is the one tapped in the (filtered) list; typing over a picked city asks for one again. */
    @Test
    public void addRestaurantByHandWithAPickedCity() throws Exception {
        Map<String, Object> me = PostingFixture.logIn("handadder", 52.37, 4.89);
        // Both city names contain Quayvale, so typing it lists two names and the tap decides which
        // city is used.
        for (String city : new String[] {"Quayvale", "Greenquayvale"}) {
            AppTestSupport.call("place/addRestaurant", body(me, "name", "Herring " + city, "location", "Canal Road",
                    "cityName", city, "latitude", 52.37, "longitude", 4.89));
        }
        // The editor is built straight from an intent carrying one 20x20 photo.
        CameraImageEditActivity editor = Robolectric.buildActivity(CameraImageEditActivity.class,
                new Intent(app, CameraImageEditActivity.class).putExtra("paths", new ArrayList<>(Arrays.asList(
                        PostingFixture.photo("herring", 20, 20, Color.GRAY, Color.GRAY).getPath())))).setup().get();
        editor.findViewById(R.id.next).performClick();
        // Waits for the details screen's add-restaurant button before reading the top fragment.
        until(() -> editor.findViewById(R.id.addNewRestaurant) != null);
        View details = PostingFixture.top(editor);
        click(details, R.id.addNewRestaurant);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.newPlaceName)).setText("Herring Cart");
        AutoCompleteTextView city = add.findViewById(R.id.cityLocation);
        city.setText("Quayvale");
        pickCity(city, 2, 1);
        // Editing the picked text to Quayval leaves no picked city, so Add is refused with a
        // toast.
        city.setText("Quayval");
        add.findViewById(R.id.AddNewButton).performClick();
        assertEquals("Please select a city", ShadowToast.getTextOfLatestToast());

        // A new pick from the one-name list lets Add go through with Dam Square as the location.
        pickCity(city, 1, 0);
        ((EditText) add.findViewById(R.id.newPlaceLocation)).setText("Dam Square");
        add.findViewById(R.id.AddNewButton).performClick();
        until(() -> "Herring Cart".contentEquals(find(details, R.id.restaurantName, TextView.class).getText()));
        // The server lists the new place with its location and city joined as "Dam Square,
        // Quayvale".
        assertTrue(String.valueOf(AppTestSupport.call("place/getPlaceByDistance",
                body(me, "latitude", 52.37, "longitude", 4.89, "offset", 0, "max", 20))).contains("Dam Square, Quayvale"));
    }

    /** J42: CapturedImageActivity saves the edit, the details are posted and UploadService joins the photo to them. */
    @Test
    public void singlePhotoPostUploadsInTheBackground() throws Exception {
        Map<String, Object> me = PostingFixture.logIn("tacofan", 19.43, -99.13);
        place(user("TaqueriaSolFan"), "Taqueria Sol", "", 19.4302, -99.1302);
        File photo = PostingFixture.photo("taco", 80, 60, Color.RED, Color.BLUE);
        // a stored path whose file is gone closes the editor
        AppPreferences.setPreference("post_image_filepath", photo.getPath() + ".gone");
        assertTrue(Robolectric.buildActivity(CapturedImageActivity.class).setup().get().isFinishing());
        AppPreferences.setPreference("post_image_filepath", photo.getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        CapturedImageActivity captured = Robolectric.buildActivity(CapturedImageActivity.class).setup().get();
        // Opening with a readable file saves a copy to the gallery and shows this toast.
        assertEquals("Saved image in Gallery too", ShadowToast.getTextOfLatestToast());
        captured.findViewById(R.id.rotateRight).performClick();
        ((SeekBar) captured.findViewById(R.id.seekBar2)).setProgress(127 + 40);
        captured.findViewById(R.id.cameraToolbarText).performClick();
        // back to the editor and saved again: the brightness is applied once, not twice
        captured.onBackPressed();
        captured.findViewById(R.id.cameraToolbarText).performClick();
        // The right turn makes the 80x60 photo 60x80, written back to the same path.
        assertEquals("60x80", PostingFixture.size(photo.getPath()));
        // After the clockwise turn the top rows come from the photo's red left columns, so (30,10)
        // is red. Stacked brightness would lift its green.
        assertTrue(Color.green(PostingFixture.decode(photo.getPath()).getPixel(30, 10)) < 60);

        waitFor(() -> !PostMultipleDishDetailsFragment.placesList.isEmpty());
        View details = PostingFixture.top(captured);
        ListView nearby = find(details, R.id.restaurantListView, ListView.class);
        // The nearby Taqueria Sol is the first row, and it is tapped to tag the post.
        assertEquals("Taqueria Sol", visibleTexts(nearby).get(0));
        nearby.getChildAt(0).performClick();
        find(details, R.id.dishName, TextView.class).setText("Tacos al Pastor");
        click(details, R.id.postDish);
        // Posting finishes the activity before any post exists on the server; the post appears
        // only after the upload runs.
        waitFor(captured::isFinishing);
        assertEquals("Your dish will be posted once the photo is uploaded", ShadowToast.getTextOfLatestToast());
        assertTrue(PostingFixture.posts(me).isEmpty());

        // The service intent the post started is taken from the shadow and run by hand. The second
        // startCommand argument is the start id.
        Intent upload = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(UploadService.class, upload).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 100 carries the upload's outcome text. Success is waited for before the
        // server is checked.
        waitFor(() -> {
            Notification n = shadowOf(notifications).getNotification(100);
            return n != null && "Dish uploaded successully".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
        Map<String, Object> post = PostingFixture.posts(me).get(0);
        assertEquals("Tacos al Pastor", ((Map<?, ?>) post.get("dish")).get("dishName"));
        assertTrue(post.get("dishImage") != null && AppPreferences.getBoolPreference("post_upload_photo_successfull"));
        // The notification's content intent opens the new post, identified by its uid.
        Intent open = shadowOf(shadowOf(notifications).getNotification(100).contentIntent).getSavedIntent();
        assertEquals(((Number) post.get("uid")).longValue(), open.getLongExtra(app.getString(R.string.args_dish_place_uid), -1));

        // A second upload's notification opens its own post; a missing photo or an unreachable server shows the failure.
        Robolectric.buildIntentService(UploadService.class, upload).create().startCommand(0, 2);
        waitFor(() -> open.getLongExtra(app.getString(R.string.args_dish_place_uid), -1) != ((Number) post.get("uid")).longValue());
        // Pointing the stored path at a missing file makes the third upload fail.
        AppPreferences.setPreference("post_image_filepath", new File(photo.getParent(), "gone.jpg").getPath());
        Robolectric.buildIntentService(UploadService.class, upload).create().startCommand(0, 3);
        waitFor(() -> "Dish upload Failed. Please try again".equals(uploadText(notifications)));
        // Cancelling removes the previous failure text, so the next wait cannot pass on the old
        // notification.
        notifications.cancel(100);
        AppPreferences.setPreference("post_image_filepath", photo.getPath());
        // With the base URL on local port 1, the fourth upload is expected to fail at its network
        // call.
        Constants.SERVER_BASE_URL = "http://127.0.0.1:1/platform/";
        Robolectric.buildIntentService(UploadService.class, upload).create().startCommand(0, 4);
        waitFor(() -> "Dish upload Failed. Please try again".equals(uploadText(notifications)));
    }

    /** The text the upload notification (id 100) shows, or null. */
    private static String uploadText(NotificationManager notifications) {
        // Null when no notification with id 100 is posted; otherwise its EXTRA_TEXT as a string.
        Notification n = shadowOf(notifications).getNotification(100);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** J43: the badges a publish earned are paged; "thanks" on the last opens the post. */
    @Test
    @SuppressWarnings("unchecked")
    public void badgesEarnedByAPostThenThePost() throws Exception {
        Map<String, Object> me = PostingFixture.logIn("badgehunter", 35.68, 139.69);
        // place returns the new place's id, used as placeId below.
        long place = place(user("RamenYaFan"), "Ramen Ya", "", 35.6801, 139.6901);
        List<Object> images = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Five small JPEGs are uploaded as Base64 without line breaks. Each response's object
            // holds the stored image's uid.
            Map<String, Object> image = (Map<String, Object>) AppTestSupport.call("postsShare/uploadMultipleDishImage",
                    body(me, "image", Base64.encodeToString(Files.readAllBytes(
                            PostingFixture.photo("ramen" + i, 10, 10, Color.RED, Color.WHITE).toPath()), Base64.NO_WRAP))).get("object");
            images.add(image.get("uid"));
        }
        // Saving the details with the five image ids returns the created posts as a list.
        List<Map<String, Object>> posts = (List<Map<String, Object>>) AppTestSupport.call("dishPlaces/saveMultipleDishDetails",
                body(me, "dishImageIds", images, "placeId", place, "dishName", "Shoyu Ramen")).get("object");
        ArrayList<Badge> badges = new ArrayList<>();
        for (Map<String, Object> post : posts) {
            // Each post's badge reply is written back to JSON with Jackson and read as
            // ProfileBadgesDTO. badges therefore holds Badge objects in the form the activity
            // receives them.
            badges.addAll(POJOToJSON.fromJson(new ObjectMapper().writeValueAsString(AppTestSupport.call(app.getString(R.string.profile_badge),
                    body(me, "dishPlaceId", post.get("uid")))), ProfileBadgesDTO.class).getObject());
        }
        long first = ((Number) posts.get(0).get("uid")).longValue();
        // The badges, the first post's uid and scroll_down set to true make up the extras
        // AllBadgesActivity reads.
        Intent intent = new Intent(app, AllBadgesActivity.class).putExtra("key", badges)
                .putExtra(app.getString(R.string.args_dish_place_uid), first)
                .putExtra(app.getString(R.string.args_scroll_down), true);

        AllBadgesActivity activity = Robolectric.buildActivity(AllBadgesActivity.class, intent).setup().get();
        View pages = AllBadgesActivity.getViewPager();
        // Both named badges appear on the pager's pages.
        assertTrue(visibleTexts(pages).containsAll(Arrays.asList("First Bite", "Regular")));
        // thanks on page 0 moves the pager to page 1 instead of leaving the screen.
        click(AllBadgesActivity.getViewPager().getChildAt(0), R.id.thanks);
        assertEquals(1, AllBadgesActivity.getViewPager().getCurrentItem());
        // thanks on page 1, the last page, opens ViewPostActivity for the first post with
        // scroll_down passed on, and finishes the badges screen.
        click(AllBadgesActivity.getViewPager().getChildAt(1), R.id.thanks);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(first, opened.getLongExtra(app.getString(R.string.args_dish_place_uid), -1));
        assertTrue(opened.getBooleanExtra(app.getString(R.string.args_scroll_down), false));
        assertTrue(activity.isFinishing());
        // an intent without extras shows no pages
        Robolectric.buildActivity(AllBadgesActivity.class).setup();
        // getViewPager is static, so it now reads the pager of the activity just built without
        // extras, whose adapter is empty.
        assertEquals(0, AllBadgesActivity.getViewPager().getAdapter().getCount());
    }
}
