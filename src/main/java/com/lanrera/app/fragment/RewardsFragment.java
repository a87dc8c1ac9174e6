/*
 * Shows the user's reward points, and a redeem control that currently only shows a coming-soon
 * toast. When the view is built, initialize starts a background request that posts the stored
 * session token to the rewards endpoint. Back on the main thread, the returned point count is
 * written into rewardsCount. The rewardsCountAsyncTask field holds the latest request, and any
 * earlier one is cancelled before a new one starts. A failure reporting an unknown token shows a
 * session-expired toast and calls the inherited logout.
 */
package com.lanrera.app.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanrera.app.R;
import com.lanrera.app.dto.RewardsDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class RewardsFragment extends ParentFragment {

    /**
     * The last started request, kept so it can be cancelled when the view is built again.
     */
    private RewardsCountAsyncTask rewardsCountAsyncTask;
    private CustomTextView rewardsCount;

    public static RewardsFragment newInstance() {
        return new RewardsFragment();
    }

    public RewardsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rewards, container, false);
        initialize(v);
        return v;
    }

    private void initialize(View v) {
        ImageView icon = (ImageView) v.findViewById(R.id.toolbarIcon);
        ImageButton backButton = (ImageButton) v.findViewById(R.id.backButton);

        CustomTextView redeem = (CustomTextView) v.findViewById(R.id.redeemButton);
        rewardsCount = (CustomTextView) v.findViewById(R.id.rewardsCount);
        icon.setImageDrawable(null);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppPreferences.getPreference("pref_token"));

        // cancel(true) interrupts the old request's thread if it is running. A cancelled AsyncTask
        // does not reach onPostExecute, so only the newest result updates rewardsCount.
        if (rewardsCountAsyncTask != null) {
            rewardsCountAsyncTask.cancel(true);
        }
        rewardsCountAsyncTask = new RewardsCountAsyncTask();
        // From Honeycomb on, the thread pool executor lets this request run alongside other
        // AsyncTasks instead of queueing behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            rewardsCountAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            rewardsCountAsyncTask.execute(params);
        }

        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redeem makes no request; each tap only shows this notice.
                Utils.showShortLengthToast(getActivity(), "This feature is coming soon.\n Watch this space for more");
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }



    private class RewardsCountAsyncTask extends AsyncTask<HashMap<String, String>, Void, RewardsDTO> {

        public RewardsCountAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RewardsDTO doInBackground(HashMap<String, String>... params) {
            RewardsDTO result = null;
            // The token map becomes a JSON body, which is posted to the server base URL joined
            // with the rewards path resource. Every exception type ends the same way: it is
            // printed and result stays null.
            try {
                String bodyParams = Utils.getJsonBodyParams(params[0]);
                String homeGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.rewards));
                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String response = jsonPost.postData(homeGetListURL, bodyParams);
                result = POJOToJSON.fromJson(response, RewardsDTO.class);

            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(RewardsDTO result) {
            try {
                // A null result, from any failure in doInBackground, leaves the count unchanged
                // and shows nothing.
                if (result != null) {
                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                        if(result.getObject() != null){
                            // The count is written only on a SUCCESS status, compared ignoring
                            // case, with a non-null object. String.valueOf turns the points into
                            // text, so 120 becomes "120".
                            rewardsCount.setText(String.valueOf(result.getObject().getRewardPoints()));
                        }
                    } else if (result.getStatus().equalsIgnoreCase(getActivity().getString(R.string.response_failure))) {
                        // Only the unknown-token failure is acted on, and logout comes from the
                        // superclass chain. Any other failure message is ignored.
                        if ((result.getMessage()).equalsIgnoreCase("TOKEN DOES NOT EXIST")) {
                            Utils.showShortLengthToast(getActivity(), "Your session expired!");
                            logout();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
}
