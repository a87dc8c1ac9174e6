/*
 * Shows the bitmaps chosen for a multi-image upload in a RecyclerView, followed by an add-more
 * tile. getItemViewType returns 0 or 1 from the isSelected flag of the ImageEdits entry at the
 * same index, and 2 for the trailing tile. onCreateViewHolder inflates a plain layout, a selected
 * layout or the caller-supplied add-more layout for these types. itemsData and imageEdits are read
 * at the same index, so imageEdits needs at least as many entries as itemsData.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrera.app.R;
import com.lanrera.app.model.ImageEdits;

import java.util.ArrayList;

public class MultipleUploadImageEditAdapter extends RecyclerView.Adapter<MultipleUploadImageEditAdapter.ViewHolder> {

    private ArrayList<Bitmap> itemsData;
    private View.OnClickListener imageClickListener;
    private View.OnClickListener addMoreClickListener;
    private ArrayList<ImageEdits> imageEdits;
    private Context mContext;
    /**
     * The layout for type 2 comes from the caller; onBindViewHolder attaches the add-more listener
     * to the view with id addMore, so that layout must contain it.
     */
    private int addMoreLayout;
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView dishImageView;
        private RelativeLayout addMore;

        public ViewHolder(View itemView) {
            super(itemView);

            this.dishImageView = (ImageView) itemView.findViewById(R.id.imagesRecyclerViewItem);
            this.addMore = (RelativeLayout) itemView.findViewById(R.id.addMore);
            this.addMore = (RelativeLayout) itemView.findViewById(R.id.addMore);

        }
    }

    public MultipleUploadImageEditAdapter(ArrayList<Bitmap> itemsData, View.OnClickListener imageClickListener, View.OnClickListener addMoreClickListener, ArrayList<ImageEdits> imageEdits, int addMoreLayout, Context context) {
        this.itemsData = itemsData;
        this.mContext = context;
        this.imageEdits = imageEdits;
        this.addMoreLayout = addMoreLayout;
        this.imageClickListener = imageClickListener;
        this.addMoreClickListener = addMoreClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = null;

        if(viewType == 0) {
            itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.edit_multiple_images_item, parent, false);
        }
        else if (viewType == 1) {
            itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.edit_multiple_images_selected_item, parent, false);
        }
        else {
            itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(addMoreLayout, parent, false);
        }

        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Positions before the end of itemsData are bitmaps; the one position after them is the
        // add-more tile, and only its addMore view is used.
        if(position < itemsData.size()) {
            viewHolder.dishImageView.setImageBitmap(itemsData.get(position));

            // The position stored as the view id tells imageClickListener which bitmap was tapped.
            viewHolder.dishImageView.setId(position);
            viewHolder.dishImageView.setOnClickListener(imageClickListener);
        }
        else {
            viewHolder.addMore.setOnClickListener(addMoreClickListener);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // For example, three bitmaps with only the second selected give types 0, 1 and 0, and
        // position 3 gives type 2.
        return position < itemsData.size() ? (imageEdits.get(position).isSelected() ? 1 : 0) : 2;
    }

    // One extra "add more" item is shown until ten images are present
    @Override
    public int getItemCount() {
        // For example, 3 bitmaps give 4 items, the last being the tile, while 10 bitmaps give
        // exactly 10 items.
        return itemsData.size() == 10 ? itemsData.size() : itemsData.size() + 1;
    }
}
