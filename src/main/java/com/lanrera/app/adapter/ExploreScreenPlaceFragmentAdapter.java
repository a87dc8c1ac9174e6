/*
 * Renders each place on the explore screen as a list row with its name, a shortened address, the
 * distance from a given coordinate in the unit chosen in preferences, and a horizontal strip of
 * its top dishes. getView inflates one layout and caches its child views in a ViewHolder kept as
 * the row's tag. It then fills the values, stores the row position in the tags of the name and
 * call views, and attaches a single click listener supplied by the caller. Each bind creates a new
 * layout manager and a new RecyclerAdapter for the dish strip.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lanrera.app.R;
import com.lanrera.app.dto.ExplorePlaceModel;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;

public class ExploreScreenPlaceFragmentAdapter extends ArrayAdapter<ExplorePlaceModel> {

    private ArrayList<ExplorePlaceModel> arrayList;
    private Context mContext;
    private int resourceId;
    private LayoutInflater inflater;
    double lat, lng;
    private View.OnClickListener placeNameClickListener;
    /**
     * Replaced on every bind, so it only ever refers to the adapter of the most recently bound
     * row.
     */
    RecyclerAdapter mAdapter;

    public ExploreScreenPlaceFragmentAdapter(Context context, int resource, ArrayList<ExplorePlaceModel> objects,  View.OnClickListener placeNameClickListener, double latitude, double longitude) {
        super(context, resource);
        mContext = context;
        this.lat = latitude;
        this.lng = longitude;
        this.resourceId = resource;
        this.arrayList = objects;
        this.placeNameClickListener = placeNameClickListener;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as an empty adapter.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public ExplorePlaceModel getItem(int position) {
        // On an empty list this returns null, and setValues then does nothing. Otherwise the
        // position must be in range.
        return arrayList.size() != 0 ? arrayList.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            initViews(viewHolder, convertView);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The whole row, the name view and the call button all get the same listener, so one
        // handler serves every tap on a row.
        convertView.setOnClickListener(placeNameClickListener);
        setValues(viewHolder, position, getItem(position));
        setTag(viewHolder, position);
        setClickListener(viewHolder, position);

        return convertView;
    }

    private void initViews(ViewHolder viewHolder, View convertView) {
        viewHolder.exploreDistanceTextView = (CustomTextView)convertView .findViewById(R.id.exploreDistanceTextView);
        viewHolder.placeNameView = (CustomTextView)convertView.findViewById(R.id.placeNameView);
        viewHolder.addressView = (CustomTextView)convertView.findViewById(R.id.addressView);
        viewHolder.my_recycler_view = (RecyclerView) convertView.findViewById(R.id.my_recycler_view);
        viewHolder.callButton = (ImageView) convertView.findViewById(R.id.callRestaurantExplore);

        convertView.setTag(viewHolder);
    }

    private void setTag(ViewHolder viewHolder, int position) {
        // The row position goes into the tag of each clickable child. Recycled views have it
        // rewritten on every bind, so the tag always matches the row being shown.
        viewHolder.placeNameView.setTag(position);
        viewHolder.callButton.setTag(position);
    }

    private void setClickListener(ViewHolder viewHolder, int position) {
        viewHolder.placeNameView.setOnClickListener(placeNameClickListener);
        viewHolder.callButton.setOnClickListener(placeNameClickListener);
    }

    static class ViewHolder {
        private CustomTextView placeNameView;
        private CustomTextView dishCountView;
        private CustomTextView addressView;
        private CustomTextView exploreDistanceTextView;
        private ImageView callButton;
        private RecyclerView my_recycler_view;
    }

    private void setValues(ViewHolder viewHolder, int position, final ExplorePlaceModel explorePlaceModel) {
        if (explorePlaceModel != null) {
            // A new horizontal manager is created per bind, so the strip scrolls sideways and
            // never shares a manager with another row.
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            viewHolder.my_recycler_view.setLayoutManager(layoutManager);

            // getTop5Dish must not be null here. The strip is switched to visible when the place
            // has at least one top dish.
            if(explorePlaceModel.getTop5Dish().size()>0){
                viewHolder.my_recycler_view.setVisibility(View.VISIBLE);
            }

            // A fresh adapter per bind replaces whatever the recycled view showed before.
            mAdapter = new RecyclerAdapter(explorePlaceModel.getTop5Dish(), mContext);
            viewHolder.my_recycler_view.setAdapter(mAdapter);

            viewHolder.placeNameView.setText(explorePlaceModel.getPlace().getName());

            //setting spacing between characters of name of restaurant
            if(explorePlaceModel.getPlace().getName()!=null){
                viewHolder.placeNameView.setSpacing(0.4f,explorePlaceModel.getPlace().getName());
            }

            // Newlines become spaces, and anything over 50 characters is cut with "..." added. A
            // 60-character address shows its first 50 characters plus "...", 53 in all. A null
            // address shows empty.
            String address = "";
            if(explorePlaceModel.getPlace().getAddress1() != null){
                address = explorePlaceModel.getPlace().getAddress1().replaceAll("\\n", " ");
                if(address.length() > 50){
                    address = address.substring(0, 50);
                    address = address + "...";
                }
            }
            viewHolder.addressView.setText(address);

            // The distance is computed only when the place has both coordinates; otherwise it
            // stays empty.
            String distance = "";
            if (explorePlaceModel.getPlace().getLatitude() != null && explorePlaceModel.getPlace().getLongitude() != null) {
                distance = Utils.computeDistanceAndBearingV1(lat, lng, explorePlaceModel.getPlace().getLatitude(), explorePlaceModel.getPlace().getLongitude(), mContext);
            }
            String distanceUnit = "";
            // A stored true preference selects "Mile(s)". A false or absent preference selects
            // "Km".
            if (AppPreferences.prefContains("pref_setting_km_mile")) {
                if (AppPreferences.getBoolPreference("pref_setting_km_mile")) {
                    distanceUnit = "Mile(s)";
                } else {
                    distanceUnit = "Km";
                }
            } else {
                distanceUnit = "Km";
            }
            viewHolder.exploreDistanceTextView.setText(distance +" "+ distanceUnit);
        }
    }
}
