/*
 * Feeds a list of DishPlaces to an AdapterView, one item per view. Each view shows the dish name,
 * the favourite and comment counts, the distance from a fixed lat/lng, and a thumbnail loaded with
 * Glide. getView inflates evenResourceId and caches the child views in a ViewHolder stored as the
 * view's tag. It then sets ids, the shared click listener and the values, in that order. The
 * distance unit comes from a stored preference.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.etsy.android.grid.util.DynamicHeightTextView;
import com.lanrera.app.R;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;

public class RecommendationsAdapter extends ArrayAdapter<DishPlaces> {

    private Context mContext;
    private LayoutInflater inflater;
    private int evenResourceId, oddResourceId;

    private DisplayMetrics displayMetrics;
    private int screenWidth ;

    Typeface tf;
    private View.OnClickListener viewPostClickListener;

    private ArrayList<DishPlaces> exploreDishPlacesList;
    private ArrayList<DishPlaces> filteredList;
    double lat;
    double lng;
    private Location currentLocation;


    public RecommendationsAdapter(Context context, int evenResourceId, int oddResourceId, ArrayList<DishPlaces> objects, View.OnClickListener viewPostClickListener, double lat , double lng) {
        super(context, evenResourceId, oddResourceId);

        this.mContext = context;
        this.evenResourceId = evenResourceId;
        this.oddResourceId = oddResourceId;
        this.exploreDishPlacesList = objects;
        this.filteredList = objects;
        this.lat = lat;
        this.lng = lng;
        this.viewPostClickListener = viewPostClickListener;
        this.inflater = LayoutInflater.from(mContext);

        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels; setValues requests thumbnails at half this width.
        screenWidth = displayMetrics.widthPixels;


        tf = Typeface.createFromAsset(context.getAssets(), "futuralt_light.ttf");
    }

    public int getCount() {
        // A null list gives zero items, so nothing is shown.
        return exploreDishPlacesList != null ? exploreDishPlacesList.size() : 0;
    }

    public DishPlaces getItem(int position) {
        // Returns null only for an empty list; any other position must be within range.
        return exploreDishPlacesList.size() != 0 ? exploreDishPlacesList.get(position) : null;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {

        ViewHolder viewHolder;
        // A view is inflated only when no recycled one is given; otherwise the holder comes from
        // the tag set in initViews.
        if (convertView == null) {

            // Every row uses evenResourceId.
            convertView = inflater.inflate(evenResourceId, parent, false);
            viewHolder = new ViewHolder();
            initViews(viewHolder, convertView);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Ids and the listener are set again on each bind, because a recycled view still carries
        // those of its previous position.
        setTag(viewHolder, position);
        setClickListener(viewHolder);

        DishPlaces allValues = getItem(position);
        setValues(viewHolder, position, allValues);
        return convertView;
    }



    /**
     * Initiating all the views.
     * @param viewHolder
     * @param convertView
     */
    private void initViews(ViewHolder viewHolder, View convertView) {

        viewHolder.dishName = (DynamicHeightTextView)
                convertView.findViewById(R.id.dishName);

        // The font loaded in the constructor is applied once, when the holder is built.
        viewHolder.dishName.setTypeface(tf);

        viewHolder.dishImageThumbnail = (ImageView)
                convertView.findViewById(R.id.dishImageThumnail);

        viewHolder.dishLoveText = (CustomTextView)
                convertView.findViewById(R.id.dishLoveText);

        viewHolder.commentsText = (CustomTextView)
                convertView.findViewById(R.id.commentsText);

        viewHolder.distanceText = (CustomTextView)
                convertView.findViewById(R.id.distanceText);

        viewHolder.explorePageTextLayout = (LinearLayout)
                convertView.findViewById(R.id.explorePageTextLayout);

        convertView.setTag(viewHolder);
    }

    /**
     * Initiating tags.
     * @param viewHolder
     * @param position
     */
    private void setTag(ViewHolder viewHolder, int position) {

        // Both clickable views carry the item position as their id, so the view the shared
        // listener receives has the position as its id.
        viewHolder.dishImageThumbnail.setId(position);
        viewHolder.explorePageTextLayout.setId(position);
    }

    /**
     * Initiating click listener.
     * @param viewHolder
     */
    private void setClickListener(ViewHolder viewHolder) {

        viewHolder.dishImageThumbnail.setOnClickListener(viewPostClickListener);
        viewHolder.explorePageTextLayout.setOnClickListener(viewPostClickListener);
    }

    /**
     * Initiating the value to the views.
     *
     * @param viewHolder
     */
    private void setValues(ViewHolder viewHolder, int position, DishPlaces dishPlaces) {

        if(dishPlaces != null) {

            String dishname = dishPlaces.getDish().getDishName();
            viewHolder.dishName.setText(dishname);

            // Counts are joined with fixed English labels, so 12 becomes "12 Favourites".
            viewHolder.dishLoveText.setText(dishPlaces.getDishLovesCount() + " Favourites");

            viewHolder.commentsText.setText(dishPlaces.getDishCommentsCount() + " Comments");


            String distance = "";
            // Without coordinates the distance stays empty, and the text shows only a space and
            // the unit.
            if(dishPlaces.getPlace().getLatitude() != null && dishPlaces.getPlace().getLongitude() != null) {

                distance = Utils.computeDistanceAndBearingV1(lat, lng, dishPlaces.getPlace().getLatitude(), dishPlaces.getPlace().getLongitude(), mContext);
            }
            String distanceUnit;

            // The unit is Mile(s) only when the pref_setting_km_mile preference exists and is
            // true. A missing or false preference gives Km.
            if(AppPreferences.prefContains("pref_setting_km_mile")) {
                if(AppPreferences.getBoolPreference("pref_setting_km_mile")) {
                    distanceUnit = "Mile(s)";
                }
                else {
                    distanceUnit = "Km";
                }
            }
            else {
                distanceUnit = "Km";
            }
            viewHolder.distanceText.setText(distance + " " + distanceUnit);

            String dishImageUrl = null;
            if(dishPlaces.getDishImage() != null) {
                dishImageUrl = dishPlaces.getDishImage().getDishURL("s");
            }
            // Requests a square of screenWidth/2 pixels, for example 540 x 540 on a 1080-pixel
            // screen, and caches it with DiskCacheStrategy.ALL.
            Glide.with(mContext).load(dishImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(screenWidth / 2, screenWidth / 2)
                    .placeholder(R.drawable.search_result_placeholder)
                    .error(R.drawable.search_result_placeholder)
                    .into(viewHolder.dishImageThumbnail);
        }
    }

    /**
     * View Holder
     */
    static class ViewHolder {
        private DynamicHeightTextView dishName;
        private ImageView dishImageThumbnail;
        CustomTextView dishLoveText, commentsText, distanceText;
        LinearLayout explorePageTextLayout;
    }
}
