/*
 * Shows gallery thumbnails with two layouts chosen by each item's selected flag, tints the
 * selected ones and loads images with Glide using a fade-in animation. getItemViewType and
 * getViewTypeCount let the AdapterView recycle a view only for rows of the same type, so a reused
 * view already has the right layout. getView binds the image first, then sets the thumbnail's id
 * to the position and attaches the shared add/remove listener, which reads that id to find the
 * item.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanrera.app.R;
import com.lanrera.app.model.GalleryItem;

import java.util.ArrayList;

public class PhotoListAdapter extends ArrayAdapter<GalleryItem> {

    /**
     * Must be non-null: getCount and getItem read it without a check, and only the layout is
     * passed to super.
     */
    private ArrayList<GalleryItem> imageUrlList;
    private LayoutInflater inflater;
    private Context mContext;
    private int resource;
    private int selectedResource;
    private View.OnClickListener addRemoveSelected;

    public PhotoListAdapter(Context context, int resource, int selectedResource,  ArrayList<GalleryItem> objects, View.OnClickListener addRemoveSelected)
    {
        super(context, resource);
        this.mContext = context;
        this.resource = resource;
        this.selectedResource = selectedResource;
        this.imageUrlList = objects;
        this.addRemoveSelected = addRemoveSelected;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return imageUrlList.size();
    }

    @Override
    public GalleryItem getItem(int position)
    {
        // There is no range or empty check, so an out-of-range position throws
        // IndexOutOfBoundsException.
        return imageUrlList.get(position);
    }


    static class ViewHolder {
        private ImageView imageThumbnail;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Position -1 or past the end falls back to type 1; a selected item at position 4 gives
        // type 0, which inflates selectedResource.
        return position != -1 && position < imageUrlList.size() ? (imageUrlList.get(position).isSelected() ? 0 : 1 ) : 1;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A layout is inflated only for a new view, chosen by the row's type; reused views keep
        // the holder stored in their tag.
        if (convertView == null)
        {
            int res = resource;

            switch (getItemViewType(position)) {
                case 0:
                    res = selectedResource;
                    break;
                case 1:
                    res = resource;
                    break;
            }

            convertView = inflater.inflate(res, parent, false);
            viewHolder = new ViewHolder();
            initViews(viewHolder, convertView, position);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setValues(viewHolder, position);
        setTag(viewHolder, position);
        // The position as the view id is what the add/remove listener uses to identify the tapped
        // item.
        viewHolder.imageThumbnail.setId(position);
        viewHolder.imageThumbnail.setOnClickListener(addRemoveSelected);
        return convertView;
    }

    private void setTag(ViewHolder viewHolder, int position)
    {
    }

    private void initViews(ViewHolder viewHolder, View convertView, int position)
    {
        viewHolder.imageThumbnail = (ImageView) convertView.findViewById(R.id.thumbImage);
        convertView.setTag(viewHolder);
    }

    private void setValues(ViewHolder viewHolder, int position)
    {
        // The URL comes from getItem, and the fade_in animation resource plays when Glide shows
        // the loaded image.
        Glide.with(mContext).load(getItem(position).getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.home_dish_placeholder)
                .error(R.drawable.home_dish_placeholder)
                .animate(R.anim.fade_in)
                .into(viewHolder.imageThumbnail);

        // Only selected items, type 0, get the tint_color filter.
        if(getItemViewType(position) == 0)
        {
            viewHolder.imageThumbnail.setColorFilter(mContext.getResources().getColor(R.color.tint_color));
        }
    }
}
