/*
 * Shows a list of followers, each row with a profile image, a username, a post count and a follow
 * button whose text and style reflect the follower's status. The list goes to ArrayAdapter itself,
 * so item lookup and count come from the superclass. The image, the name-and-posts area and the
 * button share one click listener and carry the row position as their tag. The button is hidden on
 * the row whose user id equals the logged-in id stored in preferences, and shown on other rows.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.app.R;
import com.lanrera.app.model.Follower;
import com.lanrera.app.model.FollowerUser;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.lazyloader.ImageCache;
import com.lanrera.app.utils.lazyloader.ImageFetcher;
import com.lanrera.app.widget.CustomButton;

import java.util.List;

public class FollowersAdapter extends ArrayAdapter<Follower> {
    private final Context context;
    private int resource; //Layout resource inflated for each row
    private ImageFetcher mUserImageFetcher;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public FollowersAdapter(Context context, int resource, List<Follower> values, View.OnClickListener button_Listener) {
        super(context, resource, values); //ArrayAdapter<T> context, textViewResourceId, List<T> objects
        this.context = context;
        this.resource = resource;
        this.clickListener = button_Listener;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One memory-cache share of 0.1 serves the fetcher. The context must be a FragmentActivity
        // for the cast below.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context);
        cacheParams.setMemCacheSizePercent(0.1f);
        int imageThumbSize = (int) context.getResources().getDimension(R.dimen.user_image_radius) * 2;
        mUserImageFetcher = new ImageFetcher(context, imageThumbSize);
        mUserImageFetcher.setLoadingImage(R.drawable.profile_placeholder);
        mUserImageFetcher.addImageCache(((FragmentActivity) context).getSupportFragmentManager(), cacheParams);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Follower follower = getItem(position);

        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the layout_* attributes on the row's root are not
            // applied from a parent.
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.followerImage = (ImageView) convertView.findViewById(R.id.followFriendImage);
            holder.namePostsLayout = (RelativeLayout) convertView.findViewById(R.id.namePostsLayout);
            holder.followerName = (TextView) convertView.findViewById(R.id.followFriendUsername);
            holder.followerPost = (TextView) convertView.findViewById(R.id.followFriendPosts);
            holder.followButton = (CustomButton) convertView.findViewById(R.id.followUnfollowButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These are set before the null check, on every bind. A recycled row therefore reports its
        // current position, not the one it was first created for.
        holder.followerImage.setOnClickListener(clickListener);
        holder.namePostsLayout.setOnClickListener(clickListener);
        holder.followerImage.setTag(Integer.valueOf(position));
        holder.namePostsLayout.setTag(Integer.valueOf(position));
        holder.followButton.setOnClickListener(clickListener);
        holder.followButton.setTag(Integer.valueOf(position));

        if (follower != null) {
            FollowerUser followerUser = follower.getUser();
            // The suffix is always plural, so a count of 3 reads "3 Posts" and 1 reads "1 Posts".
            holder.followerPost.setText(followerUser.getDishPlacesesCount() + " Posts");
            holder.followerName.setText(followerUser.getUsername());

            // The text, background and text color are all set each time, because a recycled button
            // may still show another follower's state.
            setFollowButton(holder.followButton, follower.isFollowingStatus());
            // Visibility changes only when a non-null login id is stored, and otherwise the
            // recycled button keeps its last visibility. A non-numeric stored id makes parseLong
            // throw, and a null uid makes the unboxing throw.
            if ((AppPreferences.prefContains("login_uid")) && (AppPreferences.getPreference("login_uid") != null)) {
                long uid = Long.parseLong(AppPreferences.getPreference("login_uid"));

                if (followerUser.getUid().longValue() == uid) {
                    // INVISIBLE keeps the button's space in the layout, so the row's own entry
                    // lines up with the others.
                    holder.followButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.followButton.setVisibility(View.VISIBLE);
                }
            }

            String followerImageUrl = getProfileImageUrl(followerUser);
            // A failure inside loadImage is printed and the row is returned without a new image.
            try {
                mUserImageFetcher.loadImage(followerImageUrl, holder.followerImage, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Returns the URL that getUserImages gives for the key "s", which may be null. A null result
     * goes to the fetcher as is.
     */
    private String getProfileImageUrl(FollowerUser followerUser) {
        String followerImageURL = followerUser.getUserImages("s");
        if (followerImageURL == null) {
            followerImageURL = null;
        }

        return followerImageURL;
    }

    /**
     * When following, the button reads "Following" with the orange-bordered background and white
     * text. Otherwise it reads "Follow" with the plain border and theme-colored text.
     */
    private void setFollowButton(Button followButton, boolean followingStatus) {
        if (followingStatus) {
            followButton.setText("Following");
            followButton.setBackgroundResource(R.drawable.rounded_border_orange);
            followButton.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            followButton.setText("Follow");
            followButton.setBackgroundResource(R.drawable.rounded_border);
            followButton.setTextColor(context.getResources().getColor(R.color.theme_color));
        }
    }

    /* Class to hold references to the views for each data item. Avoids calling findViewById() on every getView() call. */
    static class ViewHolder {
        ImageView followerImage;
        RelativeLayout namePostsLayout;
        TextView followerName;
        TextView followerPost;
        CustomButton followButton;
    }
}
