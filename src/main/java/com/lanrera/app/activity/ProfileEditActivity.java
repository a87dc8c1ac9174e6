/*
 * Runs the profile edit screen. It first fills the form from values cached in AppPreferences, then
 * ProfileDetailAsyncTask fetches the server's profile and records its names and gender as a
 * baseline in static fields. Text watchers and click listeners compare the form against that
 * baseline, and the save control is shown only after the load succeeded and something differs.
 * Tapping the avatar opens a gallery or camera chooser; the photo goes to a file, through the
 * CropImage screen, and out as a local broadcast to Receiver. LoadImageAsyncTask then
 * Base64-encodes it for upload and previews it. Saving posts the fields, plus the encoded image if
 * there is one.
 */
package com.lanrera.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.neev.imagecrop.android.CropImage;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.dto.MyProfileInfoDTO;
import com.lanrera.app.dto.ProfileInfoDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.ImageUtils;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.utils.lazyloader.ImageCache;
import com.lanrera.app.utils.lazyloader.ImageFetcher;
import com.lanrera.app.widget.CustomEditText;
import com.lanrera.app.widget.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * The lifecycle runs onCreate, then initializeView, then the detail fetch; onDestroy unregisters
 * the receiver and clears the static upload state.
 */
public class ProfileEditActivity extends ActionBarActivity {
  

	ImageButton backButton;
	CustomTextView profileEdit;
	ImageCache.ImageCacheParams cacheParams;
	/**
	 * Static, so it outlives one instance. LoadImageAsyncTask sets it, saveProfileChanges uploads
	 * it whenever it is non-null, and onDestroy resets it.
	 */
	private static String profileImageEncodedString = null;
	RelativeLayout profileEditLayout;
	/**
	 * Baseline names from the server's last profile response, which the text watchers compare
	 * trimmed input against; both start as "" until ProfileDetailAsyncTask fills them.
	 */
	public static String firstname = "";
	public static String lastname = "";
	private IntentFilter filter;
	private Receiver receiver;
	private String uploadImageType;
	private int screenWidth;
	/**
	 * Path of the file handed to the crop screen; after cropping, case 1212 broadcasts this path
	 * rather than the one the crop screen returns.
	 */
	public static String imageFilePath = null;
	/**
	 * Local path of the chosen picture, set while encoding; ProfileImageAsyncTask stores it in the
	 * "user_profile_image" preference.
	 */
	private static String profileURI;
	private Bitmap image;
	private String userImageURL;
	private CustomEditText emailEditText;
	private CircleImageView userImageView;
	private static final int POST_PHOTO = 3;
	private RelativeLayout editProfileLayout;
	private static final int CAMERA_PHOTO = 2;
	private static final int GALLERY_PHOTO = 1;
	private ProgressDialog progressDialog;
	/**
	 * Records which source started the crop (GALLERY_PHOTO, CAMERA_PHOTO or POST_PHOTO), so case
	 * 1212 knows what to broadcast; 0 matches none of them.
	 */
	private static int mode = 0;
	private RadioButton maleSwitchView, femaleSwitchView;
	private CustomEditText firstNameEditText, locationEditText,
			lastNameEditText;
	/**
	 * The four "different" flags track edits against the baseline, and infoLoaded becomes true
	 * only after a successful profile load. Every listener shows profileEdit only when infoLoaded
	 * holds and at least one flag is set.
	 */
	private boolean isFirstNameDifferent = false, isLastNameDifferent = false,
			isGenderDifferent = false, imageEditClicked = false, infoLoaded = false;
	/**
	 * The current radio selection, which is what gets saved; isMaleChecked holds the server's
	 * value to compare against.
	 */
	public boolean isMale = true;
	private boolean isEdited = false;
	private DisplayMetrics displayMetrics;
	private ProgressWheel progressWheel;
	private Typeface tf;
	private CustomTextView headerText;

