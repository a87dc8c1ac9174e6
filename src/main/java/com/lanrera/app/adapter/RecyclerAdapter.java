/*
 * Shows dish images in a RecyclerView and opens ViewPostActivity when one is tapped. Each bind
 * loads the image with Glide and sets a click listener that captures that bind's position. On a
 * tap, the whole list is stored in SharedDishPlacesList, then the activity starts with the tapped
 * item's uid, image URL and index.
 */
package com.lanrera.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanrera.app.R;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.model.ExplorePlacesDishListItem;
import com.lanrera.app.utils.SharedDishPlacesList;

import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    private ArrayList<ExplorePlacesDishListItem> itemsData;
    private Context mContext;

    public RecyclerAdapter(ArrayList<ExplorePlacesDishListItem> itemsData, Context context) {
        this.itemsData = itemsData;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.explore_place_dish_list_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerAdapter.ViewHolder viewHolder, final int position) {

        Glide.with(mContext).load(itemsData.get(position).getDishURL("s"))
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.home_dish_placeholder)
        .error(R.drawable.home_dish_placeholder)
        .into(viewHolder.dishImageView);
        // A new listener is set on each bind, capturing the position of this bind.
        viewHolder.dishImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ViewPostActivity.class);
                // The whole list is handed to SharedDishPlacesList before the activity starts,
                // alongside the tapped item's uid, image URL and index.
                SharedDishPlacesList.addDishPlacesFromTopFive(itemsData);
                intent.putExtra(mContext.getString(R.string.args_dish_place_uid), itemsData.get(position).getUid());
                intent.putExtra(mContext.getString(R.string.args_scroll_down), false);
                intent.putExtra("image" , itemsData.get(position).getDishURL("s"));

                intent.putExtra("index" , position);

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // mContext must be an Activity, because the transition call after this casts it.
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_up, R.anim.no_change);
            }
        });
    }


    @Override
    public int getItemCount() {
        return itemsData.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView dishImageView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            // Only the image is bound; it is both the display and the tap target.
            dishImageView = (ImageView)itemLayoutView.findViewById(R.id.explorePlaceDishImage);
        }
    }
}
