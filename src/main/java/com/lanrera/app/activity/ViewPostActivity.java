/*
 * Shows a swipeable pager of posts taken from the shared SharedDishPlacesList, opened either at
 * the index passed in the intent or from a link whose second path segment is the post id. The
 * share button, the toolbar menu and the edit and delete dialogs all act on the post at
 * pager.getCurrentItem() in dishPlacesList. Menu items depend on ownership: the owner sees delete
 * and edit, and other users see flag. Server calls run in AsyncTasks that post JSON and map the
 * reply to a DTO, then update preference flags, show toasts, or refresh the visible fragment
 * through the adapter's position-to-tag map. Each open also bumps a view counter that can show the
 * rate dialog.
 */
package com.lanrera.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrera.app.R;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.dto.ViewPostDTO;
import com.lanrera.app.fragment.ViewPostFragment;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.SharedDishPlacesList;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.utils.lazyloader.ImageCache;
import com.lanrera.app.utils.lazyloader.ImageFetcher;
import com.lanrera.app.widget.CustomDialogReportAbuse;
import com.lanrera.app.widget.CustomTextView;
import com.lanrera.app.widget.RateUsDialog;
import com.lanrera.app.widget.SignupDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity hosting the post pager; the delete, edit and share requests each go through their own
 * AsyncTask below.
 */
public class ViewPostActivity extends BaseActivity implements View.OnClickListener {

    ViewPager pager;
    MyPagerAdapter adapter;
    /**
     * This is static, so it is shared by every instance and opening another post overwrites it.
     * The delete, edit, report and share actions therefore read the post in view from
     * dishPlacesList instead.
     */
    public static long uID = 0l;
    /**
     * Page the pager opens on; -1 when the intent has no "index" extra.
     */
    public static int indexInList;
    /**
     * Backing list for MyPagerAdapter, so list positions and pager pages match one to one; it may
     * be null, which getCount treats as zero pages.
     */
    private ArrayList<DishPlaces> dishPlacesList;
    ArrayList<String> postIdList;
    private ImageFetcher mUserImageFetcher;
    String name;
    private static Long userId = -100l;
    Context context;
    String holderImage;
    boolean restaurantFlag;
    private String description;
    /**
     * Static because the "set" listener and editDescription() both dismiss it; each
     * showEditDescriptionDialog() replaces it with a new dialog.
     */
    private static Dialog editDescriptionDialog;
    private Dialog deleteDialog;
    /**
     * elapsedRealtime of the last accepted edit submit; starting at 0, the first submit passes the
     * 3000 ms gate once the device has been up more than three seconds.
     */
    private long lastClickTime = 0;
    Toolbar toolbar;
    boolean isScrollDown;
    ImageView backButton, homeViewPost, shareViewPost;
    public static boolean searchFromView = false;
    /**
     * Holds the last description text submitted from the edit dialog.
     */
    public static String newDescription = "";

    String numLikes = "";
    String numComments = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AnalyticsApplication analyticsApplication = new AnalyticsApplication();
        Tracker mTracker = analyticsApplication.getDefaultTracker(this.getApplication());

        // The first open stores 1 and each later open adds one, so the ninth stored count becomes
        // 10 on the tenth open.
        if (AppPreferences.prefContains("viewCount")) {
            int count = AppPreferences.getIntPreference("viewCount");
            count++;
            AppPreferences.setIntPreference("viewCount", count);
        } else {
            AppPreferences.setIntPreference("viewCount", 1);
        }

        // The rate dialog appears only when the count is exactly 10 or 35, and only if
        // rateDialogShown is absent or false; a count of 11 or 36 shows nothing.
        if (AppPreferences.prefContains("rateDialogShown")) {
            if (!AppPreferences.getBoolPreference("rateDialogShown")) {
                int count = AppPreferences.getIntPreference("viewCount");
                if (count == 10 || count == 35) {
                    new RateUsDialog(this);
                    RateUsDialog.showPopUp();
                }
            }
        } else {
            int count = AppPreferences.getIntPreference("viewCount");
            if (count == 10 || count == 35) {
                new RateUsDialog(this);
                RateUsDialog.showPopUp();
            }
        }

