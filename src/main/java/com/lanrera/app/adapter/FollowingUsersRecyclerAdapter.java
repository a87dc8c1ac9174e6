/*
 * Binds a list of followed users into a RecyclerView, one row per user showing a profile image and
 * the username. onCreateViewHolder inflates the row layout, and the holder looks up its image and
 * text views once. onBindViewHolder picks the user's first image whose type name is PROFILE, loads
 * it with Glide and wires the image to the shared click listener. The image view's id is
 * overwritten with the row position so that one listener can tell which user was tapped.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanrera.app.R;
import com.lanrera.app.model.FollowingUser;
import com.lanrera.app.model.UserImage;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;

public class FollowingUsersRecyclerAdapter extends RecyclerView.Adapter<FollowingUsersRecyclerAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference and read directly by getItemCount and
     * onBindViewHolder, so it must not be null, and changes to it show after the adapter is
     * notified.
     */
    private ArrayList<FollowingUser> itemsData;
    private View.OnClickListener onClickListener;
    private Context mContext;

    public FollowingUsersRecyclerAdapter(ArrayList<FollowingUser> itemsData, Context context, View.OnClickListener onClickListener) {
        this.itemsData = itemsData;
        this.mContext = context;
        this.onClickListener = onClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView dishImageView;
        private CustomTextView suggestedUserName;

        public ViewHolder(View itemView) {
            super(itemView);

            this.dishImageView = (ImageView) itemView.findViewById(R.id.explorePlaceDishImage);
            this.suggestedUserName = (CustomTextView) itemView.findViewById(R.id.suggestedUserName);

        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.following_users_recycler_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Stays null when the user has no images or none has type PROFILE, and Glide then falls
        // back to the placeholder drawable.
        String profileImageUrl = null;
        if(itemsData.get(position).getUserImages() != null) {
            for (UserImage userImages : itemsData.get(position).getUserImages()) {
                // The type name is compared ignoring case, and the break keeps the first matching
                // image with a non-null URL.
                if(userImages.getImageURL() != null && userImages.getUserImageType().getName().equalsIgnoreCase("PROFILE")) {
                    profileImageUrl = userImages.getImageURL();
                    break;
                }
            }
        }
        Glide.with(mContext).load(profileImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).
                placeholder(R.drawable.home_dish_placeholder).
                error(R.drawable.home_dish_placeholder).
                into(viewHolder.dishImageView);

        if (itemsData.get(position).getUsername() != null)
            viewHolder.suggestedUserName.setText(itemsData.get(position).getUsername());

        // The row position is stored as the view id, so the listener can read getId() to find the
        // tapped user in itemsData.
        viewHolder.dishImageView.setId(position);
        viewHolder.dishImageView.setOnClickListener(onClickListener);

    }

    @Override
    public int getItemCount() {
        return itemsData.size();
    }
}
