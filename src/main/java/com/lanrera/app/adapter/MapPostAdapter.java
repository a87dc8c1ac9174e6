/*
 * Lists dish posts in an AdapterView, each cell showing the dish name in a custom font and a dish
 * image sized from the screen width. The constructor sets up the inflater, an image fetcher whose
 * cache is registered through the activity's fragment manager, the screen metrics and the
 * typeface. getView creates or reuses a holder, binds the DishPlaces item and fills in its
 * distance through calculateDistance when it is missing or "NA". calculateDistance writes the
 * distance back onto the DishPlaces object, so later binds of the same item skip the computation.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.etsy.android.grid.util.DynamicHeightTextView;
import com.lanrera.app.R;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.lazyloader.ImageCache;
import com.lanrera.app.utils.lazyloader.ImageFetcher;
import com.lanrera.app.utils.lazyloader.ImageWorker;

import java.util.List;

public class MapPostAdapter extends ArrayAdapter<DishPlaces> {

    private final Context mContext;
    private int resource;
    private LayoutInflater inflater;
    private ImageWorker mDishImageFetcher;
    private View.OnClickListener clickListener;
    private DisplayMetrics displayMetrics;
    private int screenWidth;
    private final Typeface tf;

    public MapPostAdapter(Context context, int resource, List<DishPlaces> dishplaces,
                              View.OnClickListener clickListener) {
        // The list is handed to super, so getItem and the item count come from ArrayAdapter's own
        // storage.
        super(context, resource, dishplaces);
        this.mContext = context;
        this.resource = resource;
        this.clickListener = clickListener;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                context);

        cacheParams.setMemCacheSizePercent(0.1f);
        mDishImageFetcher = new ImageFetcher(context, 60, 60);
        mDishImageFetcher.setLoadingImage(R.drawable.anime_logo);
        // The context is cast to FragmentActivity here, so building the adapter from any other
        // kind of context throws ClassCastException.
        mDishImageFetcher
                .addImageCache(
                        ((FragmentActivity) context).getSupportFragmentManager(),
                        cacheParams);

        // The display width in pixels is read once and later sizes each Glide request; for
        // example, a 1080-pixel-wide screen gives a 540 by 540 image.
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;



        // The typeface is created once from the assets and shared by every new cell, so the font
        // file is not read on each row.
        tf = Typeface.createFromAsset(
                context.getAssets(),
                "futuralt_light.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder aViewHolder;
        DishPlaces dishPlaces = getItem(position);

        if (convertView == null) {
            // The view is inflated with a null root, so the layout_ attributes on the row's root
            // element are not applied.
            convertView = inflater.inflate(resource, null);
            aViewHolder = new ViewHolder();
            aViewHolder.dishNameTextView = (DynamicHeightTextView) convertView.findViewById(R.id.dishNameTextVIew);
            aViewHolder.postImageView = (ImageView) convertView.findViewById(R.id.post_image_view);

            aViewHolder.dishNameTextView.setTypeface(tf);

            convertView.setTag(aViewHolder);
        } else {

            aViewHolder = (ViewHolder) convertView.getTag();
        }

        if (dishPlaces != null) {

            // Click handling is wired only when a listener was supplied; both the image and the
            // name carry the position as their id so the listener can find the item.
            if (clickListener != null ) {
                aViewHolder.postImageView.setId(position);
                aViewHolder.dishNameTextView.setId(position);
                aViewHolder.postImageView.setOnClickListener(clickListener);
                aViewHolder.dishNameTextView.setOnClickListener(clickListener);
            }

            aViewHolder.dishNameTextView.setText(dishPlaces.getDish().getDishName());

            // The distance is recomputed only when it is null or "NA"; if calculateDistance cannot
            // compute it, the value stays as it was and the next bind tries again.
            if (dishPlaces.getDistance() == null || dishPlaces.getDistance().equals("NA"))
                calculateDistance(dishPlaces);

            // Stays null when the post has no dish image, and Glide then shows anime_logo.
            String dishImageUrl = null;
            if (dishPlaces.getDishImage() != null && dishPlaces.getDishImage().getDishURL(displayMetrics.densityDpi) != null)
                dishImageUrl = dishPlaces.getDishImage()
                        .getDishURL("s");

            Glide.with(mContext).load(dishImageUrl).override(screenWidth / 2, screenWidth / 2)
                    .placeholder(R.drawable.anime_logo)
                    .error(R.drawable.anime_logo)
                    .into(aViewHolder.postImageView);

        }

        return convertView;
    }

    static class ViewHolder {

        ImageView postImageView;
        DynamicHeightTextView dishNameTextView;
    }

    private void calculateDistance(DishPlaces dishPlaces) {

        // Does nothing unless Utils holds an explore location and the place has both a latitude
        // and a longitude.
        if (dishPlaces != null && Utils.getExploreSetLocation() != null) {

            if(dishPlaces.getPlace().getLatitude() != null && dishPlaces.getPlace().getLongitude() != null) {
                String distance = Utils.computeDistanceAndBearingV1(Utils.getExploreSetLocation().getLatitude(),
                        Utils.getExploreSetLocation().getLongitude(),
                        dishPlaces.getPlace().getLatitude(),
                        dishPlaces.getPlace().getLongitude(),
                        mContext);

                // Storing the result on the model lets getView skip this work the next time the
                // item is bound.
                dishPlaces.setDistance(distance);

            }
        }
    }
}
