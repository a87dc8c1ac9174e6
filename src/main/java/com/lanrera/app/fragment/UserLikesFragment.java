/*
 * Shows a user's liked dishes in a staggered grid and fetches them from the server each time the
 * view is created. onCreate reads the user id and name from the arguments and binds likesList and
 * beginningList to a ProfileAdapter. onCreateView wraps that adapter for swing-in animation, adds
 * an error view as the grid's empty view, and starts LoveProfileAsyncTask. The task posts token,
 * uid, a limit of 2000 and currentOffset, then on success fills both lists, sets distances from
 * the current location and refreshes the adapter. Tapping an item opens ViewPostActivity for that
 * dish when a mobile or Wi-Fi connection is up.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.etsy.android.grid.StaggeredGridView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.lanrera.app.R;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.adapter.ProfileAdapter;
import com.lanrera.app.dto.PostDTO;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * currentOffset and getCurrentLocation are inherited, not declared here; the offset decides
 * whether a load replaces the lists or appends to them.
 */
public class UserLikesFragment extends ParentLocationFragment{

    private ProfileAdapter dishFragmentAdapter;
    StaggeredGridView likesGridView;
    ArrayList<DishPlaces> likesList;
    /**
     * Passed to the adapter together with likesList, and filled with the same items after every
     * load.
     */
    ArrayList<DishPlaces> beginningList;
    private LoveProfileAsyncTask loveProfileAsyncTask;
    private View errorView;
    private CustomTextView errorText;
    private Long uId;
    private String userName;

