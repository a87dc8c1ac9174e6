/*
 * Sets up what the posting tests start from and reads back what the screens and server produce.
 * logIn and posts go through AppTestSupport to preferences and the test server. photo writes
 * split-colour JPEGs into the cache directory, and deviceImages registers a MediaStore provider
 * that returns their paths to any query, for screens that list the device's images. find, click,
 * text and top search a view tree depth first. editor waits on MultipleImageEditFragment's static
 * paths list before it returns the top fragment's view.
 */
package com.lanrera.app.activity;

import static com.lanrera.app.AppTestSupport.body;
import static com.lanrera.app.AppTestSupport.waitFor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.app.App;
import com.lanrera.app.AppTestSupport;
import com.lanrera.app.fragment.MultipleImageEditFragment;
import com.lanrera.app.preferences.AppPreferences;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Accounts, device photos (JPEG files a MediaStore provider lists) and screen lookups for the posting jobs' tests. */
final class PostingFixture {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private PostingFixture() {
    }

    /** A new account logged in on a device whose last known location is lat/lng. */
    static Map<String, Object> logIn(String name, double lat, double lng) throws Exception {
        Map<String, Object> user = AppTestSupport.user(name);
        AppTestSupport.logIn(user);
        // The coordinates are stored as decimal strings, so 10.0 is saved as "10.0".
        AppPreferences.setPreference("cLat", String.valueOf(lat));
        AppPreferences.setPreference("cLon", String.valueOf(lng));
        AppPreferences.setBoolPreference("coachMarksShown", true);
        return user;
    }

    /** The user's posts on the server, as the profile lists them. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> posts(Map<String, Object> user) throws Exception {
        // Returns the response's object entry as it is: a null entry comes back as null, and
        // anything that is not a List fails the cast here.
        return (List<Map<String, Object>>) AppTestSupport.call("dishPlaces/getUserPosts",
                body(user, "uid", user.get("uid"))).get("object");
    }

    /** A JPEG photo, its left half one colour and its right half another. */
    static File photo(String name, int width, int height, int left, int right) throws Exception {
        // The photos go under the cache directory in DCIM. mkdirs returns false when the folder
        // already exists, which is why its result is ignored, and a photo with the same name
        // overwrites the old file.
        File dir = new File(App.appContext.getCacheDir(), "DCIM");
        dir.mkdirs();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // i % width is the pixel's column. For width 60, columns 0 to 29 take left and 30 to
            // 59 take right; with an odd width such as 5, width / 2 is 2, so columns 0 and 1 are
            // left and 2 to 4 are right.
            pixels[i] = i % width < width / 2 ? left : right;
        }
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is still lossy JPEG, so pixels read back lie near the given colours, not
            // exactly on them.
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    static Bitmap decode(String path) {
        // BitmapFactory returns null when the file is missing or is not an image.
        return BitmapFactory.decodeFile(path);
    }

    static String size(String path) {
        Bitmap bitmap = decode(path);
        // Formats width then height, so a photo 60 wide and 40 high gives "60x40". A path that
        // decode cannot read makes getWidth throw NullPointerException.
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** The device's MediaStore lists these photos, newest first. */
    static void deviceImages(File... newestFirst) {
        // DATA holds each file's absolute path, and _ID numbers the rows 1, 2, 3 in the order the
        // files are given.
        final MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
        for (int i = 0; i < newestFirst.length; i++) {
            rows.addRow(new Object[] {newestFirst[i].getAbsolutePath(), i + 1});
        }
        // query ignores its uri, projection, selection and sort order and returns the same cursor
        // each time, so the row order is exactly the argument order. The write methods change
        // nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return rows;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** The first view under root with this id that is a kind of type (list cells reuse ids). */
    static <T extends View> T find(View root, int id, Class<T> type) {
        // Checks the node itself before its children, so the first match in pre-order wins. Null
        // comes back when nothing matches.
        if (root.getId() == id && type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), id, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View click(View root, int id) {
        // find returns null when no view has the id, and performClick then throws
        // NullPointerException.
        View view = find(root, id, View.class);
        view.performClick();
        return view;
    }

    /** The text view showing exactly this text under root. */
    static TextView text(View root, String text) {
        // contentEquals compares the whole text, case included, so "Crop" does not match "Crop
        // image".
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the fragment on top of the activity's container. */
    static View top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walks back from the last fragment in the list, skipping null slots and fragments that
        // have no view yet. The loop has no bound, so if no fragment has a view the index drops
        // below zero and get throws.
        for (int i = fragments.size() - 1; ; i--) {
            if (fragments.get(i) != null && fragments.get(i).getView() != null) {
                return fragments.get(i).getView();
            }
        }
    }

    /** Waits until the editor has written its square copy of every picked photo, then returns its screen. */
    static View editor(FragmentActivity activity, int photos) {
        // The wait ends only when the static list holds one path per photo and every file is
        // non-empty and decodes as square. A copy still being written or not yet decodable keeps
        // it waiting.
        waitFor(() -> MultipleImageEditFragment.paths != null && MultipleImageEditFragment.paths.size() == photos
                && MultipleImageEditFragment.paths.stream().allMatch(p -> new File(p).length() > 0 && square(p)));
        return top(activity);
    }

    private static boolean square(String path) {
        // A null bitmap counts as not square, so a file that cannot be read never ends the editor
        // wait.
        Bitmap bitmap = decode(path);
        return bitmap != null && bitmap.getWidth() == bitmap.getHeight();
    }
}
