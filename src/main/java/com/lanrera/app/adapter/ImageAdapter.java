/*
 * Shows gallery items as thumbnails in an AdapterView and gives items marked selected their own
 * layout and a tint. getItemViewType maps each item's isSelected flag to type 0 (selected) or 1.
 * getViewTypeCount declares two types, so a recycled view comes back only for rows of its own type
 * and already has the matching layout. On every bind, getView stores the position as the
 * thumbnail's id, attaches the shared add/remove listener and loads the image URL through Glide
 * with full disk caching.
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

public class ImageAdapter extends ArrayAdapter<GalleryItem> {

    private ArrayList<GalleryItem> imageUrlList;
    private LayoutInflater inflater;
    private Context mContext;
    private int resource;
    private int selectedResource;
    private View.OnClickListener addRemoveSelected;

    public ImageAdapter(Context context, int resource, int selectedResource,  ArrayList<GalleryItem> objects, View.OnClickListener addRemoveSelected)
    {
        // Only the layout goes to super; the items stay in imageUrlList, which is why getCount and
        // getItem are overridden to read that list.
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
        // A null list reports zero items, so nothing is bound.
        return imageUrlList != null ?  imageUrlList.size() : 0;
    }

    @Override
    public GalleryItem getItem(int position)
    {
        // Returns null only for an empty list; otherwise the position must be in range or get
        // throws.
        return imageUrlList.size() != 0 ?  imageUrlList.get(position) : null;
    }


    static class ViewHolder {
        ImageView imageThumbnail;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Position -1 or any position past the end falls back to type 1, the unselected layout;
        // for example, an item at position 2 with isSelected true gives type 0.
        return position != -1 && position < imageUrlList.size() ? (imageUrlList.get(position).isSelected() ? 0 : 1 ) : 1;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A layout is inflated only when no view is offered for reuse; initViews stores the holder
        // as the view's tag so later binds can read it back.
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
            initViews(viewHolder, convertView);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setTag(viewHolder, position);
        setClickListener(viewHolder);
        setValues(viewHolder, position);

        return convertView;
    }

    private void initViews(ViewHolder viewHolder, View convertView)
    {
        viewHolder.imageThumbnail = (ImageView) convertView.findViewById(R.id.thumbImage);
        convertView.setTag(viewHolder);
    }

    /**
     * Writes the position into the thumbnail's id, which the add/remove listener uses to identify
     * the item.
     */
    private void setTag(ViewHolder viewHolder, int position)
    {
        viewHolder.imageThumbnail.setId(position);
    }

    private void setClickListener(ViewHolder viewHolder)
    {
        viewHolder.imageThumbnail.setOnClickListener(addRemoveSelected);
    }

    private void setValues(ViewHolder viewHolder, int position)
    {
        Glide.with(mContext).load(imageUrlList.get(position).getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.search_result_placeholder)
                .error(R.drawable.search_result_placeholder)
                .into(viewHolder.imageThumbnail);

        // Only selected items get the tint_color filter.
        if(getItemViewType(position) == 0)
        {
            viewHolder.imageThumbnail.setColorFilter(mContext.getResources().getColor(R.color.tint_color));
        }
    }
}
