/*
 * Shows the photo stored at the path under the "post_image_filepath" preference and lets the user
 * rotate it and adjust brightness and contrast. When the user moves on, it writes the adjusted
 * JPEG back to that same path and opens PostDishDetailsFragment. Two bitmaps are kept: myBitmap is
 * the unadjusted base that every slider pass redraws from, and the static tempImage holds what is
 * on screen. On creation it also starts a background POST of the stored search coordinates to the
 * nearby-restaurant endpoint, and it records a page-load timing event with the analytics tracker.
 */
package com.lanrera.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.lanrera.app.R;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.fragment.PostDishDetailsFragment;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class CapturedImageActivity extends BaseActivity {

    ImageView capturedImageView;
    RelativeLayout bottomLayout;
    SeekBar brightnessBar;
    SeekBar contrastSeekBar;
    LinearLayout brightnessLayout,contrastLayout;
    LinearLayout toolbarLayout;
    ImageButton backButton;
    RelativeLayout rotateLeft,rotateRight;
    RelativeLayout imageLayout;
    /**
     * Screen size in pixels from the default display; only the width is read later, to size the
     * square image frame.
     */
    float heightScreen;
    float widthScreen;
    DisplayMetrics metrics;
    CustomTextView cameraToolbarText;
    Bitmap myBitmap;
    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them; the
     * rotate handlers read and replace it.
     */
    static Bitmap tempImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracker is obtained and timeStart is taken before super.onCreate, so the value sent
        // at the end of this method covers the whole setup in milliseconds.
        AnalyticsApplication application = new AnalyticsApplication();
        Tracker mTracker = application.getDefaultTracker(getApplication());
        mTracker.setScreenName("CapturedImageActivity");
        long timeStart = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        // Starts the nearby-restaurant request before the layout is set; its result only reaches
        // onPostExecute, which does nothing more with it.
        checkRestaurantNearBy();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.activity_captured_image);
        Toast.makeText(getBaseContext(), "Saved image in Gallery too", Toast.LENGTH_SHORT).show();

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        heightScreen = metrics.heightPixels;
        widthScreen = metrics.widthPixels;
        // Must run before the file check below, which uses imageLayout and capturedImageView found
        // here.
        initializeScreen();

        // myBitmap and tempImage are only set when this file exists. The slider, rotate and save
        // handlers all read them, so without the file the screen closes.
        File imgFile = new  File(AppPreferences.getPreference("post_image_filepath"));
        if(imgFile.exists()){
            myBitmap= BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            tempImage =BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            // Makes the frame square at screen width, e.g. a 1080-pixel-wide screen gives a 1080 x
            // 1080 image area whatever the photo's shape.
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
            params.width=(int) widthScreen;
            params.height=(int) widthScreen;
            imageLayout.setLayoutParams(params);
            capturedImageView.setImageBitmap(myBitmap);
        } else {
            finish();
        }
        // Brightness runs 0..255 with 127 as neutral, because the offset is progress - 127: 127
        // adds 0 to each channel, 0 subtracts 127 and 255 adds 128.
        brightnessBar.setMax(255);
        brightnessBar.setProgress(127);
        // Contrast runs 0..127 and its factor is (progress + 64) / 128: the starting 65 gives
        // 129/128, about 1.008; 0 gives 0.5 and 127 gives about 1.49.
        contrastSeekBar.setMax(127);
        contrastSeekBar.setProgress(65);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        cameraToolbarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving and moving on both need READ_PHONE_STATE; without it the tap only asks
                // for the permission with request code 1 and saves nothing, so the user taps again
                // after granting.
                if (ActivityCompat.checkSelfPermission(CapturedImageActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ) {
                try {
                    // The edit is rebuilt from the unadjusted base using the current slider
                    // values, brightness first and then contrast. myBitmap stays the base, so a
                    // later save applies the sliders once again from it.
                    Bitmap edited = setBrightness(myBitmap);
                    edited = setContrast(edited);
                    OutputStream fOut = null;
                    // Overwrites the capture file at the stored path with a JPEG at quality 100.
                    fOut = new FileOutputStream(AppPreferences.getPreference("post_image_filepath"));
                    edited.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Added to the back stack, so Back returns to this editor.
                getSupportFragmentManager().beginTransaction().replace(R.id.root,PostDishDetailsFragment.newInstance(false)).addToBackStack(null).commit();
                }
                else{
                    final String[] PERMISSIONS_STORAGE = {
                            Manifest.permission.READ_PHONE_STATE
                    };
                    ActivityCompat.requestPermissions(CapturedImageActivity.this, PERMISSIONS_STORAGE, 1);
                }
            }
        });

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Work happens only when the user lets go of the slider, not on each progress
                // change. A blank ARGB_8888 bitmap the size of the base is made, and the base is
                // drawn onto it through the brightness matrix. Contrast is then applied to that
                // result, which is shown and kept in tempImage.
                Bitmap bmp = Bitmap.createBitmap(myBitmap.getWidth(),myBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                bmp = setContrast(bmp);
                // Offset added to each of R, G and B, e.g. progress 200 adds 73; the colour filter
                // clamps each channel to 0..255.
                int nBrghtVal = brightnessBar.getProgress() - 127;
                ColorMatrix cMatrix = new ColorMatrix();
                // A row-major 4 x 5 colour matrix: identity scale, with the offset in the fifth
                // column of the R, G and B rows and alpha copied unchanged.
                cMatrix.set(new float[]{ 1, 0, 0, 0, nBrghtVal, 0, 1, 0, 0, nBrghtVal, 0, 0, 1, 0, nBrghtVal,  0, 0, 0, 1, 0 });
                Paint paint = new Paint();
                paint.setColorFilter( new ColorMatrixColorFilter(cMatrix));
                Canvas canvas = new Canvas(bmp);
                canvas.drawBitmap(myBitmap, 0, 0, paint);
                bmp = setContrast(bmp);
                capturedImageView.setImageBitmap(bmp);
                tempImage = bmp;
            }
        });

        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Mirror of the brightness handler: the base is drawn through the contrast matrix
                // and brightness is applied afterwards using the brightness slider's current
                // value.
                Bitmap bmp = Bitmap.createBitmap(myBitmap.getWidth(),myBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                bmp = setBrightness(bmp);

                // Same formula as setContrast, e.g. progress 64 gives 128/128 = 1.0 and leaves
                // colours unchanged.
                float fContrast = (float)((contrastSeekBar.getProgress() + 64) / 128.0);
                ColorMatrix cMat = new ColorMatrix();
                // Scales R, G and B by the factor with no offset, so colours stretch away from
                // black rather than around mid-grey.
                cMat.set(new float[] { fContrast, 0, 0, 0, 0, 0, fContrast, 0, 0, 0,0, 0, fContrast, 0, 0, 0, 0, 0, 1, 0 });

                Paint paint = new Paint();
                paint.setColorFilter( new ColorMatrixColorFilter(cMat) );
                Canvas canvas = new Canvas(bmp);
                canvas.drawBitmap(myBitmap, 0, 0, paint);
                bmp = setBrightness(bmp);
                capturedImageView.setImageBitmap(bmp);
                tempImage = bmp;

            }
        });
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Pages")
                .setValue(System.currentTimeMillis() - timeStart)
                .setAction("Captured Image Edit Page Loading")
                .setLabel("CapturedImageActivity")
                .build());
    }

    /**
     * Returns a new ARGB_8888 bitmap with progress - 127 added to each colour channel of the given
     * one; the input is not modified. It reads brightnessBar directly, so initializeScreen must
     * have run first.
     */
    public Bitmap setBrightness(Bitmap myBitmap){
        Bitmap bmp = Bitmap.createBitmap(myBitmap.getWidth(),myBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        int nBrghtVal = brightnessBar.getProgress() - 127;
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[]{ 1, 0, 0, 0, nBrghtVal, 0, 1, 0, 0, nBrghtVal, 0, 0, 1, 0, nBrghtVal,  0, 0, 0, 1, 0 });
        Paint paint = new Paint();
        paint.setColorFilter( new ColorMatrixColorFilter(cMatrix));
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(myBitmap, 0, 0, paint);
        return bmp;
    }

    /**
     * Returns a new ARGB_8888 bitmap with R, G and B multiplied by (contrast progress + 64) / 128
     * and alpha kept, e.g. a channel value of 100 at progress 127 becomes about 149.
     */
    public Bitmap setContrast(Bitmap myBitmap) {

        Bitmap bmp = Bitmap.createBitmap(myBitmap.getWidth(),myBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        float fContrast = (float)((contrastSeekBar.getProgress() + 64) / 128.0);
        ColorMatrix cMat = new ColorMatrix();
        cMat.set(new float[] { fContrast, 0, 0, 0, 0, 0, fContrast, 0, 0, 0,0, 0, fContrast, 0, 0, 0, 0, 0, 1, 0 });

        Paint paint = new Paint();
        paint.setColorFilter( new ColorMatrixColorFilter(cMat) );
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(myBitmap, 0, 0, paint);
        return bmp;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Looks up each view by id, installs the toolbar and attaches the rotate handlers; onCreate
     * depends on these fields being set before it sizes the frame or configures the sliders.
     */
    private void initializeScreen(){
        capturedImageView = (ImageView) findViewById(R.id.capturedImage);
        brightnessBar = (SeekBar)findViewById(R.id.seekBar2);
        contrastSeekBar = (SeekBar)findViewById(R.id.seekBar3);
        toolbarLayout = (LinearLayout)findViewById(R.id.cameraToolbarLayout);
        Toolbar cameraToolbar = (Toolbar) findViewById(R.id.cameraToolbar);
        // setting the toolbar  with our custom toolbar for the particular activity use that variable.
        setSupportActionBar(cameraToolbar);
        brightnessLayout = (LinearLayout)findViewById(R.id.brightnessLayout);
        imageLayout = (RelativeLayout)findViewById(R.id.imageLayout);
        contrastLayout = (LinearLayout)findViewById(R.id.contrastLayout);
        bottomLayout = (RelativeLayout)findViewById(R.id.bottomLayout);
        backButton = (ImageButton)findViewById(R.id.cameraBackButton);
        cameraToolbarText = (CustomTextView)findViewById(R.id.cameraToolbarText);
        rotateLeft = (RelativeLayout)findViewById(R.id.rotateLeft);
        rotateRight = (RelativeLayout)findViewById(R.id.rotateRight);

        rotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both bitmaps turn by the same angle so the base used by later slider passes
                // keeps the orientation that is shown. rotateImage recycles its input, so each
                // field must be replaced with the bitmap it returns.
                myBitmap = rotateImage(myBitmap, -90);

                tempImage = rotateImage(tempImage, -90);

                capturedImageView.setImageBitmap(tempImage);
            }
        });

        rotateRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same as rotating left, with the opposite angle.
                myBitmap = rotateImage(myBitmap, 90);
                tempImage = rotateImage(tempImage, 90);

                capturedImageView.setImageBitmap(tempImage);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the place picker; a picked place is passed to addPickedPlace, and
        // any other result is ignored here.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                addPickedPlace(PlacePicker.getPlace(data, this));
            }
        }
    }

    /**
     * Packs the stored search latitude and longitude into a string map and runs the request off
     * the UI thread.
     */
    private void checkRestaurantNearBy(){
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("latitude", AppPreferences.getPreference("search_location_lat"));
        params.put("longitude",AppPreferences.getPreference("search_location_lng"));
        new CheckRestaurantNearBy().execute(params);
    }

    private class CheckRestaurantNearBy extends AsyncTask<HashMap<String, String>, Void, LoginDTO> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LoginDTO doInBackground(HashMap<String, String>... params) {
            LoginDTO loginDTO=null;
            try {
                String request = Utils.getJsonBodyParams(params[0]);
                String popularDishUrl = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, "place/checkRestaurantNearBy");
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String jsonVal = jsonPost.postData(popularDishUrl, request);
                loginDTO = POJOToJSON.fromJson(jsonVal, LoginDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loginDTO;
        }

        @Override
        protected void onPostExecute(LoginDTO restaurantNearbyDTO) {
            super.onPostExecute(restaurantNearbyDTO);
        }
    }
    /**
     * Returns a new filtered bitmap turned by degree; a 90 or -90 turn swaps width and height,
     * e.g. 4000 x 3000 becomes 3000 x 4000. The source is recycled, so callers must not use src
     * afterwards.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(degree);
        Bitmap bmp=Bitmap.createBitmap(src, 0, 0, src.getWidth() , src.getHeight(), matrix, true);
        src.recycle();
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100 , bmpStream);
        return bmp;
    }



}