    /**
     * uid must not be null, because putLong takes a primitive long and unboxing a null throws.
     */
    public static UserLikesFragment newInstance(Long uid, String userName){
        UserLikesFragment profileLikeFragment =new UserLikesFragment();
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        args.putString("userName", userName);
        profileLikeFragment.setArguments(args);
        return profileLikeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments uId stays null, and callLikesAsyncTask then sends the text null as the
        // uid.
        if(getArguments()!=null){
            uId = getArguments().getLong("uid");
            userName=getArguments().getString("userName");
        }

        likesList = new ArrayList<>();
        beginningList=new ArrayList<>();
        // The adapter keeps the same list objects that onPostExecute later fills, so
        // notifyDataSetChanged is enough to show new data.
        dishFragmentAdapter = new ProfileAdapter(getActivity(), R.layout.profile_grid_item,likesList,viewPostClickListener,beginningList);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_user_likes, container, false);
        initViews(v);
        // Runs on every view creation, so coming back to the fragment fetches the likes again.
        callLikesAsyncTask();
        return v;
    }

    private void initViews(View v) {
        likesGridView = (StaggeredGridView) v.findViewById(R.id.likesGridView);
        RelativeLayout root=(RelativeLayout)v.findViewById(R.id.likesRoot);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(dishFragmentAdapter);
        swingBottomInAnimationAdapter.setAbsListView(likesGridView);

        assert swingBottomInAnimationAdapter.getViewAnimator() != null;

        // A root is passed with attach set to false, so the view gets RelativeLayout.LayoutParams
        // and the cast below works without adding the view yet.
        errorView= LayoutInflater.from(getActivity()).inflate(R.layout.error_screen, root, false);

        RelativeLayout.LayoutParams errorParams = (RelativeLayout.LayoutParams) errorView.getLayoutParams();
        errorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorText = (CustomTextView) errorView.findViewById(R.id.userMessage);
        ((ViewGroup) likesGridView.getParent()).addView(errorView);
        likesGridView.setAdapter(swingBottomInAnimationAdapter);
        likesGridView.setEmptyView(errorView);
    }

    private void callLikesAsyncTask() {
        // Uses the stored network status, not a live check; when offline no request is made and
        // the empty view stays visible.
        if(AppPreferences.getIntPreference("network_status")!=NetworkUtil.TYPE_NOT_CONNECTED) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", AppPreferences.getPreference("pref_token"));
            params.put("uid", String.valueOf(uId));
            // One request asks for up to 2000 likes starting at currentOffset, so a single page
            // covers most lists.
            params.put("max", String.valueOf(2000));
            params.put("offset", String.valueOf(currentOffset));

            // A task cancelled this way reports to onCancelled instead of onPostExecute, so an
            // older reply never reaches the lists.
            if (loveProfileAsyncTask != null) {
                loveProfileAsyncTask.cancel(true);
            }
            loveProfileAsyncTask = new LoveProfileAsyncTask();
            // The thread pool executor lets this request run alongside other AsyncTasks instead of
            // queuing behind them on the serial default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                loveProfileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                loveProfileAsyncTask.execute(params);
        }
    }




    private class LoveProfileAsyncTask extends AsyncTask<HashMap<String, String>, Void, PostDTO> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected PostDTO doInBackground(HashMap<String, String>... params) {
            try {
                String body = Utils.getJsonBodyParams(params[0]);

                // getString needs the fragment to be attached; if it has been detached, the
                // exception is caught and null is returned.
                String homeGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.profile_love));

                JsonPost homeAsyncTask = JsonPostFactory.getJsonPost();

                String unifyingResponse = homeAsyncTask.postData(homeGetListURL, body);

                return POJOToJSON.fromJson( unifyingResponse, PostDTO.class );
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(PostDTO result) {
            try {
                if (result != null && result.getStatus().equalsIgnoreCase("SUCCESS")) {
                    if(result.getObject()!=null){
                        // An offset of 0 means a fresh first page, so old items are dropped before
                        // the new ones are added.
                        if (currentOffset == 0) {
                            likesList.clear();
                            beginningList.clear();
                        }
                        likesList.addAll(result.getObject());
                        if(likesList.size()==0){
                            // The error view is the grid's empty view, so this text shows only
                            // while the list stays empty.
                            errorText.setText("No favourites yet!");
                        }
                        for (int i = 0; i < likesList.size(); i++) {
                            beginningList.add(likesList.get(i));
                        }
                        for(DishPlaces tempDishPlaces:likesList){
                            // A distance is set only when a current location is known and the
                            // place has both coordinates; other items keep whatever distance they
                            // had.
                            if(tempDishPlaces!=null &&getCurrentLocation()!=null && tempDishPlaces.getPlace().getLatitude()!=null && tempDishPlaces.getPlace().getLongitude()!=null) {
                                String computedLocation = Utils.computeDistanceAndBearingV1(getCurrentLocation().getLatitude(), getCurrentLocation().getLongitude(), tempDishPlaces.getPlace().getLatitude(), tempDishPlaces.getPlace().getLongitude(), getActivity());
                                tempDishPlaces.setDistance(computedLocation);
                            }
                        }

                        // Called after the distances are set, so the grid binds items that already
                        // carry their distance.
                        dishFragmentAdapter.notifyDataSetChanged();
                    }else{
                        errorText.setText("No favourites yet!");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    View.OnClickListener viewPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the connection live at tap time, unlike the stored status used before
            // loading.
            if(isInternetOn()){
                callViewPostFragment(v,false);}
            else{
                Utils.showShortLengthToast(getActivity(),getString(R.string.network_error));
            }
        }
    };

    private void callViewPostFragment(View v,boolean scroll){
        // The clicked view's tag is parsed as an index into likesList, so it must match the item's
        // position.
        int position = Integer.valueOf(v.getTag().toString());
        DishPlaces dishPlaces = likesList.get(position);
        Intent goToViewPostIntent = new Intent(getActivity(), ViewPostActivity.class);
        goToViewPostIntent.putExtra(getActivity().getString(R.string.args_dish_place_uid), dishPlaces.getUid());
        goToViewPostIntent.putExtra("image", dishPlaces.getDishImage().getDishURL("l"));
        goToViewPostIntent.putExtra(getActivity().getString(R.string.args_scroll_down),scroll);
        goToViewPostIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(goToViewPostIntent);
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network reports CONNECTED. For example, a
     * device with no mobile network and Wi-Fi connected gives true.
     */
    public final boolean isInternetOn() {
        // get Connectivity Manager object to check connection
        boolean connected = false;
        ConnectivityManager
                connec =(ConnectivityManager)getActivity().getSystemService(getActivity().getBaseContext().CONNECTIVITY_SERVICE);
        // Check for network connections
        if (connec != null && ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
        connected=true;
        }else if (connec != null && ( (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ==  NetworkInfo.State.DISCONNECTED) || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==  NetworkInfo.State.DISCONNECTED))
        {
            connected=false;
        }

        return connected;
    }

}
