/*
 * Shows follow and call buttons for a place. onCreate reads the initial follow state, place id and
 * phone number, and onCreateView draws the follow label, colour and icon from that state and wires
 * both buttons. A follow tap flips clickFlag and posts it to place/followPlace on an AsyncTask. On
 * SUCCESS the views are redrawn from clickFlag and the host RestaurantDishActivity is given the
 * new state. The call button opens the dialer with the number, or shows a toast when none was
 * supplied.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrera.app.R;
import com.lanrera.app.activity.RestaurantDishActivity;
import com.lanrera.app.dto.GenericDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.util.HashMap;

public class CallFragment extends Fragment {
    /**
     * State given at creation; used only to seed clickFlag and draw the first label.
     */
    private boolean followFlag;
    ImageView followIcon;
    /**
     * The follow state requested by the most recent tap, shared by the click handler and
     * RestaurantFollowAsyncTask.
     */
    private boolean clickFlag;
    private RelativeLayout followLayout;
    private Long placeId;
    CustomTextView followText;
    String phoneNo;

    public static CallFragment newInstance(boolean followFlag, Long placeId, String phoneNo) {
        CallFragment myFragment = new CallFragment();

        Bundle args = new Bundle();
        args.putBoolean("followFlag", followFlag);
        // placeId must not be null, because putLong takes a primitive long and unboxes it here.
        args.putLong("placeId", placeId);
        args.putString("phoneNo", phoneNo);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            followFlag = getArguments().getBoolean("followFlag");
            placeId = getArguments().getLong("placeId");
            phoneNo = getArguments().getString("phoneNo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_call, container, false);
        followLayout = (RelativeLayout) v.findViewById(R.id.followLayout);
        RelativeLayout callLayout = (RelativeLayout) v.findViewById(R.id.callLayout);
        followIcon = (ImageView) v.findViewById(R.id.followIcon);
        followText = (CustomTextView) v.findViewById(R.id.followText);
        // Starting clickFlag at the given state makes the first tap request the opposite one.
        clickFlag = followFlag;
        if (followFlag) {
            followText.setText("Followed");
            followText.setTextColor(getResources().getColor(R.color.theme_color));
            followIcon.setImageDrawable(getResources().getDrawable(R.drawable.un_follow));
        } else {
            followText.setText("Follow");
            followText.setTextColor(getResources().getColor(R.color.text_color));
            followIcon.setImageDrawable(getResources().getDrawable(R.drawable.rest_follow));
        }
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: starting unfollowed (false), a tap sets true and sends followingValue
                // true, and a second tap sets false; the label changes only after the server
                // replies.
                if (!clickFlag) {
                    clickFlag = true;
                    callPlaceFollowApi();
                } else {
                    clickFlag = false;
                    callPlaceFollowApi();
                }
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneNo != null) {
                    // ACTION_DIAL opens the dialer with the number filled in without placing the
                    // call, so no call permission is needed.
                    Uri number = Uri.parse("tel:" + phoneNo);
                    Intent dial = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(dial);
                } else
                    Utils.showShortLengthToast(getActivity(),"No contact number available");
            }
        });
        return v;
    }

    private void callPlaceFollowApi() {
        HashMap<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("token", AppPreferences.getPreference("pref_token"));
        // The values are of mixed types (the id as a String, the state as a Boolean), so the map
        // holds Object values.
        eventData.put("placeId", String.valueOf(placeId));
        // clickFlag already holds the state the user asked for
        eventData.put("followingValue", clickFlag);
        if (eventData != null) {
            new RestaurantFollowAsyncTask()
                    .execute(eventData);
        }
    }

    private class RestaurantFollowAsyncTask extends AsyncTask<HashMap<String, Object>, Void, GenericDTO> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Holds the followingValue that was posted, read back in doInBackground.
         */
        Boolean follow;

        @Override
        protected GenericDTO doInBackground(HashMap<String, Object>... params) {
            GenericDTO followResponse = null;
            try {
                String jsonBodyParams = Utils.getJsonBodyParams1(params[0]);
                follow = (Boolean) params[0].get("followingValue");
                String followPlaceURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, "place/followPlace");
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String jsonResponse = jsonPost.postData(followPlaceURL, jsonBodyParams);
                followResponse = POJOToJSON.fromJson(jsonResponse, GenericDTO.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return followResponse;
        }

        @Override
        protected void onPostExecute(GenericDTO followResponse) {
            // A null response, from any exception in doInBackground, leaves the follow views as
            // they were.
            if (followResponse != null) {
                try {
                    if (followResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (clickFlag) {
                            followText.setText("Followed");
                            followText.setTextColor(getResources().getColor(R.color.theme_color));
                            followIcon.setImageDrawable(getResources().getDrawable(R.drawable.un_follow));
                        } else {
                            followText.setText("Follow");
                            followText.setTextColor(getResources().getColor(R.color.text_color));
                            followIcon.setImageDrawable(getResources().getDrawable(R.drawable.rest_follow));
                        }
                        ((RestaurantDishActivity) getActivity()).setFollowingFlag(clickFlag);
                    } else if (followResponse.getStatus().equalsIgnoreCase("FAILURE")) {
                        followResponse.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(followResponse);
        }
    }
}
