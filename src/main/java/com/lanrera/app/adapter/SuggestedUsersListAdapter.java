/*
 * Binds suggested-user rows for a list view. The constructor builds one image fetcher and cache
 * for the adapter. getView inflates or reuses a row and keeps its child views in a
 * SuggestedUserViewHolder. It then fills the name, post and follower counts, follow-button
 * visibility and avatar from the SuggestedUser at that position. Clicks go to the two listeners
 * passed in, which find the row from the position stored on the clicked view's id (avatar, text
 * panel) or tag (follow button). The context must be a FragmentActivity because the image cache is
 * attached through its support fragment manager.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.app.R;
import com.lanrera.app.model.SuggestedUser;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.lazyloader.ImageCache;
import com.lanrera.app.utils.lazyloader.ImageFetcher;
import com.lanrera.app.widget.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SuggestedUsersListAdapter extends ArrayAdapter<SuggestedUser> {
    /**
     * One fetcher per adapter, shared by every row, so all avatars go through the same memory
     * cache.
     */
    private ImageFetcher mUserImageFetcher;
    private Context context;
    private int resource;
    private SuggestedUser userToremove;
    private View.OnClickListener userFollowed;
    private View.OnClickListener callUserInfo;
    private RelativeLayout relativeTextPanel, linearImagePanel;
    private LayoutInflater inflater;

    public SuggestedUsersListAdapter(Context context, int resource, List<SuggestedUser> suggestedUsers, View.OnClickListener followUser, View.OnClickListener callUserInfo) {
        super(context, resource, suggestedUsers);
        this.context = context;
        this.resource = resource;
        this.callUserInfo = callUserInfo;
        userFollowed = followUser;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context);
        cacheParams.setMemCacheSizePercent(0.10f); // Set memory cache to 10% of app memory
        // getDimension returns pixels and the cast truncates, so 40.5 px becomes 40, and the
        // fetcher below is built with twice that, 80.
        int USER_PROFILE_HEIGHT = (int) context.getResources().getDimension(R.dimen.user_image_radius);
        mUserImageFetcher = new ImageFetcher(context, USER_PROFILE_HEIGHT * 2);
        mUserImageFetcher.setLoadingImage(R.drawable.home_dish_placeholder);
        // The cast throws ClassCastException for any other Context, so the adapter can only be
        // built from a FragmentActivity.
        mUserImageFetcher.addImageCache(((FragmentActivity) context).getSupportFragmentManager(), cacheParams);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestedUserViewHolder holder = null;

        SuggestedUser user = getItem(position);

        // A row is inflated and its children looked up only when the list offers no recycled view;
        // otherwise the holder saved in the view's tag is reused.
        if (convertView == null) {
            // Inflated without a parent, so nothing is attached here; the list attaches the
            // returned view itself.
            convertView = inflater.inflate(resource, null, false);
            holder = new SuggestedUserViewHolder();
            holder.setUserImageIV((CircleImageView) convertView.findViewById(R.id.suggestedUserImage));
            holder.setUserNameTV((TextView) convertView.findViewById(R.id.suggestedUsername));
            holder.setUserPostTV((TextView) convertView.findViewById(R.id.suggestedUsersPosts));
            holder.setUserFollowerTV((TextView) convertView.findViewById(R.id.suggestedFollowers));
            holder.setFollowButton((CustomTextView) convertView.findViewById(R.id.followUnfollowSuggestedUsers));
            holder.textPanel = (RelativeLayout) convertView.findViewById(R.id.otherPanel);
            linearImagePanel = (RelativeLayout) convertView.findViewById(R.id.userPanel);

            relativeTextPanel = (RelativeLayout) convertView.findViewById(R.id.otherPanel);
            convertView.setTag(holder);
        } else {
            holder = (SuggestedUserViewHolder) convertView.getTag();
        }

        // The id is overwritten with the current position on every bind, since a recycled view may
        // last have shown another row; callUserInfo reads it to know which user was tapped.
        holder.getUserImageIV().setId(position);
        holder.getUserImageIV().setOnClickListener(callUserInfo);

        holder.textPanel.setId(position);
        holder.textPanel.setOnClickListener(callUserInfo);
        // The follow button carries its position as an Integer tag instead, for the userFollowed
        // listener, which is reattached below on every bind.
        holder.getFollowButton().setTag(position);

        holder.getFollowButton().setOnClickListener(userFollowed);
        String userImageUrl;
        if (user != null) {
            holder.getUserNameTV().setText(user.getUsername());
            // Posts arrive as a string and must parse as an int, else NumberFormatException. 0 and
            // 1 take the fixed singular "Post"; any other value takes the posts string resource,
            // e.g. "3" becomes "3 " plus that resource.
            int posts = Integer.parseInt(user.getPosts());
            if (posts == 0 || posts == 1) {
                holder.getUserPostTV().setText(user.getPosts() + " Post");
            } else {
                holder.getUserPostTV().setText(user.getPosts() + " " + context.getString(R.string.posts));
            }
            // Visibility is set on every path because a recycled row would otherwise keep the
            // previous user's state. The button is hidden when already followed and shown when no
            // login_uid is stored. A stored login_uid must parse as a long.
            if (user.isIsFollowingFlag()) {
                holder.getFollowButton().setVisibility(View.GONE);
            } else if (AppPreferences.prefContains("login_uid")) {
                // Hide the follow button for the logged-in user's own entry
                if (user.getUid() != Long.parseLong(AppPreferences.getPreference("login_uid"))) {
                    holder.getFollowButton().setVisibility(View.VISIBLE);
                } else {
                    holder.getFollowButton().setVisibility(View.GONE);
                }
            } else {
                holder.getFollowButton().setVisibility(View.VISIBLE);
            }

            // Same rule as posts: "1" gives "1 Follower", and "12" gives "12 " plus the followers
            // string resource.
            int follower = Integer.parseInt(user.getFollowers());
            if (follower == 0 || follower == 1) {
                holder.getUserFollowerTV().setText(user.getFollowers() + " Follower");
            } else {
                holder.getUserFollowerTV().setText(user.getFollowers() + " " + context.getString(R.string.followers));
            }
            userImageUrl = user.getUserImages("s");
            // With no URL the placeholder is set directly, replacing any avatar left on a recycled
            // row.
            if (userImageUrl != null) {
                setImage(holder.getUserImageIV(), userImageUrl);
            } else {
                holder.getUserImageIV().setImageDrawable(context.getResources().getDrawable(R.drawable.home_dish_placeholder));
            }

        }

        return convertView;
    }

    /**
     * Loads url into view through the shared fetcher and cache set up in the constructor.
     */
    public void setImage(ImageView view, String url) {
        mUserImageFetcher.loadImage(url, view, 1);
    }


    /**
     * Holds one row's child views so findViewById runs once per inflated row; getView reads
     * textPanel directly, while the other views go through getters and setters.
     */
    static class SuggestedUserViewHolder {
        protected CircleImageView userImageIV;
        protected TextView userNameTV, userPostTV, userFollowerTV;
        protected CustomTextView followButton;
        protected RelativeLayout textPanel;

        public CircleImageView getUserImageIV() {
            return userImageIV;
        }

        public void setUserImageIV(CircleImageView userImageIV) {
            this.userImageIV = userImageIV;
        }

        public TextView getUserNameTV() {
            return userNameTV;
        }

        public void setUserNameTV(TextView userNameTV) {
            this.userNameTV = userNameTV;
        }

        public TextView getUserPostTV() {
            return userPostTV;
        }

        public void setUserPostTV(TextView userPostTV) {
            this.userPostTV = userPostTV;
        }

        public TextView getUserFollowerTV() {
            return userFollowerTV;
        }

        public void setUserFollowerTV(TextView userFolowerTV) {
            this.userFollowerTV = userFolowerTV;
        }

        public CustomTextView getFollowButton() {
            return followButton;
        }

        public void setFollowButton(CustomTextView followButton) {
            this.followButton = followButton;
        }
    }
}
