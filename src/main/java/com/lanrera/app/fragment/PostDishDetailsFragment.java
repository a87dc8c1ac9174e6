package com.lanrera.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;

import com.lanrera.app.adapter.RestaurantListAdapter;
import com.lanrera.app.dto.ViewPostDTO;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.model.PlaceSearch;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Details step of the single-photo flow (CapturedImageActivity). The photo at post_image_filepath
 * goes up in the background through UploadService while the details are posted here; both carry the
 * same IMEI_TOKEN, by which the server joins them into one post. Restaurant and dish inputs are
 * those of PostMultipleDishDetailsFragment.
 */
public class PostDishDetailsFragment extends PostMultipleDishDetailsFragment {

    /** Hands the restaurant tapped in RestaurantListAdapter back to the fragment. */
    public interface CallBackInterface {
        void setSelectedRestaurant(PlaceSearch place);
    }

    /** Set once the photo upload has started; a retry of the details reuses it. */
    private String imeiToken;

    /** instaFlag: UploadService sends the Base64 preference (an Instagram photo) instead of the file. */
    public static PostDishDetailsFragment newInstance(boolean instaFlag) {
        PostDishDetailsFragment fragment = new PostDishDetailsFragment();
        fragment.setArguments(args(new ArrayList<>(Collections.singletonList(
                AppPreferences.getPreference("post_image_filepath"))), "camera"));
        fragment.getArguments().putBoolean("instaFlag", instaFlag);
        return fragment;
    }

    @Override
    protected ArrayAdapter<PlaceSearch> restaurantAdapter() {
        return new RestaurantListAdapter(getActivity(), getCurrentLocation(), placesList, new CallBackInterface() {
            @Override
            public void setSelectedRestaurant(PlaceSearch place) {
                tag(place);
            }
        });
    }

    /** Starts UploadService with a new correlation key (first time only), then saves the details with it. */
    @Override
    protected void publish(HashMap<String, String> details) {
        if (imeiToken == null) {
            imeiToken = newImeiToken();
            AppPreferences.setPreference("IMEI_TOKEN", imeiToken);
            AppPreferences.setBoolPreference("instaFlag", getArguments().getBoolean("instaFlag"));
            AppPreferences.setLongPreference("uploadStartTime", SystemClock.elapsedRealtime());
            getActivity().startService(new Intent(getActivity(), UploadService.class));
        }
        details.put("imeiToken", imeiToken);
        new SaveDetailsTask().execute(details);
    }

    /** The device id (READ_PHONE_STATE, asked by CapturedImageActivity) or the user id, plus the time. */
    private String newImeiToken() {
        String id = null;
        try {
            id = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return (id != null ? id : AppPreferences.getPreference("login_uid")) + "_" + System.currentTimeMillis();
    }

    /** dishPlaces/saveDishDetails; the post is complete once the photo has joined it. */
    private class SaveDetailsTask extends AsyncTask<HashMap<String, String>, Void, ViewPostDTO> {
        @Override
        protected ViewPostDTO doInBackground(HashMap<String, String>... details) {
            try {
                return call("dishPlaces/saveDishDetails", details[0], ViewPostDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ViewPostDTO result) {
            if (!isAdded()) {
                return;
            }
            if (success(result) && result.getObject() != null) {
                AppPreferences.setBoolPreference("post_upload_details_successfull", true);
                DishPlaces post = result.getObject();
                if (post.getDishImage() != null) {
                    posted(new ArrayList<>(Collections.singletonList(post)));
                } else {
                    Utils.showShortLengthToast(getActivity(), "Your dish will be posted once the photo is uploaded");
                    getActivity().finish();
                }
            } else {
                failed(result, "Could not save the details. Please try again");
            }
        }
    }
}
