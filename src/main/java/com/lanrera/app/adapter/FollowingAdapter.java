/*
 * Lists the users the current user follows. Each row shows a profile picture loaded through Glide,
 * a username, a post count with "Post" or "Posts", and a click listener on the whole row. The
 * caller's list is kept and read directly by getCount and getItem, and it is also the list that an
 * unfollow edits. For an unfollow, handleOperation builds a request holding the token preference
 * and a one-element user list. It stores the user in userToRemove and starts
 * SetFollowUserAsyncTask. On a SUCCESS status, that task removes the user from the list and
 * refreshes the adapter.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanrera.app.R;
import com.lanrera.app.dto.FollowUserDTO;
import com.lanrera.app.dto.ResponseDTO;
import com.lanrera.app.model.FollowUserRequest;
import com.lanrera.app.model.FollowingUser;
import com.lanrera.app.model.UserImage;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.lazyloader.ImageCache;
import com.lanrera.app.utils.lazyloader.ImageFetcher;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowingAdapter extends ArrayAdapter<FollowingUser> {

    private final String TAG = "FollowingUsersListAdapter";
    Context context;
    private List<FollowingUser> followingUserList;
    private final View.OnClickListener userInfoClickListener;
    private final LayoutInflater mInflater;
    private ImageFetcher mUserImageFetcher;
    /**
     * Written by handleOperation before the task starts and read when the task completes. It holds
     * only the latest user, so the removal applies to whichever user the most recent call stored.
     */
    private FollowingUser userToRemove = null;


    public FollowingAdapter(Context context, List<FollowingUser> followingUserList, View.OnClickListener userInfoClickListener) {
        // Passes no list, so the overrides below serve items straight from followingUserList.
        super(context, android.R.layout.simple_list_item_2);
        this.followingUserList = followingUserList;
        this.context = context;
        this.userInfoClickListener = userInfoClickListener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Sets up a cached image fetcher with a 0.1 memory share and a placeholder. The context
        // must be a FragmentActivity for the cast.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context);
        cacheParams.setMemCacheSizePercent(0.1f);
        int imageThumbSize = (int) context.getResources().getDimension(R.dimen.user_image_radius) * 2;
        mUserImageFetcher = new ImageFetcher(context, imageThumbSize);
        mUserImageFetcher.setLoadingImage(R.drawable.profile_placeholder);
        mUserImageFetcher.addImageCache(((FragmentActivity) context).getSupportFragmentManager(), cacheParams);
    }


    @Override
    public int getCount() {
        return followingUserList.size();
    }

    @Override
    public FollowingUser getItem(int position) {
        // Returns null only for an empty list. Otherwise List.get decides, and it throws for an
        // out-of-range position.
        return (followingUserList.size() != 0) ? followingUserList.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowingUser followingUser = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.following_list_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.followerImage = (CircleImageView) convertView.findViewById(R.id.followFriendImage);
            viewHolder.followerName = (TextView) convertView.findViewById(R.id.followFriendUsername);
            viewHolder.followerPost = (TextView) convertView.findViewById(R.id.followFriendPosts);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The image view's id is replaced by the row position on every bind. A later lookup by
        // R.id.followFriendImage will not find it, so the holder's reference is what keeps it
        // reachable.
        viewHolder.followerImage.setId(position);

        if (followingUser != null) {
            // Takes the first image that has a non-null URL and a type named PROFILE, in any case.
            // When none exists, null is passed to Glide unchanged.
            String imageURL = null;
            if (followingUser.getUserImages() != null) {
                for (UserImage id : followingUser.getUserImages()) {
                    if (id.getImageURL() != null && id.getUserImageType().getName().equalsIgnoreCase("PROFILE")) {
                        imageURL = id.getImageURL();
                        break;
                    }
                }
            }

            // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on
            // disk.
            Glide.with(context).load(imageURL).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(context.getResources().getDrawable(R.drawable.profile_placeholder)).into(viewHolder.followerImage);

            viewHolder.followerName.setText(followingUser.getUsername());
            // Only counts above 1 are plural: 0 gives "0 Post", 1 gives "1 Post" and 2 gives "2
            // Posts".
            if (followingUser.getDishPlacesesCount() > 1) {
                viewHolder.followerPost.setText(followingUser.getDishPlacesesCount() + " Posts");
            } else {
                viewHolder.followerPost.setText(followingUser.getDishPlacesesCount() + " Post");
            }
            // No tag is set, so the listener receives the row view itself. The listener is
            // attached only when the item is non-null.
            convertView.setOnClickListener(userInfoClickListener);
        }
        return convertView;
    }


    //Class to hold references to the views for each data item. Avoids calling findViewById() on every getView() call.
    static class ViewHolder {
        CircleImageView followerImage;
        TextView followerName;
        TextView followerPost;
    }

    private class SetFollowUserAsyncTask extends AsyncTask<String, Void, ResponseDTO> {

        @Override
        protected ResponseDTO doInBackground(String... params) {
            // Any exception, from the network call or from parsing, leaves the response null, and
            // onPostExecute then does nothing.
            FollowUserDTO response = null;
            JsonPost jsonPost = null;
            try {
                jsonPost = JsonPostFactory.getJsonPost();
                String url = Constants.SERVER_BASE_URL + "user/followUser";
                String postResponse = jsonPost.postData(url, params[0]);
                // The parsed FollowUserDTO is returned as a ResponseDTO, which requires
                // FollowUserDTO to be a subtype of it.
                response = POJOToJSON.fromJson(postResponse, FollowUserDTO.class);
            } catch (Exception e) {
                Log.e("Exception Caught", "" + e.getMessage());
                e.printStackTrace();
            }
            return response;

        }

        @Override
        protected void onPostExecute(ResponseDTO result) {
            if (result != null) {
                // onPostExecute runs on the main thread, so the list can be changed and the
                // adapter notified here. Only the exact, case-sensitive status "SUCCESS" leads to
                // a removal.
                if (result.getStatus().equals("SUCCESS")) {
                    super.onPostExecute(result);
                    // remove uses equals. If userToRemove is no longer in the list, nothing is
                    // removed, but the refresh still runs.
                    followingUserList.remove(userToRemove);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds an unfollow body from the user's uid with following value false. The body is sent
     * under the keys "token" and the param_user_list string resource.
     */
    private void handleOperation(FollowingUser followingUser) {
        FollowUserRequest followUserRequest = new FollowUserRequest();
        followUserRequest.setUserId(followingUser.getUid());
        followUserRequest.setFollowingValue(false);

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("token", AppPreferences.getPreference("pref_token"));
        List<FollowUserRequest> followUserRequestList = new ArrayList<FollowUserRequest>();
        followUserRequestList.add(followUserRequest);
        paramsMap.put(context.getString(R.string.param_user_list), followUserRequestList);

        // Stored before execute so the task's completion can find the user to remove.
        userToRemove = followingUser;
        try {
            // The JSON body is built on the calling thread before the task starts. An exception
            // from building it is logged here, and no request is sent.
            new SetFollowUserAsyncTask().execute(Utils.getJsonBodyParams1(paramsMap));
        }
        catch (Exception e){
            Log.i("Request", "Parameter exception");
            e.printStackTrace();
        }
    }
}
