/*
 * Lets the user pick up to 10 photos from their Instagram account and hands local copies of them
 * to the image editor. onCreate builds new empty lists and the grid adapter, then either lists the
 * media right away with a kept session or starts sign-in, whose success lists it. MediaListTask
 * appends one GalleryItem per photo URL to arrPath. Taps on thumbnails go through
 * addRemoveSelected, which keeps selectedImages linked to arrPath by index. Next starts
 * DownloadPhotosTask, which copies each selected photo into the cache folder and then puts
 * MultipleImageEditFragment over the screen.
 */
package com.lanrera.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.lanrera.app.R;
import com.lanrera.app.adapter.PhotoListAdapter;
import com.lanrera.app.fragment.MultipleImageEditFragment;
import com.lanrera.app.model.GalleryItem;
import com.lanrera.app.model.SelectedImage;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomTextView;

import net.londatiga.android.instagram.InstagramApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the signed-in Instagram account's photos. Up to 10 can be selected; they are downloaded
 * to local files whose paths are passed to MultipleImageEditFragment.
 */
public class InstagramActivity extends BaseActivity {

    /**
     * These are static so that deleteImage and clearSelectedList can reach them. onCreate replaces
     * them with new instances each time.
     */
    public static ArrayList<GalleryItem> arrPath;
    public static ArrayList<SelectedImage> selectedImages;
    public static PhotoListAdapter photoListAdapter;
    private InstagramApp instagramApp;
    private CustomTextView instagramMessage;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram);

        StaggeredGridView imageGrid = (StaggeredGridView) findViewById(R.id.instagramGrid);
        instagramMessage = (CustomTextView) findViewById(R.id.instagramMessage);
        findViewById(R.id.backButtonInstagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected Next only shows a toast. Otherwise the URLs go out in the
                // order they were selected, because new selections are appended to selectedImages
                // and removals keep the order of the rest.
                if (selectedImages.size() == 0) {
                    Utils.showShortLengthToast(getBaseContext(), "Please select at least one image");
                } else {
                    String[] urls = new String[selectedImages.size()];
                    for (int i = 0; i < urls.length; i++) {
                        urls[i] = selectedImages.get(i).getUrl();
                    }
                    new DownloadPhotosTask().execute(urls);
                }
            }
        });

        arrPath = new ArrayList<>();
        selectedImages = new ArrayList<>();
        // arrPath is handed to the adapter and filled later by MediaListTask, which then calls
        // notifyDataSetChanged; taps on thumbnails reach addRemoveSelected.
        photoListAdapter = new PhotoListAdapter(this, R.layout.galleryitem, R.layout.gallery_selected_item, arrPath,
                addRemoveSelected);
        imageGrid.setAdapter(photoListAdapter);

        instagramApp = new InstagramApp();
        // A successful sign-in stores instaGramFlag so the next start can reuse the session, then
        // loads the photo list; a failed one shows a toast and closes the screen.
        instagramApp.setListener(new InstagramApp.OAuthAuthenticationListener() {
            @Override
            public void onSuccess() {
                AppPreferences.setBoolPreference("instaGramFlag", true);
                new MediaListTask().execute();
            }

            @Override
            public void onFail(String error) {
                Utils.showShortLengthToast(getBaseContext(), getString(R.string.instagram_sign_in_failed));
                finish();
            }
        });
        // The Settings switch "Import from Instagram" turned off unlinks the account, so a kept
        // session is only used while it is on.
        if (instagramApp.hasAccessToken() && AppPreferences.getBoolPreference("instaGramFlag")) {
            new MediaListTask().execute();
        } else {
            // Any kept token is discarded before authorize, so the token and instaGramFlag are set
            // again together by onSuccess.
            instagramApp.resetAccessToken();
            instagramApp.authorize();
        }
    }

    public View.OnClickListener addRemoveSelected = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // PhotoListAdapter gives each thumbnail its position in arrPath as its id.
            int index = view.getId();
            GalleryItem item = arrPath.get(index);
            // To deselect, the matching SelectedImage is found by its arrPath index and removed.
            // The break right after remove ends the for-each loop, whose iterator would throw
            // ConcurrentModificationException on its next step over the changed list.
            if (item.isSelected()) {
                item.setSelected(false);
                for (SelectedImage se : selectedImages) {
                    if (se.getIndex() == index) {
                        selectedImages.remove(se);
                        break;
                    }
                }
            } else if (selectedImages.size() < 10) {
                SelectedImage si = new SelectedImage();
                si.setIndex(index);
                si.setUrl(item.getImageUrl());
                item.setSelected(true);
                selectedImages.add(si);
            } else {
                Utils.showShortLengthToast(getBaseContext(), "You can select only up to 10 images");
            }
            // Runs on every branch, so the grid redraws its selected state after any tap.
            photoListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Fetches the account's photo list and fills the grid.
     */
    private class MediaListTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            try {
                // Runs off the main thread. An IOException becomes null, which onPostExecute tells
                // apart from an empty list.
                return instagramApp.getMedia();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> media) {
            // null means the request failed and empty means the account has no photos; each case
            // leaves the message view up with its own text.
            if (media == null) {
                instagramMessage.setText(R.string.instagram_media_failed);
                return;
            }
            // Items are appended in list order, so the position of each photo in arrPath is the
            // index that selections and thumbnail ids refer to.
            for (String url : media) {
                GalleryItem gi = new GalleryItem();
                gi.setImageUrl(url);
                arrPath.add(gi);
            }
            photoListAdapter.notifyDataSetChanged();
            if (arrPath.isEmpty()) {
                instagramMessage.setText(R.string.instagram_no_photos);
            } else {
                instagramMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies each selected photo (a URL or a file path) to a file in the cache folder, then opens
     * the editor with those files; nothing opens if any copy fails.
     */
    private class DownloadPhotosTask extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(InstagramActivity.this);
            progressDialog.setMessage(getString(R.string.instagram_downloading));
            progressDialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... urls) {
            ArrayList<String> paths = new ArrayList<>();
            try {
                for (String url : urls) {
                    // createTempFile gives every photo its own uniquely named file in the cache
                    // folder, so two selections never write to the same file.
                    File file = File.createTempFile("instagram_", ".jpg", getCacheDir());
                    // A string containing "://" is opened as a URL; anything else, such as
                    // /sdcard/x.jpg, is read as a local file path.
                    InputStream in = url.contains("://") ? new URL(url).openStream() : new FileInputStream(url);
                    OutputStream out = new FileOutputStream(file);
                    // finally closes both streams even when the copy throws; the exception then
                    // reaches the outer catch, which drops every path gathered so far and returns
                    // null.
                    try {
                        Utils.copyStream(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                    paths.add(file.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return paths;
        }

        @Override
        protected void onPostExecute(ArrayList<String> paths) {
            // The dialog is dismissed before either outcome is handled, so it never stays up after
            // the task ends.
            progressDialog.dismiss();
            if (paths == null) {
                Utils.showShortLengthToast(getBaseContext(), getString(R.string.instagram_download_failed));
            } else if (!isFinishing()) {
                // The editor replaces the container content on the back stack, so back returns to
                // the grid with the selection still in place.
                getSupportFragmentManager().beginTransaction().replace(R.id.container,
                        MultipleImageEditFragment.newInstance(paths, "instagram")).addToBackStack(null).commit();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the place picker; the picked place is passed to addPickedPlace only
        // when the picker returned RESULT_OK.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                addPickedPlace(PlacePicker.getPlace(data, this));
            }
        } else if (data != null && data.getStringExtra("image-path") != null) {
            // The crop result (1212) of the image being edited.
            MultipleImageEditFragment.saveCroppedImage(data.getStringExtra("image-path"), getBaseContext());
        }
        // super runs last, after this screen's own handling of the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * pos is an index into selectedImages, not arrPath. The matching grid item has its selected
     * flag cleared.
     */
    public static void deleteImage(int pos) {
        // Example: with selectedImages holding indexes 4 and 1, deleteImage(1) clears the flag on
        // arrPath item 1 and removes the second entry.
        arrPath.get(selectedImages.get(pos).getIndex()).setSelected(false);
        selectedImages.remove(pos);
        photoListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the flag on every selected grid item before emptying the list.
     */
    public static void clearSelectedList() {
        // The flags have to be cleared first, because once the list is emptied the arrPath indexes
        // of the selected items are gone.
        for (SelectedImage se : selectedImages) {
            arrPath.get(se.getIndex()).setSelected(false);
        }
        selectedImages.clear();
        photoListAdapter.notifyDataSetChanged();
    }
}
