/*
 * Renders the places list on the explore screen. A place with at least one top dish uses a layout
 * that has a dish strip, and any other place uses a plain layout. Each row shows the name, an
 * address with tidied comma spacing, a call icon that is filled or outlined depending on whether a
 * phone number is present, and the distance in the preferred unit. Tapping the place view goes to
 * a caller-supplied listener. The call button gets its own listener per bind: it logs an analytics
 * event, then opens the dialer or shows a toast when there is no number. The row position is
 * stored in tags and view ids on every bind, because views are recycled.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrera.app.R;
import com.lanrera.app.dto.ExplorePlaceModel;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;

public class ExploreScreenPlacesListAdapter extends ArrayAdapter<ExplorePlaceModel> {

    private Context mContext;
    private int resource;
    private int resourceOdd;
    private LayoutInflater inflater;
    /**
     * Boxed values are passed straight to the distance computation whenever the place has
     * coordinates.
     */
    Double lat, lng;
    private ArrayList<ExplorePlaceModel> arrayList;
    private View.OnClickListener placeNameClickListener;
    private View.OnClickListener callRestaurantListener;
    Typeface tf;
    /**
     * Overwritten on every bind that has a dish strip, so it holds only the last such row's
     * adapter.
     */
    RecyclerAdapter mAdapter;


    public ExploreScreenPlacesListAdapter(Context context, int resource, int resourceOdd, ArrayList<ExplorePlaceModel> objects, View.OnClickListener placeNameClickListener, View.OnClickListener callRestaurantListener,  Double lat, Double lng) {
        super(context, resource, resourceOdd);
        mContext = context;
        this.resource = resource;
        this.resourceOdd = resourceOdd;
        this.arrayList = objects;
        this.lat = lat;
        this.lng = lng;
        this.placeNameClickListener = placeNameClickListener;
        this.callRestaurantListener = callRestaurantListener;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as an empty adapter.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public ExplorePlaceModel getItem(int position) {
        // On an empty list this returns null, and setValues then skips the row. Otherwise the
        // position must be in range.
        return arrayList.size() != 0 ? arrayList.get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values returned by getItemViewType, so a recycled view always has the
        // layout its type expects.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty top-dish list gives 0, and a place with, for example, three top dishes
        // gives 1.
        return arrayList.get(position).getTop5Dish()!=null?(arrayList.get(position).getTop5Dish().size()==0? 0 : 1):0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Type 0 inflates the plain resource and type 1 inflates resourceOdd, the layout used
            // for places with dishes.
            int res = resource;
            switch (getItemViewType(position)) {
                case 0:
                    res = resource;
                    break;
                case 1:
                    res = resourceOdd;
                    break;
            }
            convertView = inflater.inflate(res, parent, false);
            viewHolder = new ViewHolder();
            initViews(viewHolder, convertView);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Listeners and position markers are rewritten before the values, since a recycled view
        // still carries the previous row's.
        setClickListener(viewHolder, position);
        setTag(viewHolder, position);
        setValues(viewHolder, position, getItem(position));
        return convertView;
    }

    private void initViews(ViewHolder viewHolder, View convertView) {

        viewHolder.exploreDistanceTextView = (CustomTextView) convertView.findViewById(R.id.searchDistanceTextView);
        viewHolder.placeNameView = (CustomTextView) convertView.findViewById(R.id.searchPlaceNameView);
        viewHolder.addressView = (CustomTextView) convertView.findViewById(R.id.searchAddressView);
        viewHolder.callRestaurant = (ImageView) convertView.findViewById(R.id.callRestaurant);
        viewHolder.dishes_recycler_view = (RecyclerView) convertView.findViewById(R.id.dishes_recycler_view);
        viewHolder.placeView = (RelativeLayout) convertView.findViewById(R.id.placeView);
        convertView.setTag(viewHolder);
    }

    private void setTag(ViewHolder viewHolder, int position) {
        viewHolder.placeView .setTag(position);
        // The position is stored both as the tag and as the id of the place view, and as the id of
        // the call button.
        viewHolder.placeView .setId(position);
        viewHolder.callRestaurant.setId(position);

    }

    /**
     * A new listener is built on every bind and captures this bind's position, so a recycled
     * button always acts on the row it currently shows.
     */
    private void setClickListener(ViewHolder viewHolder, final int position) {
        viewHolder.placeView.setOnClickListener(placeNameClickListener);
        viewHolder.callRestaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The place is looked up at click time from the captured position, so it reflects
                // the list as it is when tapped.
                ExplorePlaceModel dishPlaces = arrayList.get(position);
                String phoneNo = dishPlaces.getPlace().getPhone();
                if (phoneNo != null) {
                    ArrayList<Pair<String, String>> props = new ArrayList<Pair<String, String>>();
                    Pair<String, String> secondPair;
                    // The event is tagged with the logged-in user id when one is stored, and
                    // otherwise marked as a skipped login.
                    if (AppPreferences.prefContains("login_uid")) {
                        secondPair = new Pair<String, String>("User id", AppPreferences.getPreference("login_uid"));
                    } else {
                        secondPair = new Pair<String, String>("Skipped Login", "true");
                    }
                    props.add(secondPair);
                    Utils.sendAnalyticsMarker("Call - restaurant", props, mContext);
                    // ACTION_DIAL only opens the dialer with the number filled in, and the user
                    // must still place the call.
                    Uri number = Uri.parse("tel:" + phoneNo);
                    Intent dial = new Intent(Intent.ACTION_DIAL, number);
                    mContext.startActivity(dial);
                } else {
                    // With no number, a separate failure event that includes the restaurant uid is
                    // logged before the toast.
                    ArrayList<Pair<String, String>> props = new ArrayList<Pair<String, String>>();
                    Pair<String, String> secondPair;
                    if (AppPreferences.prefContains("login_uid")) {
                        secondPair = new Pair<String, String>("User id", AppPreferences.getPreference("login_uid"));
                    } else {
                        secondPair = new Pair<String, String>("Skipped Login", "true");
                    }
                    props.add(secondPair);
                    Pair<String, String> pair = new Pair<String, String>("Restaurant id", String.valueOf(dishPlaces.getPlace().getUid()));
                    props.add(pair);
                    Utils.sendAnalyticsMarker("Call - restaurant failure", props, mContext);
                    Utils.showShortLengthToast(mContext, "No contact number available");
                }
            }
        });
    }

    static class ViewHolder {
        private CustomTextView placeNameView;
        private CustomTextView dishCountView;
        private CustomTextView addressView;
        private CustomTextView exploreDistanceTextView;
        private ImageView callRestaurant;
        private RelativeLayout placeView;
        private RecyclerView dishes_recycler_view;
    }

    private void setValues(ViewHolder viewHolder, final int position, final ExplorePlaceModel explorePlaceModel) {
        if (explorePlaceModel != null) {

            if(explorePlaceModel.getPlace().getName()!=null){
                viewHolder.placeNameView.setText(explorePlaceModel.getPlace().getName());
            }
            //setting spacing between characters
            if( explorePlaceModel.getPlace().getName()!=null){
                viewHolder.placeNameView.setSpacing(0.4f, explorePlaceModel.getPlace().getName());
            }
            String address = "";
            if(explorePlaceModel.getPlace().getAddress1()!=null){
                // Collapses any whitespace after a comma to one space, so "A,\n  B" becomes "A,
                // B". A null address empties the text view.
                address = explorePlaceModel.getPlace().getAddress1().replaceAll(",\\s+",", ");}
            viewHolder.addressView.setText(address);

            // A number that is non-null and not blank after trimming shows the filled call icon. A
            // null, empty or whitespace-only number, such as "  ", shows the outline icon.
            if(explorePlaceModel.getPlace().getPhone()!=null){
                if (!(explorePlaceModel.getPlace().getPhone().toString()).matches("")) {
                    if (!(explorePlaceModel.getPlace().getPhone().toString().trim()).matches("")) {
                        viewHolder.callRestaurant.setImageDrawable(mContext.getResources().getDrawable(R.drawable.call));
                    } else {
                        viewHolder.callRestaurant.setImageDrawable(mContext.getResources().getDrawable(R.drawable.call_outline));
                    }
                } else{
                    viewHolder.callRestaurant.setImageDrawable(mContext.getResources().getDrawable(R.drawable.call_outline));
                }}else{
                viewHolder.callRestaurant.setImageDrawable(mContext.getResources().getDrawable(R.drawable.call_outline));

            }
            String distance = "";
            if (explorePlaceModel.getPlace().getLatitude() != null && explorePlaceModel.getPlace().getLongitude() != null) {
                distance = Utils.computeDistanceAndBearingV1(lat, lng, explorePlaceModel.getPlace().getLatitude(), explorePlaceModel.getPlace().getLongitude(), mContext);
            }
            String distanceUnit = "";
            if (AppPreferences.prefContains("pref_setting_km_mile")) {
                if (AppPreferences.getBoolPreference("pref_setting_km_mile")) {
                    distanceUnit = "Mile(s)";
                } else {
                    distanceUnit = "Km";
                }
            } else {
                distanceUnit = "Km";
            }
            // For example, a computed "2.3" with the mile preference set becomes "2.3 Mile(s)".
            String distanceText = distance+ " " + distanceUnit;
            // The label is set only when a distance was computed; an empty result empties it.
            if(!distance.matches("")){
            viewHolder.exploreDistanceTextView.setText(distanceText);} else {
            viewHolder.exploreDistanceTextView.setText("");}


            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

            // In a layout without dishes_recycler_view, findViewById returns null, and this guard
            // skips the strip for such rows.
            if(viewHolder.dishes_recycler_view!=null) {
                viewHolder.dishes_recycler_view.setLayoutManager(layoutManager);

                mAdapter = new RecyclerAdapter(explorePlaceModel.getTop5Dish(), mContext);
                viewHolder.dishes_recycler_view.setAdapter(mAdapter);

            }
        }
    }
}
