/*
 * Lists places from an explore search with each place's name, first address line and distance from
 * a given point in km or miles. Each row is inflated from the layout resource the caller passes,
 * initViews stores a ViewHolder in the row's tag, and setValues fills it from the model at that
 * position. The whole row is wired to one shared click listener.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanrera.app.R;
import com.lanrera.app.dto.ExplorePlaceModel;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;

public class SearchPlacesDishFragmentAdapter extends ArrayAdapter<ExplorePlaceModel> {
    private ArrayList<ExplorePlaceModel> arrayList;
    private Context mContext;
    private LayoutInflater inflater;
    private int resourceId;
    Typeface tf;
    Double lat;
    Double lng;
    private View.OnClickListener placeNameClickListener;

    /**
     * The resource must contain the searchDistanceTextView, searchPlaceNameView and
     * searchAddressView ids, otherwise the holder's views are null and setValues throws on the
     * first row.
     */
    public SearchPlacesDishFragmentAdapter(Context mContext, int resourceId, ArrayList<ExplorePlaceModel> arrayList, View.OnClickListener placeNameClickListener, Double lat, Double lng) {
        super(mContext, resourceId);
        this.mContext = mContext;
        this.resourceId = resourceId;
        this.arrayList = arrayList;
        this.lat = lat;
        this.lng = lng;
        this.placeNameClickListener = placeNameClickListener;
        inflater = LayoutInflater.from(mContext);


    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getItem, which would
        // dereference the list.
        return ((arrayList != null) ? arrayList.size() : 0);
    }

    @Override
    public ExplorePlaceModel getItem(int position) {
        return (arrayList.size() != 0) ? arrayList.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row goes through initViews; a recycled row gets its holder back from the tag
        // set there.
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            initViews(viewHolder, convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        convertView.setOnClickListener(placeNameClickListener);
        setValues(viewHolder, position, getItem(position));
        return convertView;
    }

    private void initViews(ViewHolder viewHolder, View convertView) {
        viewHolder.exploreDistanceTextView = (CustomTextView) convertView.findViewById(R.id.searchDistanceTextView);
        viewHolder.placeNameView = (CustomTextView) convertView.findViewById(R.id.searchPlaceNameView);
        viewHolder.addressView = (CustomTextView) convertView.findViewById(R.id.searchAddressView);
        convertView.setTag(viewHolder);    }

    private void setTag(ViewHolder viewHolder, int position) {
        viewHolder.placeNameView.setTag(position);
        viewHolder.placeNameView.setId(position);
    }

    private void setClickListener(ViewHolder viewHolder, int position) {
        viewHolder.placeNameView.setOnClickListener(placeNameClickListener);
    }

    /**
     * Only non-null values are written, so a field missing from this place keeps whatever text a
     * recycled row last showed.
     */
    private void setValues(ViewHolder viewHolder, int position, ExplorePlaceModel explorePlaceModel) {
        if (explorePlaceModel != null) {
            if (explorePlaceModel.getPlace().getName() != null) {
                viewHolder.placeNameView.setText(explorePlaceModel.getPlace().getName());
            }

            if (explorePlaceModel.getPlace().getName() != null) {
                viewHolder.placeNameView.setSpacing(0.4f, explorePlaceModel.getPlace().getName());
            }

            if (explorePlaceModel.getPlace().getAddress1() != null) {
                viewHolder.addressView.setText(explorePlaceModel.getPlace().getAddress1());
            }

            String distance = "";
            // Distance is computed from the adapter's point to the place only when both of the
            // place's coordinates are present; otherwise it stays empty.
            if (explorePlaceModel.getPlace().getLatitude() != null && explorePlaceModel.getPlace().getLongitude() != null) {
                distance = Utils.computeDistanceAndBearingV1(this.lat,
                        this.lng, explorePlaceModel.getPlace().getLatitude(),
                        explorePlaceModel.getPlace().getLongitude(), mContext);
            }

            String total_distance_text = "";
            // A stored true chooses miles, while a stored false or no stored value chooses km; if
            // the computed distance were "2.3" with true stored, the row shows "2.3 Mile(s)".
            if (AppPreferences.prefContains("pref_setting_km_mile")) {
                if (AppPreferences.getBoolPreference("pref_setting_km_mile")) {
                    total_distance_text = "Mile(s)";
                } else {
                    total_distance_text = "Km";
                }
            } else {
                total_distance_text = "Km";
            }
            total_distance_text = distance + " " + total_distance_text;

            // matches("") is true only for the empty string, so the distance view is written only
            // when a distance was computed and otherwise keeps its previous text.
            if (!distance.matches("")) {
                viewHolder.exploreDistanceTextView.setText((total_distance_text));
            }

        }


    }


    /**
     * Caches a row's child views once, in initViews, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private CustomTextView placeNameView;
        private CustomTextView addressView;
        private CustomTextView dishCountView;
        private CustomTextView exploreDistanceTextView;
    }


}
