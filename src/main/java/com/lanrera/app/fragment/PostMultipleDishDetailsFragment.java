/*
 * Gathers restaurant and dish details for a set of photos and publishes them. onCreate reads the
 * paths and type and gives each photo one slot in imageIds and statuses. onCreateView wires the
 * views, resets the shared statics and asks SetLocationDialog for nearby restaurants. A restaurant
 * tapped in the list, picked on the map or added by hand is recorded by tag(). post() validates
 * the input and calls publish(), which subclasses may override. UploadTask uploads each photo not
 * yet uploaded and then saves the posts. posted() starts BadgesTask, which opens the next screen
 * and finishes the activity, while failed() re-enables Post so that a retry resumes where the
 * uploads stopped.
 */
package com.lanrera.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.lanrera.app.R;
import com.lanrera.app.activity.AllBadgesActivity;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.adapter.PostMultipleImagesAdapter;
import com.lanrera.app.adapter.RestaurantListMultipleAdapter;
import com.lanrera.app.dto.AddGooglePlacesDTO;
import com.lanrera.app.dto.AutoCompleteDishDTO;
import com.lanrera.app.dto.PhotoUploadDTO;
import com.lanrera.app.dto.PostDTO;
import com.lanrera.app.dto.ProfileBadgesDTO;
import com.lanrera.app.dto.ResponseDTO;
import com.lanrera.app.model.Badge;
import com.lanrera.app.model.City;
import com.lanrera.app.model.Dish;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.model.PlaceSearch;
import com.lanrera.app.model.UploadStatus;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.SharedDishPlacesList;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.AddNewRestaurantDialog;
import com.lanrera.app.widget.CustomAutoCompleteText;
import com.lanrera.app.widget.CustomTextView;
import com.lanrera.app.widget.SetLocationDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Details and publish step for 1-10 dish photos: tag the restaurant (the list near the dish
 * location, the place picker or a new one), name, describe and price the dish, then upload each
 * photo and save the posts. The statics are written by SetLocationDialog (the nearby list) and by
 * BaseActivity (the place picker's result), so they belong to the fragment on screen.
 */
public class PostMultipleDishDetailsFragment extends ParentLocationFragment
        implements AddNewRestaurantDialog.NewPlaceListener {

    /** Place picker request; the host activity shows the BaseActivity dialogs for its result. */
    private static final int PLACE_PICKER_REQUEST = 100;

    /**
     * tag() copies the same fields into both objects; onDestroyView nulls them, which
     * AddRestaurantTask checks before tagging.
     */
    public static PlaceSearch placeDetails;
    public static PlaceSearch selectedRestaurant;
    /**
     * post() refuses to continue until this is true and selectedRestaurant has a uid.
     */
    public static boolean isSelectedRestaurant;
    /**
     * These view references are reassigned in every onCreateView, so they point at the views of
     * the most recently created screen.
     */
    public static TextView restaurantName;
    public static ListView autocompleteListView;
    public static View restaurantFetchProgress;
    public static View bottomLayout;
    /**
     * The adapter from restaurantAdapter() wraps this same list, so filling it and notifying
     * mAdapter updates the rows; onCreateView empties it.
     */
    public static ArrayList<PlaceSearch> placesList = new ArrayList<>();
    public static ArrayAdapter<PlaceSearch> mAdapter;

    /** Hands the restaurant tapped in RestaurantListMultipleAdapter back to the fragment. */
    public interface CallBackInterface {
        void setSelectedRestaurant(PlaceSearch place);
    }

    /**
     * Photo files in argument order; index i matches statuses.get(i) and imageIds[i].
     */
    protected ArrayList<String> paths;
    /**
     * Sent as the Source property of the "Post - done" analytics event.
     */
    private String type;
    /**
     * Shared with imagesAdapter, so a changed status shows once that row is notified.
     */
    private final ArrayList<UploadStatus> statuses = new ArrayList<>();
    /** The server's image id of each path once uploaded, so a retry sends only the rest. */
    private String[] imageIds;
    private PostMultipleImagesAdapter imagesAdapter;
    private SetLocationDialog locationDialog;
    private CustomAutoCompleteText dishName;
    private TextView description, priceMin, priceMax;
    private View postButton;
    /**
     * The latest dish-name search; it is cancelled when the text changes again.
     */
    private DishNameTask dishNameTask;

    public static PostMultipleDishDetailsFragment newInstance(ArrayList<String> paths, String type) {
        PostMultipleDishDetailsFragment fragment = new PostMultipleDishDetailsFragment();
        fragment.setArguments(args(paths, type));
        return fragment;
    }

    /**
     * Package-private so that PostDishDetailsFragment builds the same bundle.
     */
    static Bundle args(ArrayList<String> paths, String type) {
        Bundle args = new Bundle();
        args.putStringArrayList("paths", paths);
        args.putString("type", type);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The paths argument must be present, because its size is used straight away.
        paths = getArguments().getStringArrayList("paths");
        type = getArguments().getString("type");
        // Every slot starts null, meaning that photo has not been uploaded yet.
        imageIds = new String[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            statuses.add(new UploadStatus());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_post_dish_details, container, false);
        RecyclerView images = (RecyclerView) v.findViewById(R.id.postImagesRecyclerView);
        images.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        imagesAdapter = new PostMultipleImagesAdapter(paths, statuses, getActivity());
        images.setAdapter(imagesAdapter);

        restaurantName = (TextView) v.findViewById(R.id.restaurantName);
        autocompleteListView = (ListView) v.findViewById(R.id.restaurantListView);
        restaurantFetchProgress = v.findViewById(R.id.restaurantFetchProgress);
        bottomLayout = v.findViewById(R.id.restaurantBottomLayout);
        dishName = (CustomAutoCompleteText) v.findViewById(R.id.dishName);
        description = (TextView) v.findViewById(R.id.dishDescription);
        priceMin = (TextView) v.findViewById(R.id.priceMin);
        priceMax = (TextView) v.findViewById(R.id.priceMax);
        postButton = v.findViewById(R.id.postDish);
        // Fresh objects for this screen: nothing tagged and the nearby list emptied before the
        // adapter is built.
        placeDetails = new PlaceSearch();
        selectedRestaurant = new PlaceSearch();
        isSelectedRestaurant = false;
        placesList.clear();
        // Goes through the overridable restaurantAdapter(), so a subclass can supply its own row
        // adapter.
        mAdapter = restaurantAdapter();
        autocompleteListView.setAdapter(mAdapter);

        CustomTextView dishLocation = (CustomTextView) v.findViewById(R.id.dishLocation);
        dishLocation.setText(AppPreferences.getPreference("current_address_text"));
        // The location is used without a null check, so getCurrentLocation must return one here.
        Location location = getCurrentLocation();
        locationDialog = new SetLocationDialog(getActivity(), dishLocation, location, "postLocation");
        locationDialog.getRestaurantList(location.getLatitude(), location.getLongitude());

        // One listener serves all six buttons and picks its action by view id.
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.dishLocation) {
                    locationDialog.showPopUp();
                } else if (id == R.id.restaurantName) {
                    // The list shows only when there are nearby places, then is sized to all of
                    // its rows because it sits inside a scrolling layout.
                    autocompleteListView.setVisibility(placesList.isEmpty() ? View.GONE : View.VISIBLE);
                    setListViewHeightBasedOnChildren(autocompleteListView);
                } else if (id == R.id.pickOnMap) {
                    openPlacePicker();
                } else if (id == R.id.addNewRestaurant) {
                    AddNewRestaurantDialog dialog = new AddNewRestaurantDialog(getActivity());
                    dialog.setNewPlaceListener(PostMultipleDishDetailsFragment.this);
                    dialog.showPopUp();
                } else if (id == R.id.backButtonPostDetails) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else if (id == R.id.postDish) {
                    post();
                }
            }
        };
        // Each of these ids must exist in fragment_post_dish_details, or findViewById returns null
        // here.
        for (int id : new int[] {R.id.dishLocation, R.id.restaurantName, R.id.pickOnMap, R.id.addNewRestaurant,
                R.id.backButtonPostDetails, R.id.postDish}) {
            v.findViewById(id).setOnClickListener(clicks);
        }

        dishName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Picking a suggestion rewrites the text; that needs no new search.
                if (!dishName.isPerformingCompletion() && s.toString().trim().length() > 0) {
                    if (dishNameTask != null) {
                        // A cancelled AsyncTask skips onPostExecute, so a stale reply never
                        // replaces the suggestions.
                        dishNameTask.cancel(true);
                    }
                    dishNameTask = new DishNameTask();
                    dishNameTask.execute(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // BaseActivity writes a picked place only while these are set.
        placeDetails = null;
        selectedRestaurant = null;
        super.onDestroyView();
    }

    /** The nearby list's adapter; a tap tags that restaurant. */
    protected ArrayAdapter<PlaceSearch> restaurantAdapter() {
        // Built with the current location and the shared placesList; a tapped row calls back into
        // tag().
        return new RestaurantListMultipleAdapter(getActivity(), getCurrentLocation(), placesList, new CallBackInterface() {
            @Override
            public void setSelectedRestaurant(PlaceSearch place) {
                tag(place);
            }
        });
    }

    /** Tags the post with the place, as BaseActivity does for a place picked on the map. */
    protected void tag(PlaceSearch place) {
        // The fields are copied into the existing objects rather than replacing them, so
        // placeDetails and selectedRestaurant must be non-null when this runs.
        isSelectedRestaurant = true;
        for (PlaceSearch p : new PlaceSearch[] {placeDetails, selectedRestaurant}) {
            p.setUid(place.getUid());
            p.setName(place.getName());
            p.setAddress1(place.getAddress1());
        }
        // Shows the chosen name and hides the nearby list.
        restaurantName.setText(place.getName());
        autocompleteListView.setVisibility(View.GONE);
    }

    /** A ListView inside the ScrollView: as tall as all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // With no list or no adapter the height is left unchanged.
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before layout the width is 0, so rows are measured with an unspecified width; afterwards
        // they are measured up to the list's width.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each item just to measure
            // it.
            View row = adapter.getView(i, null, listView);
            row.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Three rows of 48 px with a 2 px divider give 144 + 2 × 2 = 148 px; an empty list gives
        // 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    private void openPlacePicker() {
        try {
            // Started from the activity so that it gets request code 100 unchanged.
            getActivity().startActivityForResult(new PlacePicker.IntentBuilder().build(getActivity()), PLACE_PICKER_REQUEST);
        } catch (Exception e) {
            // Any failure while building or starting the picker intent ends in this toast instead
            // of a crash.
            e.printStackTrace();
            Utils.showShortLengthToast(getActivity(), "Google Play services are not available");
        }
    }

    /** From AddNewRestaurantDialog: saves the restaurant (at the dish location when Google gave none) and tags it. */
    @Override
    public void onFinishAddingNewPlace(String restName, String placeLocation, City selectedCity, String lat, String lng) {
        // The dish location is used only when the dialog supplies no coordinates.
        Location location = getCurrentLocation();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppPreferences.getPreference("pref_token"));
        params.put("name", restName.trim());
        params.put("location", placeLocation.trim());
        // selectedCity must be non-null; restName and placeLocation are trimmed before sending.
        params.put("cityName", selectedCity.getCityName());
        // A lat of "12.9" is sent as given; a null lat sends the dish location's latitude as a
        // string.
        params.put("latitude", lat != null ? lat : String.valueOf(location.getLatitude()));
        params.put("longitude", lng != null ? lng : String.valueOf(location.getLongitude()));
        new AddRestaurantTask().execute(params);
    }

    /** Checks the details and hands them to publish(). */
    private void post() {
        String dish = dishName.getText().toString().trim();
        String min = priceMin.getText().toString().trim();
        String max = priceMax.getText().toString().trim();
        // The restaurant is checked before the dish name, so only the first missing item shows a
        // toast.
        if (!isSelectedRestaurant || selectedRestaurant.getUid() == null) {
            Utils.showShortLengthToast(getActivity(), "Please tag the restaurant");
        } else if (dish.isEmpty()) {
            Utils.showShortLengthToast(getActivity(), "Please enter the dish name");
        } else {
            HashMap<String, String> details = new HashMap<>();
            details.put("token", AppPreferences.getPreference("pref_token"));
            details.put("placeId", String.valueOf(selectedRestaurant.getUid()));
            details.put("dishName", dish);
            details.put("description", description.getText().toString().trim());
            // Prices are sent trimmed as typed; empty strings are allowed.
            details.put("min", min);
            details.put("max", max);
            // Disabled so that a second tap cannot start another run; failed() enables it again.
            postButton.setEnabled(false);
            publish(details);
        }
    }

    /** Uploads every photo not yet uploaded, then saves one post per photo with the details. */
    protected void publish(HashMap<String, String> details) {
        new UploadTask().execute(details);
    }

    /** The posts are saved: the badges they earned, or with none the first post. Ends the posting screens. */
    protected void posted(ArrayList<DishPlaces> posts) {
        ArrayList<Pair<String, String>> props = new ArrayList<>();
        props.add(new Pair<>("Source", type));
        props.add(new Pair<>("Dishes", String.valueOf(posts.size())));
        Utils.sendAnalyticsMarker("Post - done", props, getActivity());
        // The saved posts are kept in SharedDishPlacesList for the screens that follow.
        SharedDishPlacesList.setDishPlaces(posts);
        // BadgesTask keeps the activity, not the fragment, so it can still start the next screen
        // after this view is gone.
        new BadgesTask(getActivity()).execute(posts);
    }

    /** A failed step: the server's message (a lapsed session logs out) and Post can be tapped again. */
    protected void failed(ResponseDTO result, String fallback) {
        // Clears every row's in-progress mark; rows already marked as uploaded keep that mark.
        postButton.setEnabled(true);
        for (UploadStatus status : statuses) {
            status.setSelected(false);
        }
        imagesAdapter.notifyDataSetChanged();
        // The expired-token message is matched ignoring case and leads to logout() instead of a
        // toast with the server text.
        if (result != null && "TOKEN DOES NOT EXIST".equalsIgnoreCase(result.getMessage())) {
            Utils.showShortLengthToast(getActivity(), "Your session expired!");
            logout();
        } else {
            Utils.showShortLengthToast(getActivity(), result != null && result.getMessage() != null ? result.getMessage() : fallback);
        }
    }

    /**
     * A null reply counts as failure; the status is compared ignoring case.
     */
    static boolean success(ResponseDTO result) {
        return result != null && "SUCCESS".equalsIgnoreCase(result.getStatus());
    }

    /** Posts the params to the app's server path and reads the reply as the given DTO. */
    static <T> T call(String path, HashMap<String, String> params, Class<T> type) throws Exception {
        // Joins the base URL and path, sends params as a JSON body and parses the reply into the
        // given type; any exception goes to the calling task.
        String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, path);
        return POJOToJSON.fromJson(JsonPostFactory.getJsonPost().postData(url, Utils.getJsonBodyParams(params)), type);
    }

    private static String base64(String path) throws Exception {
        // The whole file is read into memory and then encoded with Base64.DEFAULT, which inserts
        // line breaks into the output.
        FileInputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.copyStream(in, out);
        in.close();
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** Dish names for the autocomplete. */
    private class DishNameTask extends AsyncTask<String, Void, AutoCompleteDishDTO> {
        @Override
        protected AutoCompleteDishDTO doInBackground(String... text) {
            // Asks for the first page of up to 20 DISH suggestions matching the text.
            HashMap<String, String> params = new HashMap<>();
            params.put("token", AppPreferences.getPreference("pref_token"));
            params.put("text", text[0]);
            params.put("type", "DISH");
            params.put("max", "20");
            params.put("pageNo", "0");
            try {
                return call("postsShare/getAutofillList", params, AutoCompleteDishDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(AutoCompleteDishDTO result) {
            // A failed or null reply leaves the previous suggestions in place.
            if (isAdded() && success(result) && result.getObject() != null) {
                ArrayList<String> names = new ArrayList<>();
                for (Dish dish : result.getObject()) {
                    names.add(dish.getDishName());
                }
                // A new adapter is set for each reply, replacing the earlier names.
                dishName.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.autocomplete_item_layout, names));
                // The dropdown opens only when there are names and the field still has focus.
                if (!names.isEmpty() && dishName.hasFocus()) {
                    dishName.showDropDown();
                }
            }
        }
    }

    /** place/addRestaurant for a restaurant added by hand. */
    private class AddRestaurantTask extends AsyncTask<HashMap<String, String>, Void, AddGooglePlacesDTO> {
        @Override
        protected AddGooglePlacesDTO doInBackground(HashMap<String, String>... params) {
            try {
                return call("place/addRestaurant", params[0], AddGooglePlacesDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(AddGooglePlacesDTO result) {
            // A null placeDetails means the view has been destroyed, so the reply is dropped.
            if (!isAdded() || placeDetails == null) {
                return;
            }
            if (success(result) && result.getObject() != null) {
                // The server's saved place is tagged exactly like a restaurant picked from the
                // list.
                tag(result.getObject());
            } else {
                Utils.showShortLengthToast(getActivity(), result != null && result.getMessage() != null
                        ? result.getMessage() : "Failed to add new place. try again");
            }
        }
    }

    /**
     * Each photo through postsShare/uploadMultipleDishImage (the row shows selected while it goes up,
     * success once done), then dishPlaces/saveMultipleDishDetails with their ids. Returns the failing
     * reply, or the PostDTO.
     */
    private class UploadTask extends AsyncTask<HashMap<String, String>, Integer, ResponseDTO> {
        @Override
        protected ResponseDTO doInBackground(HashMap<String, String>... details) {
            try {
                // With three photos where the first is already uploaded, only indexes 1 and 2 are
                // sent on a retry.
                for (int i = 0; i < paths.size(); i++) {
                    if (imageIds[i] != null) {
                        continue;
                    }
                    // Reported before the upload, so the row shows as in progress, and again after
                    // the id is stored, so it shows as done.
                    publishProgress(i);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token", AppPreferences.getPreference("pref_token"));
                    params.put("image", base64(paths.get(i)));
                    PhotoUploadDTO photo = call("postsShare/uploadMultipleDishImage", params, PhotoUploadDTO.class);
                    if (!success(photo) || photo.getObject() == null) {
                        // Returns at the first failed photo; ids already stored stay in imageIds,
                        // so the next publish skips those photos.
                        return photo;
                    }
                    imageIds[i] = String.valueOf(photo.getObject().getUid());
                    publishProgress(i);
                }
                // Every slot is filled at this point, so ids 5, 7 and 9 are joined as "5,7,9" in
                // path order.
                details[0].put("dishImageIds", TextUtils.join(",", imageIds));
                return call("dishPlaces/saveMultipleDishDetails", details[0], PostDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
                // A null result makes onPostExecute call failed() with the fallback message.
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... index) {
            UploadStatus status = statuses.get(index[0]);
            // A row is done once its id is stored and in progress until then.
            status.setSuccess(imageIds[index[0]] != null);
            status.setSelected(!status.isSuccess());
            imagesAdapter.notifyItemChanged(index[0]);
        }

        @Override
        protected void onPostExecute(ResponseDTO result) {
            if (!isAdded()) {
                return;
            }
            // Only a successful PostDTO with at least one post counts; a failed PhotoUploadDTO
            // goes to failed() with its own message.
            if (result instanceof PostDTO && success(result) && ((PostDTO) result).getObject() != null
                    && !((PostDTO) result).getObject().isEmpty()) {
                posted(((PostDTO) result).getObject());
            } else {
                failed(result, "Upload failed. Please try again");
            }
        }
    }

    /** The badges the new posts earned (user/getBadges per post), then AllBadgesActivity or the first post. */
    private static class BadgesTask extends AsyncTask<ArrayList<DishPlaces>, Void, ArrayList<Badge>> {
        private final Activity activity;
        /**
         * The first post's uid, set in the background and read in onPostExecute.
         */
        private long uid;

        BadgesTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected ArrayList<Badge> doInBackground(ArrayList<DishPlaces>... posts) {
            // posts[0] must be non-empty; UploadTask only calls posted() with a non-empty list.
            uid = posts[0].get(0).getUid();
            ArrayList<Badge> badges = new ArrayList<>();
            for (DishPlaces post : posts[0]) {
                HashMap<String, String> params = new HashMap<>();
                params.put("token", AppPreferences.getPreference("pref_token"));
                params.put("dishPlaceId", String.valueOf(post.getUid()));
                try {
                    // Each post is asked separately, and a failed call is skipped, so the result
                    // may hold the badges of only some posts.
                    ProfileBadgesDTO result = call(activity.getString(R.string.profile_badge), params, ProfileBadgesDTO.class);
                    if (success(result) && result.getObject() != null) {
                        badges.addAll(result.getObject());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return badges;
        }

        @Override
        protected void onPostExecute(ArrayList<Badge> badges) {
            // With no badges the first post opens in ViewPostActivity; otherwise AllBadgesActivity
            // receives them under "key". Either way the uid is passed along with scroll-down set
            // to false.
            Intent intent = new Intent(activity, badges.isEmpty() ? ViewPostActivity.class : AllBadgesActivity.class);
            if (!badges.isEmpty()) {
                intent.putExtra("key", badges);
            }
            intent.putExtra(activity.getString(R.string.args_dish_place_uid), uid);
            intent.putExtra(activity.getString(R.string.args_scroll_down), false);
            activity.startActivity(intent);
            // Finishing the activity closes the posting screens behind the one just opened.
            activity.finish();
        }
    }
}
