/*
 * Hosts MultipleImageEditFragment for camera images. The "paths" list from the intent is passed in
 * with the source "camera". Request 100 is the place picker, whose successful result goes to
 * addPickedPlace. Any other result carrying an "image-path" extra is handed to the fragment's
 * static saveCroppedImage. Back pops only while PostDetailsFragment is visible; otherwise it
 * finishes the activity.
 */
package com.lanrera.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.lanrera.app.R;
import com.lanrera.app.fragment.MultipleImageEditFragment;

import java.util.ArrayList;

public class CameraImageEditActivity extends BaseActivity {

    private ArrayList<String> paths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_image_edit);
        // The empty list is replaced right away; paths is null if the intent lacks "paths".
        paths = new ArrayList<>();
        paths = getIntent().getStringArrayListExtra("paths");
        // The transaction goes on the back stack, but onBackPressed finishes instead of popping
        // unless PostDetailsFragment is visible, so Back never leaves an empty container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, MultipleImageEditFragment.newInstance(paths, "camera"))
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // A cancelled picker (any result other than RESULT_OK) is ignored.
                addPickedPlace(PlacePicker.getPlace(data, this));

            }
        } else if (data != null) {
            String imagePath = data.getStringExtra("image-path");
            if (imagePath != null) {
                MultipleImageEditFragment.saveCroppedImage(imagePath, getBaseContext());
            }
        }
        // Called last, so the result still reaches the activity's fragments after the handling
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentByTag("PostDetailsFragment") != null && getSupportFragmentManager().findFragmentByTag("PostDetailsFragment").isVisible()) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
