/*
 * Lays out a flat list of DishPlaces as a grid with three thumbnails per row. getCount turns the
 * item count into a row count. getItemViewType picks a row layout with one, two or three cells so
 * a short last row fits. getView maps row r to items 3r, 3r+1 and 3r+2, then sets each cell's id,
 * the shared click listener and a Glide image, in that order. Cells whose index falls past the end
 * of the list are left untouched.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrera.app.R;
import com.lanrera.app.model.DishPlaces;

import java.util.ArrayList;

public class ProfileAdapter extends ArrayAdapter<DishPlaces> {

    private Context mContext;
    private LayoutInflater inflater;
    private int resourceId;

    private DisplayMetrics displayMetrics;
    private int screenWidth ;

    Typeface tf;
    private View.OnClickListener viewPostClickListener;

    private ArrayList<DishPlaces> exploreDishPlacesList;
    private ArrayList<DishPlaces> filteredList;

    public ProfileAdapter(Context context, int textViewResourceId,
                          ArrayList<DishPlaces> objects, View.OnClickListener viewPostClickListener, ArrayList<DishPlaces> dishPlacesList) {
        // The superclass gets no list, so its own storage stays empty; the count and the items
        // come from the overrides below.
        super(context, textViewResourceId);

        this.mContext = context;
        this.resourceId = textViewResourceId;
        this.exploreDishPlacesList = objects;
        this.filteredList = objects;
        this.viewPostClickListener = viewPostClickListener;
        this.inflater = LayoutInflater.from(mContext);
        // This replaces the objects assignment above, so rows are built from dishPlacesList.
        // objects is kept only as exploreDishPlacesList, which getCount checks for null.
        this.filteredList  = dishPlacesList;

        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels, used later to size each thumbnail to about a third of it.
        screenWidth = displayMetrics.widthPixels;


        tf = Typeface.createFromAsset(context.getAssets(), "futuralt_light.ttf");
    }

    public int getCount() {
        int length = 0;
        if(exploreDishPlacesList != null) {
            // Rounds up to whole rows. 7 items give 7/3 = 2, plus 1 for the remainder, so 3 rows;
            // 6 items give exactly 2.
            length = (filteredList.size() % 3 == 0) ? (filteredList.size() / 3) : (filteredList.size() / 3) + 1;
        }
        return length;
    }

    @Override
    public int getViewTypeCount() {
        // Three row layouts: a full row, a last row with one cell, and a last row with two cells.
        return 3;
    }

    @Override
    public int getItemViewType(int rowPosition) {

        // Only the last row can differ, and only when the size is not a multiple of 3. With 7
        // items, row 2 is last and 7 % 3 = 1, so it gets type 1. With 8 items it gets type 2. With
        // 6 items, every row is 0.
        return (rowPosition >= getCount() - 1  && filteredList.size() % 3 != 0) ? (filteredList.size() % 3 == 1) ? 1:2  : 0;
    }

    public DishPlaces getItem(int position) {
        // Returns null for an index at or past the end, which is how setValues skips the empty
        // cells of a short last row.
        return filteredList.size() != 0 && filteredList.size() > position ? filteredList.get(position) : null;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder viewHolder;


        if (convertView == null) {
            int res = R.layout.profile_grid_list_item;
            // The layout is chosen only when a new view is inflated; a recycled view keeps the
            // layout it was built with.
            switch (getItemViewType(position)) {
                case 0:
                    res = R.layout.profile_grid_list_item;
                    break;
                case 1:
                    res = R.layout.profile_grid_list_item_one;
                    break;
                case 2:
                    res = R.layout.profile_grid_list_item_two;
                    break;
            }
            convertView = inflater.inflate(res, parent, false);
            viewHolder = new ViewHolder();
            initViews(viewHolder, convertView, position);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Each row shows three consecutive items.
        int pos1 = position*3, pos2 = pos1+1, pos3 = pos1+2;

        if(pos1 < this.filteredList.size()) {
            DishPlaces allValues = getItem(pos1);

        }


        // For row 2 with 7 items, pos1 = 6, pos2 = 7 and pos3 = 8. Only pos1 is in range, so only
        // the first thumbnail gets an id, a listener and an image.
        setTag(viewHolder, pos1, pos2,  pos3);

        setClickListener(viewHolder, pos1, pos2 ,  pos3);

        setValues(viewHolder, position, getItem(pos1),  getItem(pos2),  getItem(pos3));

        return convertView;
    }



    /**
     * Initiating all the views.
     * @param viewHolder
     * @param convertView
     */
    private void initViews(ViewHolder viewHolder, View convertView, int rowPosition) {

        viewHolder.dishImageThumbnailOne = (ImageView)
                convertView.findViewById(R.id.dishImageThumbnailOne);

        viewHolder.dishImageThumbnailTwo = (ImageView)
                convertView.findViewById(R.id.dishImageThumbnailTwo);

        viewHolder.dishImageThumbnailThree = (ImageView)
                convertView.findViewById(R.id.dishImageThumbnailThree);

        // Stores the holder on the view so getView can fetch it again when the view is recycled.
        convertView.setTag(viewHolder);
    }

    private void setTag(ViewHolder viewHolder,  int pos1, int pos2, int pos3) {

        if(pos1 < this.filteredList.size()) {
            // Each thumbnail's id is the index of its item in the flat list, not the row number.
            viewHolder.dishImageThumbnailOne.setId(pos1);
        }

        if(pos2 < this.filteredList.size()) {
            viewHolder.dishImageThumbnailTwo.setId(pos2);
        }

        if(pos3 < this.filteredList.size()) {
            viewHolder.dishImageThumbnailThree.setId(pos3);
        }
    }

    /**
     * Initiating click listener.
     * @param viewHolder
     */
    private void setClickListener(ViewHolder viewHolder, int pos1, int pos2, int pos3) {
        if(pos1 < this.filteredList.size()) {
            viewHolder.dishImageThumbnailOne.setOnClickListener(viewPostClickListener);
        }

        if(pos2 < this.filteredList.size()) {
            viewHolder.dishImageThumbnailTwo.setOnClickListener(viewPostClickListener);
        }

        if(pos3 < this.filteredList.size()) {
            viewHolder.dishImageThumbnailThree.setOnClickListener(viewPostClickListener);
        }
    }

    /**
     * Initiating the value to the views.
     *
     * @param viewHolder
     */
    private void setValues(ViewHolder viewHolder, int rowPosition, DishPlaces dishPlacesOne, DishPlaces dishPlacesTwo, DishPlaces dishPlacesThree) {

        if(dishPlacesOne != null) {
            String dishImageUrl = null;
            if(dishPlacesOne.getDishImage() != null) {
                dishImageUrl = dishPlacesOne.getDishImage().getDishURL("s");
            }
            // Glide requests a square of screenWidth/3 - 6 pixels, for example 354 x 354 on a
            // 1080-pixel-wide screen. A dish with no image passes a null URL here.
            Glide.with(mContext).load(dishImageUrl)
                    .override(screenWidth/3 - 6, screenWidth/3 - 6)
                    .placeholder(R.drawable.home_dish_placeholder)
                    .error(R.drawable.home_dish_placeholder)
                    .into(viewHolder.dishImageThumbnailOne);

        }

        if(dishPlacesTwo != null) {
            String dishImageUrl = null;
            if(dishPlacesTwo.getDishImage() != null) {
                dishImageUrl = dishPlacesTwo.getDishImage().getDishURL("s");
            }

            Glide.with(mContext).load(dishImageUrl)
                    .override(screenWidth/3 - 6, screenWidth/3 - 6)
                    .placeholder(R.drawable.home_dish_placeholder)
                    .error(R.drawable.home_dish_placeholder)
                    .into(viewHolder.dishImageThumbnailTwo);

        }

        if(dishPlacesThree != null) {
            String dishImageUrl = null;
            if(dishPlacesThree.getDishImage() != null) {
                dishImageUrl = dishPlacesThree.getDishImage().getDishURL("s");
            }

            Glide.with(mContext).load(dishImageUrl)
                    .override(screenWidth/3 - 6, screenWidth/3 - 6)
                    .placeholder(R.drawable.home_dish_placeholder)
                    .error(R.drawable.home_dish_placeholder)
                    .into(viewHolder.dishImageThumbnailThree);

        }
    }

    /**
     * View Holder
     */
    static class ViewHolder {

        private ImageView dishImageThumbnailOne;
        private ImageView dishImageThumbnailTwo;
        private ImageView dishImageThumbnailThree;

    }
}
