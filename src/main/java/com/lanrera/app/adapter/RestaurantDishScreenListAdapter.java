/*
 * Shows a grid of dishes for one restaurant, each cell with a dish image, name, love count and
 * comment count. The constructor keeps the caller's list, loads a typeface from assets and
 * measures the screen width once from the default display. getView reuses cell views through a
 * ViewHolder stored as each view's tag and fills them from getItem. Taps on the image go to the
 * listener passed in, and each image is loaded by Glide into a square as wide as the screen.
 */
package com.lanrera.app.adapter;

import android.annotation.SuppressLint;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.etsy.android.grid.util.DynamicHeightTextView;
import com.lanrera.app.R;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class RestaurantDishScreenListAdapter extends ArrayAdapter<DishPlaces> {
    private final LayoutInflater mInflater;
    private final Typeface tf;
    View.OnClickListener viewPostClickListener;
    /**
     * The empty list is replaced in the constructor by the caller's own list, which getCount and
     * getItem then read at each call, so the caller's later edits appear once the grid is
     * refreshed.
     */
    private ArrayList<DishPlaces> restDishPlacesList = new ArrayList<DishPlaces>();
    private Context mContext;
    private DisplayMetrics displayMetrics;
    private int screenWidth;
    private Double lat;
    private Double lng;

    public RestaurantDishScreenListAdapter(Context context, ArrayList<DishPlaces> dishPlacesList, Double lat, Double lng, View.OnClickListener viewPostClickListener) {
        // The simple_list_item_2 layout only satisfies the superclass constructor; getView
        // inflates its own cell layout instead.
        super(context, android.R.layout.simple_list_item_2);
        this.mContext = context;
        this.lat = lat;
        this.lng = lng;
        restDishPlacesList = dishPlacesList;
        this.viewPostClickListener = viewPostClickListener;
        this.tf = Typeface.createFromAsset(context.getAssets(), "futuralt_light.ttf");
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        displayMetrics = new DisplayMetrics();
        // The width is measured once here rather than per cell, and it serves as both sides of the
        // Glide override: a 1080 px wide screen asks for 1080x1080 images.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public int getCount() {
        return restDishPlacesList.size();
    }

    @Override
    public DishPlaces getItem(final int position) {
        // An empty list yields null, but a position past the end of a non-empty list still throws
        // from ArrayList.get; getCount keeps the grid within the list's size.
        return (restDishPlacesList.size() != 0) ? restDishPlacesList
                .get(position) : null;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {


        final DishPlaces dishPlaces = getItem(position);
        final ViewHolder viewHolder;

        // Children are found and the typeface is set only when a cell view is first inflated; a
        // recycled view brings its ViewHolder back through the tag, so neither step is repeated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.restaurant_screen_dish_grid_item,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dishImage = (ImageView) convertView.findViewById(R.id.dishImageThumnail);
            viewHolder.dishNameTextView = (DynamicHeightTextView)
                    convertView.findViewById(R.id.dishName);
            viewHolder.dishLoveText = (CustomTextView) convertView.findViewById(R.id.dishLoveText);
            viewHolder.commentsText = (CustomTextView) convertView.findViewById(R.id.commentsText);
            viewHolder.dishNameTextView.setTypeface(tf);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The ids are reset on every bind because recycled views move between positions; the
        // shared click listener receives the clicked view, whose id is then its row, e.g. the
        // image in the fourth cell has id 3.
        viewHolder.dishImage.setId(position);
        viewHolder.dishImage.setOnClickListener(viewPostClickListener);
        viewHolder.dishNameTextView.setId(position);
        // When getItem returns null, a recycled cell keeps the name, counts and image of whatever
        // dish it last showed.
        if (dishPlaces != null) {
            String dishname = dishPlaces.getDish().getDishName();
            viewHolder.dishNameTextView.setText(dishname);
            viewHolder.dishLoveText.setText(String.valueOf((dishPlaces.getDishLovesCount())));
            viewHolder.commentsText.setText(String.valueOf((dishPlaces.getDishCommentsCount())));

            Utils.computeDistanceAndBearingV1(Utils
                            .getExploreSetLocation().getLatitude(),
                    Utils.getExploreSetLocation().getLongitude(),
                    lat,
                    lng, mContext);

            // An image URL is taken from the "s" variant, and only when the image also has a URL
            // for this display's densityDpi; otherwise Glide gets a null model and shows the
            // placeholder, which also replaces a recycled cell's old picture.
            String dishImageUrl = null;
            if (dishPlaces.getDishImage() != null && dishPlaces.getDishImage().getDishURL(displayMetrics.densityDpi) != null) {
                dishImageUrl = dishPlaces.getDishImage().getDishURL("s");
            }
            // DiskCacheStrategy.ALL keeps both the source image and the resized square on disk, so
            // scrolling back to a cell reloads it without a network request.
            Glide.with(mContext)
                    .load(dishImageUrl)
                    .override(screenWidth, screenWidth)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.search_result_placeholder)
                    .error(R.drawable.search_result_placeholder)
                    .into(viewHolder.dishImage);

        }
        return convertView;
    }


    /**
     * Caches the child views of one cell so binding avoids findViewById on every scroll.
     */
    static class ViewHolder {
        private ImageView dishImage;
        private DynamicHeightTextView dishNameTextView;
        CustomTextView dishLoveText;
        CustomTextView commentsText;
    }


}
