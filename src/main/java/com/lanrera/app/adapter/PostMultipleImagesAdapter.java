/*
 * Binds a list of image paths or URLs to RecyclerView rows and loads each one with Glide. The row
 * layout comes from the matching UploadStatus entry: selected, succeeded, or neither. itemsData
 * and status are parallel lists read by the same adapter position. onCreateViewHolder receives the
 * type that getItemViewType picks for a position, and onBindViewHolder then fills that row's
 * image.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lanrera.app.R;
import com.lanrera.app.model.UploadStatus;

import java.util.ArrayList;

public class PostMultipleImagesAdapter extends RecyclerView.Adapter<PostMultipleImagesAdapter.ViewHolder> {

    private ArrayList<String> itemsData;
    private ArrayList<UploadStatus> status;
    private Context mContext;

    public PostMultipleImagesAdapter(ArrayList<String> itemsData, ArrayList<UploadStatus> status, Context context) {
        this.itemsData = itemsData;
        this.mContext = context;
        this.status = status;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int res = R.layout.edit_multiple_images_item;
        // The type from getItemViewType picks the layout: 1 is selected, 2 is success, and 0 or
        // any other value keeps the plain item layout.
        if(viewType ==1) {
            res = R.layout.edit_multiple_images_selected_item;
        }
        if(viewType ==2) {
            res = R.layout.edit_multiple_success;
        }
        if(viewType ==0) {
            res = R.layout.edit_multiple_images_item;
        }
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(res, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(PostMultipleImagesAdapter.ViewHolder viewHolder, final int position) {

        Glide.with(mContext).load(itemsData.get(position))
                .placeholder(R.drawable.home_dish_placeholder)
                .error(R.drawable.home_dish_placeholder)
                .into(viewHolder.dishImageView);
        // The image view's id is set to the adapter position, so the id equals the index into
        // itemsData.
        viewHolder.dishImageView.setId(position);
    }


    @Override
    public int getItemCount() {
        // The row count follows itemsData alone. status must hold at least as many entries,
        // because getItemViewType reads it at every position.
        return itemsData.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView dishImageView;
        private RelativeLayout addMore;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            dishImageView = (ImageView) itemLayoutView.findViewById(R.id.imagesRecyclerViewItem);
            addMore = (RelativeLayout) itemLayoutView.findViewById(R.id.addMore);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Selected wins over success: an entry that is both gives 1, only success gives 2, and
        // neither gives 0.
        return status.get(position).isSelected()? 1: status.get(position).isSuccess()? 2 : 0;
    }
}