        //Setting screen name
        mTracker.setScreenName("ViewPostActivity");

        //Sending Screen loading time analytics
        long startTime = System.currentTimeMillis();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Pages")
                .setValue(System.currentTimeMillis() - startTime)
                .setAction("View Post Page Loading")
                .setLabel("ViewPostActivity")
                .build());
        // super.onCreate runs after the analytics and preference work but before setContentView,
        // which the layout calls below need.
        super.onCreate(savedInstanceState);
        dishPlacesList = new ArrayList<DishPlaces>();
        // The freshly built list is replaced right away by the shared list, which the adapter then
        // reads through this field.
        dishPlacesList = SharedDishPlacesList.getDishplaces();
        setContentView(R.layout.activity_view_post);
        Display mdisp = getWindowManager().getDefaultDisplay();
        Point mdispSize = new Point();
        mdisp.getSize(mdispSize);
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            isScrollDown = intent.getBooleanExtra(context.getString(R.string.args_scroll_down), false);
            postIdList = intent.getStringArrayListExtra("postIdList");
            // Defaults to -1 when the extra is missing; the check below uses that value to tell
            // that the activity was opened without a post id, as from a link.
            uID = intent.getLongExtra(context.getString(R.string.args_dish_place_uid), -1);
            indexInList = intent.getIntExtra("index", -1);
            holderImage = intent.getStringExtra("image");

            String restaurantDescription = intent.getStringExtra("restName");
            name = intent.getStringExtra("name");
            restaurantFlag = intent.getBooleanExtra("restaurantFlag", false);
        }

        // For a link path such as /dish/123, the path segments are ["dish", "123"], so the id
        // becomes 123. Long.valueOf throws on a non-numeric segment. The shared list is then
        // rebuilt from that id and read back into dishPlacesList.
        if (uID == -1) {
            List<String> params = intent.getData().getPathSegments();
            String uid = params.get(1); // the dish id is the second path segment
            uID = Long.valueOf(uid);
            SharedDishPlacesList.setDishPlaces(uID, null);
            dishPlacesList = SharedDishPlacesList.getDishplaces();

            // opened from a shared dish link
            ArrayList<Pair<String, String>> props = new ArrayList<Pair<String, String>>();

            // Analytics properties are the user id plus "Logged in" true when a login uid is
            // stored; otherwise they are just "Logged in" false.
            if (AppPreferences.prefContains("login_uid")) {
                Pair<String, String> pair = new Pair<String, String>("User id", AppPreferences.getPreference("login_uid"));
                Pair<String, String> secondPair = new Pair<String, String>("Logged in", "true");
                props.add(pair);
                props.add(secondPair);
            } else {
                Pair<String, String> pair = new Pair<String, String>("Logged in", "false");
                props.add(pair);
            }

            Utils.sendAnalyticsMarker("ViewPost - from dish share link", props, this);
        }

        // Must run after dishPlacesList and indexInList are set, because the adapter reads the
        // list and the pager jumps to the index.
        initializeScreen();

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);
        // Sets the memory cache size through a 0.1 fraction passed to the cache parameters.
        cacheParams.setMemCacheSizePercent(0.1f);

        // userImageSize is the radius of the image. multiply by 2 to get the diameter
        mUserImageFetcher = new ImageFetcher(this, (int) getResources().getDimension(R.dimen.user_image_radius) * 2);
        mUserImageFetcher.setLoadingImage(R.drawable.profile_placeholder);
        mUserImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {

        // Result code 1 is set before finishing, as the toolbar back button also does, so the
        // caller sees the same result on either way back.
        setResult(1);
        ViewPostActivity.super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_up_back);
    }

    private void initializeScreen() {

        toolbar = (Toolbar) findViewById(R.id.viewPostToolBar);
        setSupportActionBar(toolbar);

        backButton = (ImageView) findViewById(R.id.backButtonViewPost);
        homeViewPost = (ImageView) findViewById(R.id.homeViewPost);
        shareViewPost = (ImageView) findViewById(R.id.shareViewPost);

        pager = (ViewPager) findViewById(R.id.viewPostPager);


        // Keeps two pages alive on each side of the current one; pages further away are destroyed
        // and drop out of the adapter's tag map.
        pager.setOffscreenPageLimit(2);
        adapter = new MyPagerAdapter(getSupportFragmentManager(), getBaseContext());
        pager.setAdapter(adapter);
        // ViewPager clamps an index of -1 to the first page, which covers the link case where no
        // index extra was passed.
        pager.setCurrentItem(indexInList);


        shareViewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The id is read from the list the pager was built from, at the current page index.
                String id = dishPlacesList.get(pager.getCurrentItem()).getUid().toString();

                // A plain-text ACTION_SEND sent through a chooser; its text ends with the post id
                // taken from the current page.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareSubject = "I found this great dish on Dishora, check it Out!";

                String shareText = "Hey there, this looks like something you'll love to try out. See more details on Dishora at: http://dishora.example/dish/" + id;

                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

                startActivity(Intent.createChooser(sharingIntent, "Share via"));

                final Map<String, String> trackerParams = new HashMap<String, String>();
                trackerParams.put("Title of page", "View Post");

                // After the chooser opens, the server is told about the share with the login token
                // and the post id; its reply is not used.
                HashMap<String, String> shareParameters = new HashMap<String, String>();
                shareParameters.put("token", AppPreferences.getPreference("pref_token"));
                shareParameters.put("dishPlaceId", String.valueOf(id));
                ShareAsyncTask shareAsyncTask = new ShareAsyncTask();
                shareAsyncTask.execute(shareParameters);

            }
        });

        homeViewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), HomeActivity.class);
                // Clearing the task makes HomeActivity the only activity left, and finish() also
                // closes this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0, R.anim.slide_up_back);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1);
                finish();
                overridePendingTransition(0, R.anim.slide_up_back);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_post, menu);


        // The three items start visible and are hidden by ownership. With login uid 5 and a post
        // owner of 7, delete and edit are hidden; when the two match, flag is hidden.
        MenuItem deleteItem = menu.findItem(R.id.delete);

        MenuItem flagItem = menu.findItem(R.id.flag);

        MenuItem editItem = menu.findItem(R.id.edit);

        // Stays 0 when the post has no user, and then no ownership hiding happens, so all three
        // items stay visible.
        long userID = 0L;
        if (dishPlacesList != null) {

            if (dishPlacesList.get(pager.getCurrentItem()).getUser() != null) {
                userID = dishPlacesList.get(pager.getCurrentItem()).getUser().getUid();
            }
            if (AppPreferences.prefContains("login_uid")
                    && AppPreferences.getPreference("login_uid") != null && userID != 0L) {
                // Long.parseLong throws if the stored login uid is not numeric.
                if (!(userID == (Long.parseLong(AppPreferences.getPreference("login_uid"))))) {
                    deleteItem.setVisible(false);
                    editItem.setVisible(false);
                } else {
                    flagItem.setVisible(false);
                }
            }
        }

        // Guests who skipped login never see delete or edit, whoever owns the post.
        if (AppPreferences.getBoolPreference("skippedLogin")) {
            deleteItem.setVisible(false);
            editItem.setVisible(false);
        }
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.flag:
                // Guests get a sign-up prompt instead of the report dialog; logged-in users report
                // the current page's post id.
                if (AppPreferences.getBoolPreference("skippedLogin")) {
                    new SignupDialog("Please login to continue", this);
                    SignupDialog.showPopUp();
                } else {
                    CustomDialogReportAbuse.showPopUp(-1L, dishPlacesList.get(pager.getCurrentItem()).getUid(), this);
                }
                break;

            case R.id.delete:
                final Map<String, String> trackerParams = new HashMap<String, String>();
                trackerParams.put("Title of page", "View Post");

                showDeleteDialog();
                break;

            case R.id.edit:
                showEditDescriptionDialog();
                break;
        }
        // Every item, handled or not, also goes to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    private void showEditDescriptionDialog() {
        editDescriptionDialog = new Dialog(ViewPostActivity.this, R.style.DialogCustomTheme);
        editDescriptionDialog.setContentView(R.layout.post_edit_description);

        CustomTextView cancel = (CustomTextView) editDescriptionDialog.findViewById(R.id.cancelEditMessage);
        CustomTextView set = (CustomTextView) editDescriptionDialog.findViewById(R.id.setEdit);
        // The dialog opens with the current page's description, and the cursor is placed at the
        // end of the text.
        String current = dishPlacesList.get(pager.getCurrentItem()).getDishPlaceDescription();
        final EditText input = (EditText) editDescriptionDialog.findViewById(R.id.edit_message);
        input.setText(current);
        input.setSelection(input.getText().length());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editDescriptionDialog.dismiss();


            }
        });

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only input just closes the dialog and sends no request.
                if (input.getText().toString().trim().length() == 0) {
                    editDescriptionDialog.dismiss();
                } else {
                    // Connectivity is checked here by ConnectivityManager, and again in
                    // editDescription() through the stored network_status preference.
                    if (isInternetOn()) {
                        newDescription = String.valueOf(input.getText().toString());

                        description = newDescription;

                        // the dialog is dismissed in editDescription()
                        editDescription(newDescription);
                    } else
                        Utils.showShortLengthToast(getBaseContext(), getString(R.string.network_error));
                }
            }
        });

        editDescriptionDialog.setCanceledOnTouchOutside(false);
        editDescriptionDialog.show();

    }

    public void editDescription(String newDescription) {
        // Reads the network status saved in preferences rather than querying the system.
        int status = AppPreferences.getIntPreference("network_status");

        if (status == (NetworkUtil.TYPE_NOT_CONNECTED)) {
            Utils.showShortLengthToast(getBaseContext(), "Please connect to internet and try again!");
        } else {

            HashMap<String, String> params = new HashMap<String, String>();
            // The id is read at send time from the page then showing.
            params.put("dishPlaceId", String.valueOf(dishPlacesList.get(pager.getCurrentItem()).getUid()));
            params.put("newDescription", newDescription);

            // ignore repeated taps within 3 seconds
            if (SystemClock.elapsedRealtime() - lastClickTime > 3000L) {
                lastClickTime = SystemClock.elapsedRealtime();
                EditDescriptionAsyncTask editDescriptionAsynctask = new EditDescriptionAsyncTask();
                editDescriptionAsynctask.execute(params);
                // The dialog closes only when the request is actually sent. A second tap within
                // 3000 ms, for example at 12000 after a send at 10000, leaves the dialog open and
                // sends nothing.
                editDescriptionDialog.dismiss();
            }
        }
    }


    private void showDeleteDialog() {

        // Reuses the draft dialog layout, with its message and both buttons relabelled for a
        // delete confirmation.
        deleteDialog = new Dialog(ViewPostActivity.this, R.style.DialogCustomTheme);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        deleteDialog.setContentView(R.layout.post_draft_dialog_layout);

        WindowManager.LayoutParams wmlp = deleteDialog.getWindow().getAttributes();
        // The dialog stretches to the full window width and is as tall as its content.
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        CustomTextView message = (CustomTextView) deleteDialog.findViewById(R.id.draft_message);
        message.setText("That's going away permanently! You ok with that?");

        CustomTextView noButton = (CustomTextView) deleteDialog.findViewById(R.id.discard_to_draft);
        noButton.setText("No");
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        CustomTextView yesButtom = (CustomTextView) deleteDialog.findViewById(R.id.save_to_draft);
        yesButtom.setText("Yes");
        yesButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline the dialog stays open and a toast is shown; otherwise it closes
                // before the request starts.
                if (isInternetOn()) {
                    deleteDialog.dismiss();
                    callDeleteAsyncTask();
                } else {
                    Utils.showShortLengthToast(getBaseContext(), getString(R.string.network_error));
                }
            }
        });

        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
    }

    /**
     * Starts the async task that makes the API request for deleting the
     * post.
     */
    private void callDeleteAsyncTask() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The delete endpoint receives the login token and the post id.
        params.put("token", AppPreferences.getPreference("pref_token"));
        // The delete endpoint receives the login token and the id of the post in view.
        params.put("dishPlacesId", String.valueOf(dishPlacesList.get(pager.getCurrentItem()).getUid()));
        DeleteAsyncTask deleteAsynctask = new DeleteAsyncTask();

        // From API 11, plain execute() runs tasks one at a time, so the thread-pool executor lets
        // the delete start without waiting behind other queued tasks.
        if (Build.VERSION.SDK_INT >= 11)
            deleteAsynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            deleteAsynctask.execute(params);
    }

    /**
     * Async task to delete the dishplace.
     */
    private class DeleteAsyncTask extends AsyncTask<HashMap<String, String>, String, LoginDTO> {

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected LoginDTO doInBackground(HashMap<String, String>... params) {
            // Stays null when the request or parsing throws, and onPostExecute then does nothing
            // at all.
            LoginDTO dto = null;

            try {
                String bodyParams = Utils.getJsonBodyParams(params[0]);
                String homeGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, "dishPlaces/deletePost");
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String deleteData = jsonPost.postData(homeGetListURL, bodyParams);
                dto = POJOToJSON.fromJson(deleteData, LoginDTO.class);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return dto;
        }

        @Override
        protected void onPostExecute(LoginDTO result) {

            // SUCCESS sets dishDeleted to true and profileDishFavourited to false in preferences,
            // shows a toast, and closes this screen. FAILURE shows a generic toast, plus a login
            // prompt when the message is "TOKEN DOES NOT EXIST". Any other status is ignored.
            if (result != null) {
                if (result.getStatus().equals("SUCCESS")) {
                    AppPreferences.setBoolPreference("dishDeleted", true);
                    AppPreferences.setBoolPreference("profileDishFavourited", false);
                    Utils.showShortLengthToast(getBaseContext(), "Deleted. Go make new memories!");
                    ViewPostActivity.this.finish();
                } else if (result.getStatus().equals("FAILURE")) {
                    Utils.showShortLengthToast(getBaseContext(), "Oops! Something went wrong.");
                    if (result.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST")) {
                        Utils.showShortLengthToast(getBaseContext(), "Please login again");
                    }
                }
            }
            super.onPostExecute(result);
        }
    }


    /**
     * The Class EditDescriptionAsyncTask which extends the Android AsyncTask class
     * to make a background call to the server that edits the dish description and
     * set the JSON object into the DTO class.
     */
    private class EditDescriptionAsyncTask extends AsyncTask<HashMap<String, String>, Void, ViewPostDTO> {

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected ViewPostDTO doInBackground(HashMap<String, String>... params) {
            // Stays null on any exception, so onPostExecute skips every toast.
            ViewPostDTO dto = null;

            try {
                String bodyParams = Utils.getJsonBodyParams(params[0]);
                String homeGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, "dishPlaces/editDishDescription");
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String editData = jsonPost.postData(homeGetListURL, bodyParams);
                dto = POJOToJSON.fromJson(editData, ViewPostDTO.class);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return dto;
        }

        @Override
        protected void onPostExecute(ViewPostDTO result) {
            super.onPostExecute(result);

            // The description is refreshed only when the reply has an object and status SUCCESS; a
            // missing object or any other status shows the error toast. Exceptions here are caught
            // and printed.
            if (result != null) {
                try {
                    if (result.getObject() != null) {
                        if (result.getStatus().equals("SUCCESS")) {

                            if (result.getObject().getDishPlaceDescription() != null && !result.getObject().getDishPlaceDescription().trim().contentEquals("")) {
                            }

                            // Sets the reviewEdited flag in preferences.
                            AppPreferences.setBoolPreference("reviewEdited", true);

                            // Finds the live fragment for the current page through the adapter's
                            // tag map; it is null when that page has no recorded tag, and then
                            // only the toast appears.
                            ViewPostFragment item = (ViewPostFragment) adapter.getFragment(pager.getCurrentItem());
                            if (item != null)
                                item.showDescription(result.getObject().getDishPlaceDescription());

                            Utils.showShortLengthToast(getBaseContext(), "You've successfully edited your review");

                        } else {
                            Utils.showShortLengthToast(getBaseContext(), "Oops, Something went wrong!");

                        }
                    } else {
                        Utils.showShortLengthToast(getBaseContext(), "Oops, Something went wrong!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Posts the share notice to the path taken from the share_url string resource; its result is
     * received but not used.
     */
    public class ShareAsyncTask extends AsyncTask<HashMap<String, String>, Void, LoginDTO> {

        @Override
        protected LoginDTO doInBackground(
                final HashMap<String, String>... params) {
            LoginDTO dto = null;
            try {
                // The token and dishPlaceId map becomes the JSON request body.
                String bodyParams = Utils.getJsonBodyParams(params[0]);
                String homeGetListURL = null;
                homeGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, ViewPostActivity.this.getString(R.string.share_url));

                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String postData = jsonPost.postData(homeGetListURL, bodyParams);
                dto = POJOToJSON.fromJson(postData, LoginDTO.class);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return dto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(LoginDTO result) {

            super.onPostExecute(result);

        }
    }

    // Method to check if Internet is connected
    @Override
    public final boolean isInternetOn() {
        // Returns true when mobile data (if present) or Wi-Fi is CONNECTED. It returns false when
        // the connectivity service is null or neither network is connected; the else-if branch
        // only sets false again.
        boolean isInternetOn = false;

        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (connec != null) {
            if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                // if connected with internet
                isInternetOn = true;
            } else if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED) || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
                // not connected with internet
                isInternetOn = false;
            }
        }
        return isInternetOn;
    }

    /**
     * FragmentPagerAdapter keeps page fragments in the FragmentManager under generated tags. This
     * adapter records position-to-tag pairs so that getFragment can reach the live fragment for a
     * page.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        FragmentManager mFragmentManager;
        Map<Integer, String> fragmentTags;
        Context context;

        public MyPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mFragmentManager = fm;
            this.fragmentTags = new HashMap<Integer, String>();

            this.context = context;
        }

        @Override
        public int getCount() {

            // Page count follows the shared list size: zero when the list is null.
            return (dishPlacesList != null) ? dishPlacesList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The superclass either reattaches an existing fragment or creates one through
            // getItem. Either way the tag is recorded here for that position.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                // record the fragment tag here.
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                fragmentTags.put(position, tag);
            }
            return obj;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the tag makes getFragment return null for pages outside the offscreen
            // limit.
            fragmentTags.remove(position);
        }

        public Fragment getFragment(int position) {
            String tag = fragmentTags.get(position);
            if (tag == null)
                return null;

            // Looks up by the recorded tag; this can still be null if the manager no longer holds
            // that fragment.
            return mFragmentManager.findFragmentByTag(tag);
        }

        @Override
        public Fragment getItem(int position) {
            // Called by the superclass only when no fragment exists yet for this position; it
            // builds one from the list item at the same index.
            return ViewPostFragment.newInstance(dishPlacesList.get(position));
        }
    }

}