	  private ImageFetcher mUserImageFetcher;

    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The screen-view event is sent before super.onCreate, so it is recorded even if the
		// layout later fails to inflate.
		AnalyticsApplication analyticsApplication = new AnalyticsApplication();
		Tracker mTracker = analyticsApplication
				.getDefaultTracker(getApplication());
		mTracker.setScreenName("ProfileEditActivity");
		long startTime = System.currentTimeMillis();
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Pages")
				.setValue(System.currentTimeMillis() - startTime)
				.setAction("Edit Profile Page Loading")
				.setLabel("ProfileEditActivity").build());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit);
		tf = Typeface.createFromAsset(getAssets(), "futuralt_light.ttf");
	    // The same action string that case 1212 broadcasts, so the receiver picks up cropped
	    // images.
	    filter = new IntentFilter(
				"com.lanrera.URI");
	    displayMetrics = ProfileEditActivity.this
				.getResources().getDisplayMetrics();
	    receiver = new Receiver();
   
    
    DisplayMetrics displaymetrics = new DisplayMetrics();
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display d = wm.getDefaultDisplay();
		d.getMetrics(displaymetrics);

		screenWidth = displaymetrics.widthPixels;

		// Registered here and unregistered in onDestroy; this pairing keeps the receiver from
		// outliving the activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

	    progressDialog = new ProgressDialog(ProfileEditActivity.this);
	    HashMap<String, String> params = new HashMap<String, String>();
		// The detail request carries only the session token.
		params.put("token", AppPreferences.getPreference("pref_token"));
	
		  cacheParams = new ImageCache.ImageCacheParams(this);
		  // Set memory cache to 10% of app memory
		  cacheParams.setMemCacheSizePercent(0.1f);
		
		// The views must exist before the task starts, because onPreExecute and onPostExecute
		// touch the progress wheel and form fields.
		initializeView();
		new ProfileDetailAsyncTask().execute(params);
	}

	/**
	 * Finds the views, fills them from cached preferences so the form is not blank while the
	 * server answers, and wires the listeners that keep profileEdit's visibility in sync with the
	 * edit flags.
	 */
	private void initializeView() {
		firstNameEditText = (CustomEditText) findViewById(R.id.editUserName);
		lastNameEditText = (CustomEditText) findViewById(R.id.editLastName);
		locationEditText = (CustomEditText) findViewById(R.id.editLocation);
		emailEditText = (CustomEditText) findViewById(R.id.editEmail);
		headerText = (CustomTextView) findViewById(R.id.editText);
		// Email and the "@handle" field are display-only, yet saveProfileChanges still sends their
		// text.
		emailEditText.setEnabled(false);
		locationEditText.setEnabled(false);
		profileEdit = (CustomTextView) findViewById(R.id.saveEdit);
		userImageView = (CircleImageView) findViewById(R.id.userImageProfileEdit);
		maleSwitchView = (RadioButton) findViewById(R.id.maleRadio);
		femaleSwitchView = (RadioButton) findViewById(R.id.femaleRadio);
		backButton = (ImageButton) findViewById(R.id.backButtonProfileEdit);
		// Kept hidden until ProfileDetailAsyncTask gets a non-null response, which makes it
		// visible.
		backButton.setVisibility(View.INVISIBLE);
		progressWheel = (ProgressWheel) findViewById(R.id.progressBarEdit);
		profileEditLayout = (RelativeLayout) findViewById(R.id.profileEditLayout);
		editProfileLayout = (RelativeLayout) findViewById(R.id.editProfileRootLayout);
		firstNameEditText.setText(AppPreferences.getPreference("firstName"));
		lastNameEditText.setText(AppPreferences.getPreference("lastName"));
		locationEditText.setText("@" + AppPreferences.getPreference("handle"));
		emailEditText.setText(AppPreferences.getPreference("email"));
		// The gender radios start from the cached "male" flag; a false or missing value selects
		// female.
		if(AppPreferences.getBoolPreference("male")){
			maleSwitchView.setChecked(true);
		      femaleSwitchView.setChecked(false);
		}else{
			femaleSwitchView.setChecked(true);
		      maleSwitchView.setChecked(false);
		}
		// Shows the cached avatar URL at once; setProfileImages later swaps in the server's image,
		// using this one as placeholder.
		Glide.with(ProfileEditActivity.this).load(AppPreferences.getPreference("imageStringUrl")).
		diskCacheStrategy(DiskCacheStrategy.ALL).into(userImageView);
		

		// Consumes taps on the root layout
		editProfileLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// Re-evaluated on every keystroke, so deleting an edit back to the original name clears
		// the flag and can hide the save control again.
		firstNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {
				// Whitespace is ignored, so " Ann " against a baseline of "Ann" does not count as
				// a change.
				if (firstNameEditText.getText() != null) {
					if (!firstNameEditText.getText().toString().trim()
							.contentEquals(firstname)) {
						isFirstNameDifferent = true;
					} else {
						isFirstNameDifferent = false;
					}

				}
				// The same visibility rule is repeated in every listener; a change to it must be
				// made in all of them to stay consistent.
				if (infoLoaded && (isFirstNameDifferent || isLastNameDifferent
						|| isGenderDifferent || imageEditClicked)) {
					profileEdit.setVisibility(View.VISIBLE);
				} else {
					profileEdit.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		lastNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {
				if (lastNameEditText.getText() != null) {
					if (!lastNameEditText.getText().toString().trim()
							.contentEquals(lastname)) {
						isLastNameDifferent = true;
					} else {
						isLastNameDifferent = false;
					}

				}
				if (infoLoaded && (isFirstNameDifferent || isLastNameDifferent
						|| isGenderDifferent || imageEditClicked)) {
					profileEdit.setVisibility(View.VISIBLE);
				} else {
					profileEdit.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		maleSwitchView.setTypeface(tf);

		// Both radios are set by hand on each click, which keeps them mutually exclusive without
		// relying on a RadioGroup.
		maleSwitchView.setOnClickListener(new RadioButton.OnClickListener() {
			public void onClick(View v) {
				maleSwitchView.setChecked(true);
				femaleSwitchView.setChecked(false);
				isMale = true;
				// This is a change only when the server's gender was not male; for example, a
				// baseline of female followed by a tap on male sets the flag.
				if (!isMaleChecked) {
					isGenderDifferent = true;
				} else {
					isGenderDifferent = false;
				}
				if (infoLoaded && (isFirstNameDifferent || isLastNameDifferent
						|| isGenderDifferent || imageEditClicked)) {
					profileEdit.setVisibility(View.VISIBLE);
				} else {
					profileEdit.setVisibility(View.GONE);
				}
			}

		});
		femaleSwitchView.setTypeface(tf);

		femaleSwitchView.setOnClickListener(new RadioButton.OnClickListener() {
			public void onClick(View v) {
				maleSwitchView.setChecked(false);
				femaleSwitchView.setChecked(true);
				isMale = false;
				// Mirrors the male handler: tapping female is a change only when the baseline was
				// male.
				if (isMaleChecked) {
					isGenderDifferent = true;
				} else {
					isGenderDifferent = false;
				}

				if (infoLoaded && (isFirstNameDifferent || isLastNameDifferent
						|| isGenderDifferent || imageEditClicked)) {
					profileEdit.setVisibility(View.VISIBLE);
				} else {
					profileEdit.setVisibility(View.GONE);
				}
			}

		});
        // Sets uploadImageType before the dialog opens, because LoadImageAsyncTask encodes the
        // picture only when that value is "PROFILE".
        userImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadImageType = "PROFILE";
				showImageUploadDialog(false);
				// The flag is set on the tap itself, so the save control appears even if the user
				// then cancels the chooser.
				imageEditClicked = true;
				if (infoLoaded && (isFirstNameDifferent || isLastNameDifferent
						|| isGenderDifferent || imageEditClicked)) {
					profileEdit.setVisibility(View.VISIBLE);
				} else {
					profileEdit.setVisibility(View.GONE);
				}
			}
		});
        // Finishes with the same slide-up exit animation as onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.slide_up_back);
			}
		});

		// Saving is reachable only through this control, which the listeners above keep hidden
		// until there is a change.
		profileEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveProfileChanges();
			}

		});
	}

	@Override
	public void onBackPressed() {
		// Pops a fragment first if one is on the back stack; otherwise it closes the screen with
		// the slide-up exit animation.
		if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
			getSupportFragmentManager().popBackStack();
		}
		else if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
			finish();
			 overridePendingTransition(0, R.anim.slide_up_back);
			super.onBackPressed();
		}
	}

	/**
	 * Builds the editMyProfile request from every field rather than only the changed ones, updates
	 * the cached gender, and queues the image upload separately when a picture was encoded.
	 */
	private void saveProfileChanges() {
			HashMap<String, String> params = new HashMap<String, String>();
			// Set before the request is sent, so the flag is raised even if the update later
			// fails.
			AppPreferences.setBoolPreference("profileChanged",true);
			params.put("token", AppPreferences.getPreference("pref_token"));

			// Blank or whitespace-only names are sent as "", not omitted.
			if (firstNameEditText.getText() != null
					&& !firstNameEditText.getText().toString().trim()
							.equals("")) {
				params.put(getString(R.string.user_first_name), firstNameEditText
						.getText().toString().trim());
			} else {
				params.put(getString(R.string.user_first_name), "");
			}

			if (lastNameEditText.getText() != null 
					&& !lastNameEditText.getText().toString().trim()
							.equals("")) {
				params.put(getString(R.string.user_last_name), lastNameEditText
						.getText().toString().trim());
			} else {
				params.put(getString(R.string.user_last_name), "");
			}
			// Date of birth is always sent empty.
			params.put(getString(R.string.user_dob),"");
			String gender = null;
			// The gender sent is always "male" or "female", taken from the current selection, and
			// the cached flag is updated right away rather than after the server replies.
			if (isMale) {
				gender = "male";
				AppPreferences.setBoolPreference("male", true);
			} else if (isMale == false) {
				gender = "female";
				AppPreferences.setBoolPreference("male", false);
			}
			

			params.put(getString(R.string.user_gender), gender);
			if (emailEditText.getText() != null 
					&& !emailEditText.getText().toString().trim()
							.equals("")) {
				params.put("email", emailEditText.getText().toString()
						.trim());
			} else {
				params.put("email", "");
			}
             if (locationEditText.getText() != null 
					&& !locationEditText.getText().toString().trim()
							.equals("")) {
				// This sends the field's display text, so a handle of "sam" goes up as "@sam".
				params.put(getString(R.string.user_location), locationEditText.getText()
						.toString().trim());
			} else {
				params.put(getString(R.string.user_location), "");
			}
			
			// The field update is executed before the image upload, so its request starts first.
			new ProfileEditAsyncTask().execute(params);
			// Non-null only after LoadImageAsyncTask encoded a picture during this activity's
			// life, since onDestroy clears it.
			if (profileImageEncodedString != null) {
				HashMap<String, String> paramsProfile = new HashMap<String, String>();
				paramsProfile.put("token",
						AppPreferences.getPreference("pref_token"));
				paramsProfile.put(getString(R.string.user_image_encoded_value),
						profileImageEncodedString);
				paramsProfile.put("imageType", "PROFILE");
				new ProfileImageAsyncTask().execute(paramsProfile);
			}
		}
	

	/**
	 * Server-side gender baseline, set only by ProfileDetailAsyncTask.
	 */
	public static boolean isMaleChecked;

	/**
	 * Offers a gallery pick (request 777) or a camera capture. The request code for the camera
	 * depends on isCoverPhoto: 888 when false, as for the avatar, and 234 otherwise.
	 */
	private void showImageUploadDialog(final boolean isCoverPhoto) {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Image Upload...");
		alertDialog.setMessage("Select Path to Upload Image");

		
		alertDialog.setPositiveButton("Gallery",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent picSelectIntent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// The result arrives in onActivityResult under 777, where the content URI
						// is copied to a file.
						startActivityForResult(picSelectIntent, 777);
					}
				});

		alertDialog.setNeutralButton("Camera", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// A Java this is never null, so this check always passes and the camera intent
					// is always attempted.
					if (ProfileEditActivity.this != null) {
						if (isCoverPhoto) {
							ImageUtils.dispatchTakePictureIntent(ProfileEditActivity.this,
									234);
						} else {
							ImageUtils.dispatchTakePictureIntent(ProfileEditActivity.this,
									888);
						}
					}
				} catch (ActivityNotFoundException anfe) {
					// Raised when no app can handle the capture intent; the user gets a toast and
					// nothing else changes.
					String errorMessage = "Whoops - your device doesn't support capturing images!";
					Utils.showShortLengthToast(
							ProfileEditActivity.this.getBaseContext(),
							errorMessage);
				}
			}
		});
		
		alertDialog.show();
		
	}

	/**
	 * The currently stored image is loaded first and used as placeholder and error drawable for
	 * userURL, so the old photo stays visible while the new one loads. The stored URL is replaced
	 * once the current image has loaded or failed to load. userURL can be a server URL or a local file path
	 * from LoadImageAsyncTask; null shows the filler drawable.
	 */
	private void setProfileImages(final String userURL) {
		if (userURL!=null) {
			// With no current image, the new one is its own placeholder.
			if (AppPreferences.getPreference("imageStringUrl") == null) AppPreferences.setPreference("imageStringUrl", userURL);
			Glide.with(getBaseContext())
            .load(AppPreferences.getPreference("imageStringUrl")).asBitmap().into(new SimpleTarget<Bitmap>() {
              @Override
              public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                  // The current image is kept as placeholder while the new one loads
            	  Drawable image = new BitmapDrawable(ProfileEditActivity.this.getResources(),resource) ;
              	AppPreferences.setPreference("imageStringUrl", userURL);
              	Glide.with(ProfileEditActivity.this.getBaseContext())
            	.load(userURL)
            	.diskCacheStrategy(DiskCacheStrategy.ALL)
            	.crossFade().placeholder(image).dontAnimate().error(image).into(userImageView);
              }

              @Override
              public void onLoadFailed(Exception e, Drawable errorDrawable) {
                  // The current image did not load, so the new one loads without it
              	AppPreferences.setPreference("imageStringUrl", userURL);
              	Glide.with(ProfileEditActivity.this.getBaseContext())
            	.load(userURL)
            	.diskCacheStrategy(DiskCacheStrategy.ALL)
            	.dontAnimate().into(userImageView);
              }
              
          });
		}
		else {
			userImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_filler));
		}
	}



	@Override
	public void onDestroy() {
	    // Clear references to ensure garbage collection
	    profileImageEncodedString = null;
	    // Clears the static upload state so a later instance of this screen does not re-send the
	    // previous picture.
	    profileURI = null;
	   
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	    super.onDestroy();
	  }

	/**
	 * Chains the image flow. A gallery result (777) or a camera capture (888) produces a file path
	 * and launches CropImage with a 1:1 aspect, and the crop result (1212) broadcasts that path to
	 * Receiver. 666 and 999 follow the same copy-or-capture pattern with their own modes.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 777:
			// The gallery returns a content URI, not a file; its bytes are copied into a fresh
			// file from ImageUtils.setUpPhotoFile, because the crop screen takes a path.
			if (data != null && data.getData() != null) {

				String photoLoc = null;
				try {
				  imageFilePath = ImageUtils.setUpPhotoFile().getAbsolutePath();
				  photoLoc = imageFilePath;
				  InputStream inputStream = this.getContentResolver()
							.openInputStream(data.getData());
				  FileOutputStream fileOutputStream = new FileOutputStream(
				  imageFilePath);
				  copyStream(inputStream, fileOutputStream);
				  fileOutputStream.close();
				  inputStream.close();
				 
				  } catch (Exception e) {
				  
				  }
				
				final Intent intet = new Intent(ProfileEditActivity.this,
						CropImage.class);
				intet.putExtra("image-path", photoLoc);
				intet.putExtra("scale", true);
				intet.putExtra("aspectX", 1);
				intet.putExtra("aspectY", 1);
				// Set just before launching the crop, so case 1212 can tell a gallery picture from
				// a camera one.
				mode = GALLERY_PHOTO;
				startActivityForResult(intet, 1212);
			}
			break;

		case 666:
			if (data != null && data.getData() != null) {

				String photoLoc = null;
				try {
				  imageFilePath = ImageUtils.setUpPhotoFile().getAbsolutePath();
				  photoLoc = imageFilePath;
				  InputStream inputStream = this.getContentResolver()
							.openInputStream(data.getData());
				  FileOutputStream fileOutputStream = new FileOutputStream(
				  imageFilePath);
				  copyStream(inputStream, fileOutputStream);
				  fileOutputStream.close();
				  inputStream.close();
				 
				  } catch (Exception e) {
				  
				  }
				final Intent intet = new Intent(ProfileEditActivity.this,
						CropImage.class);
				intet.putExtra("image-path", photoLoc);
				intet.putExtra("scale", true);
				intet.putExtra("aspectX", 1);
				intet.putExtra("aspectY", 1);

				startActivityForResult(intet, 1212);
			}
			break;
		case 888:
			// Checks the result code, because a cancelled camera capture leaves no usable photo.
			if (resultCode == ProfileEditActivity.this.RESULT_OK) {
				try {
					// The path comes from ImageUtils rather than from the result intent.
					imageFilePath = ImageUtils.handleBigCameraPhoto();
					mode = CAMERA_PHOTO;
			
					final Intent intet = new Intent(ProfileEditActivity.this,
							CropImage.class);
					intet.putExtra("image-path", imageFilePath);
					intet.putExtra("scale", true);
					intet.putExtra("aspectX", 1);
					intet.putExtra("aspectY", 1);

					startActivityForResult(intet, 1212);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case 999:
			if (resultCode == ProfileEditActivity.this.RESULT_OK) {
				try {
					imageFilePath = ImageUtils.handleBigCameraPhoto();
					mode = POST_PHOTO;
					final Intent intet = new Intent(ProfileEditActivity.this,
							CropImage.class);
					intet.putExtra("image-path", imageFilePath);
					intet.putExtra("scale", true);
					intet.putExtra("aspectX", 1);
					intet.putExtra("aspectY", 1);

					startActivityForResult(intet, 1212);
				} catch (Exception e) {
					// Failures here are only logged, and no crop screen is launched.
					Log.e("MainTabs", Log.getStackTraceString(e));
				}
			}
			break;

		case 1212:
			// Result of the crop screen: hand the image path to the receiver
			if (data != null) {
				String path = data.getStringExtra("image-path");

				// A crop result with no "image-path", such as a cancelled crop, ends here without
				// calling super.onActivityResult.
				if (path == null) {
					return;
				}
				if (imageFilePath != null) {
					// GALLERY_PHOTO and CAMERA_PHOTO send the same broadcast and differ only in
					// the "mode" extra and a log line; POST_PHOTO sends nothing, and mode 0
					// matches no case.
					switch (mode) {
					case GALLERY_PHOTO:
						Log.e("imageFilePath", imageFilePath);
						Intent imageIntent = new Intent();
						imageIntent.setAction("com.lanrera.URI");
						// The path is also kept as a draft upload preference alongside the
						// broadcast.
						AppPreferences.setPreference(
								"pref_draft_photo_upload_url", imageFilePath);
						imageIntent.putExtra("uri", imageFilePath);
						imageIntent.putExtra("mode", GALLERY_PHOTO);
						LocalBroadcastManager.getInstance(ProfileEditActivity.this)
								.sendBroadcast(imageIntent);
						break;
					case CAMERA_PHOTO:
						Intent intent = new Intent();
						AppPreferences.setPreference(
								"pref_draft_photo_upload_url", imageFilePath);
						intent.setAction("com.lanrera.URI");
						intent.putExtra("uri", imageFilePath);
						intent.putExtra("mode", CAMERA_PHOTO);
						LocalBroadcastManager.getInstance(ProfileEditActivity.this)
								.sendBroadcast(intent);
						break;
					case POST_PHOTO:
						break;

					}
				}
			}
			break;

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read, so
	 * the last partial chunk is not padded. An empty input writes nothing. Neither stream is
	 * closed here, so the caller owns closing them.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {

		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}





	/**
	 * Turns a broadcast path into a LoadImageAsyncTask run. The "mode" int travels on as the
	 * "imagetype" string, but the task reads only "uri".
	 */
	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lanrera.URI")) {
				String url = intent.getExtras().getString("uri");
				int coverImageMode = intent.getExtras().getInt("mode");
				final HashMap<String, String> map = new HashMap<String, String>();
				map.put("uri", url);

				map.put("imagetype", String.valueOf(coverImageMode));
				new LoadImageAsyncTask().execute(map);
			}

		}
	}

	
	/**
	 * Decodes the picked file, re-encodes it as Base64 PNG for a later upload, and on success
	 * previews it in the avatar. While it runs, the header reads "Uploading..." and back
	 * navigation is hidden.
	 */
	private class LoadImageAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, String> {

		private String uriPath;

		@Override
		protected void onPreExecute() {
			headerText.setText("Uploading...");
			backButton.setVisibility(View.GONE);
			progressWheel.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {

			try {

				uriPath = params[0].get("uri");
				File photos = new File(uriPath);
				// Only the "PROFILE" type is handled; any other type returns null, so no preview
				// is shown and nothing is encoded.
				if (uploadImageType.equalsIgnoreCase("profile")) {

					profileURI = uriPath;
				    // BitmapFactory.decodeFile returns null when the file cannot be decoded, which
				    // the next check turns into a null result.
				    image = BitmapFactory.decodeFile(photos.getAbsolutePath());
					// A file that does not decode leaves the avatar as it was.
					if (image == null) {
						return null;
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so Android ignores the quality argument of 0 and the full
					// image is kept.
					image.compress(Bitmap.CompressFormat.PNG, 0, baos);

					byte[] bitmapdata = baos.toByteArray();

					// Gallery and camera photos go up in the same encoding, as dish photos do.
					profileImageEncodedString = Base64.encodeToString(
							bitmapdata, Base64.DEFAULT);
					return "success";
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// Header and controls are restored whether or not encoding succeeded.
			backButton.setVisibility(View.VISIBLE);
			progressWheel.setVisibility(View.GONE);
			headerText.setText("Edit Profile");
			
			super.onPostExecute(result);
			if (result != null) {
				// Previews the local file path; setProfileImages also makes this path the stored
				// "imageStringUrl".
				setProfileImages(profileURI);
			}
		}

	}
	

	/**
	 * Posts the encoded avatar to user/editProfileImage and toasts the server's message on
	 * SUCCESS, or a session-expired toast when the token is reported missing.
	 */
	private class ProfileImageAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, LoginDTO> {

		@Override
		protected LoginDTO doInBackground(HashMap<String, String>... params) {
			Log.e("SendImageAsyncTask", "SendImageAsyncTask");
			LoginDTO dto = null;
			try {

				// The local path is saved before the request is sent, so it is kept even if the
				// upload fails.
				AppPreferences.setPreference("user_profile_image", profileURI);
				String bodyParams = Utils.getJsonBodyParams(params[0]);
				String homeGetListURL = HTTPJsonPost.getExactURL(
						Constants.SERVER_BASE_URL,
						"user/editProfileImage");
				JsonPost jsonPost = JsonPostFactory.getJsonPost();
				String editData = jsonPost.postData(homeGetListURL, bodyParams);
				dto = POJOToJSON.fromJson(editData,
						LoginDTO.class);

			} catch (JsonMappingException e1) {

				e1.printStackTrace();
			} catch (JsonParseException e1) {

				e1.printStackTrace();
			} catch (IOException e1) {

				e1.printStackTrace();
			} catch (Exception e1) {

				e1.printStackTrace();
			}
			return dto;
		}

		@Override
		protected void onPostExecute(LoginDTO result) {
			super.onPostExecute(result);
			// A null result means the request or parsing failed; in that case the user sees
			// nothing.
			if (result != null) {

				try {
					// The status is compared case-insensitively, so "success" and "SUCCESS" both
					// match.
					if (result.getStatus().equalsIgnoreCase(
							"SUCCESS")) {
						Utils.showShortLengthToast(ProfileEditActivity.this.getBaseContext(),
								result.getMessage());
					} else if (result.getStatus().equalsIgnoreCase(
							getString(R.string.response_failure))
							&& result.getMessage().equalsIgnoreCase(
									"TOKEN DOES NOT EXIST")) {
						Utils.showShortLengthToast(
								ProfileEditActivity.this.getBaseContext(),
								 "Your session expired!");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	/**
	 * Posts the form fields to user/editMyProfile; any parsed response, whatever its status,
	 * closes the screen.
	 */
	private class ProfileEditAsyncTask extends
	AsyncTask<HashMap<String, String>, Void, LoginDTO> {

@Override
protected void onPreExecute() {
	super.onPreExecute();

}

@Override
protected LoginDTO doInBackground(HashMap<String, String>... params) {
	LoginDTO dto = null;
	try {

		String bodyParams = Utils.getJsonBodyParams(params[0]);
		String homeGetListURL = HTTPJsonPost.getExactURL(
				Constants.SERVER_BASE_URL,
				"user/editMyProfile");
		JsonPost jsonPost = JsonPostFactory.getJsonPost();
		String editData = jsonPost.postData(homeGetListURL, bodyParams);
		dto = POJOToJSON.fromJson(editData,
				LoginDTO.class);

	} catch (JsonMappingException e1) {

		e1.printStackTrace();
	} catch (JsonParseException e1) {

		e1.printStackTrace();
	} catch (IOException e1) {

		e1.printStackTrace();
	} catch (Exception e1) {

		e1.printStackTrace();
	}
	return dto;
}

@Override
protected void onPostExecute(LoginDTO result) {
	super.onPostExecute(result);
	if (result != null) {

		try {

			// Only this case shows the confirmation toast; other statuses close the screen without
			// a message.
			if (result.getStatus().equalsIgnoreCase("success")) {
				Utils.showShortLengthToast(ProfileEditActivity.this.getBaseContext(),
						"Kudos! You're all done there."); 

			}

			// Not reached when parsing returned null, so a failed request leaves the form open for
			// another try.
			finish();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
}
	/**
	 * Fetches the current profile with the token, fills the form, records the baseline names and
	 * gender, and loads the avatar. infoLoaded becomes true only when the response has SUCCESS
	 * status, an object and a user.
	 */
	private class ProfileDetailAsyncTask extends
	AsyncTask<HashMap<String, String>, Void, ProfileInfoDTO> {

		@Override
		protected ProfileInfoDTO doInBackground(
				HashMap<String, String>... params) {
			ProfileInfoDTO info = null;
			try {
				String bodyParams = Utils.getJsonBodyParams(params[0]);
				String commentGetListURL = HTTPJsonPost.getExactURL(
						Constants.SERVER_BASE_URL,
						getString(R.string.edit_profile_url));
				JsonPost jsonPost = JsonPostFactory.getJsonPost();
				String postData = jsonPost.postData(commentGetListURL,
						bodyParams);
				 info = POJOToJSON.fromJson(postData,
						MyProfileInfoDTO.class);

			} catch (JsonMappingException e) {
				
				e.printStackTrace();
			} catch (JsonParseException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			return info;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressWheel.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(ProfileInfoDTO result) {
			// On a null result the progress wheel stays visible and the layout and back button
			// keep their earlier state.
			if (result != null) {

				try {

					progressWheel.setVisibility(View.GONE);
					profileEditLayout.setVisibility(View.VISIBLE);
			        backButton.setVisibility(View.VISIBLE);
					if (result.getStatus().equalsIgnoreCase(
							"SUCCESS")) {
						if (result.getObject() != null) {
							if(result.getObject()!=null){
								if (result.getObject().getFirstName() != null) {
									firstNameEditText.setText(result
											.getObject().getFirstName());
									// The baseline is recorded after setText, so the watchers
									// fired by setText compared against the old baseline; the flag
									// resets further down clear anything they set.
									firstname = result.getObject()
											.getFirstName();
								}
								if (result.getObject().getLastName() != null) {
									lastNameEditText.setText(result
											.getObject().getLastName());
                                    lastname = result.getObject().getLastName();
								}
								// The check is on location, but the text shown is "@" plus the
								// user's username.
								if (result.getObject().getLocation() != null) {
									locationEditText.setText("@"+result
											.getObject().getUser().getUsername());
								}
								locationEditText.setEnabled(false);
								if (result.getObject().getUser().getEmail() != null) {
									emailEditText.setText(result
											.getObject().getUser().getEmail());
								}
								if (result.getObject().getGender() != null) {
									// Any value other than exactly "male" is treated as female; a
									// null gender keeps the radios from the cached preference.
									if (result.getObject().getGender()
											.equals("male")) {
										AppPreferences.setBoolPreference("male", true);
										femaleSwitchView.setChecked(false);
										maleSwitchView.setChecked(true);
										isMale = true;
										isMaleChecked = true;
									} else {
										AppPreferences.setBoolPreference("male", false);
										femaleSwitchView.setChecked(true);
										maleSwitchView.setChecked(false);
										isMale = false;
										isMaleChecked = false;
									}
								}
								if(result.getObject().getUser() != null )
								{
	                            if (result.getObject().getUser().getUserImages() != null) {
	                            	// Each PROFILE entry with a non-null URL replaces
	                            	// userImageURL, so the last one in the list wins.
	                            	for(int i=0;i < result.getObject().getUser().getUserImages().size();i++){
	                            		if(result.getObject().getUser().getUserImages().get(i).getImageURL()!=null)
	                            		if(result.getObject().getUser()
	    										.getUserImages().get(i).getUserImageType().getName().equalsIgnoreCase("PROFILE")){
	                            			userImageURL = result.getObject().getUser()
    										.getUserImages().get(i).getImageURL();
	    								
	    							}	                               
                                // Called once per list entry with the URL found so far; for images
                                // [COVER, PROFILE] the first pass passes null (the filler
                                // drawable) and the second loads the PROFILE URL.
                                setProfileImages(userImageURL);
		                        }}
								// Clears flags that the setText calls above may have set through
								// the watchers, so a freshly loaded form never shows the save
								// control.
								isFirstNameDifferent = false;
								isLastNameDifferent = false;
								isGenderDifferent = false;
								imageEditClicked = false;
								// From here on, listener edits can reveal the save control.
								infoLoaded = true;
								}
							}
						
						} else if (result.getStatus().equalsIgnoreCase(
								getString(R.string.response_failure))
								&& result.getMessage().equalsIgnoreCase(
										"TOKEN DOES NOT EXIST")) {
							Utils.showShortLengthToast(
									ProfileEditActivity.this.getBaseContext(),
									"Your session expired!");
							
						}
					}

					super.onPostExecute(result);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

}
