/*
 * Lists restaurant search results for the multiple-dish posting screen, showing each place's name
 * and first address line. getCount and getItem read the caller's list directly, and rows are
 * recycled through a holder stored as each view's tag. A tap on a row passes that row's
 * PlaceSearch to the PostMultipleDishDetailsFragment callback.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanrera.app.R;
import com.lanrera.app.fragment.PostMultipleDishDetailsFragment;
import com.lanrera.app.model.PlaceSearch;
import com.lanrera.app.widget.CustomTextView;

import java.util.List;

public class RestaurantListMultipleAdapter extends ArrayAdapter<PlaceSearch> {
    private final String TAG = "RestaurentListAdapter";
    private final LayoutInflater mInflater;
    private List<PlaceSearch> placeList;
    private PostMultipleDishDetailsFragment.CallBackInterface callbackInterface;
    /**
     * Reassigned on each getView call, so it points only at the row currently being bound; no row
     * depends on its earlier value.
     */
    private RestaurantViewHolder viewHolder;


    public RestaurantListMultipleAdapter(Context mContext, Location location, List<PlaceSearch> placeList,
                                         PostMultipleDishDetailsFragment.CallBackInterface callbackInterface) {
        super(mContext, android.R.layout.simple_list_item_2);
        this.placeList = placeList;
        this.callbackInterface = callbackInterface;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public int getCount() {
        return placeList.size();
    }

    @Override
    public PlaceSearch getItem(int i) {
        // Returns null for an empty list; a position past the end of a non-empty list would still
        // throw, which getCount prevents in normal use.
        return (placeList.size() != 0) ? placeList.get(i) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PlaceSearch currentPlace = getItem(position);
        // Lookups happen once per inflated row; recycled rows reuse the holder saved as the view's
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.restaurant_list_item_layout, parent, false);
            viewHolder = new RestaurantViewHolder();
            viewHolder.restaurantName = (CustomTextView) convertView.findViewById(R.id.restaurent_name);
            viewHolder.restaurantAddress1 = (CustomTextView) convertView.findViewById(R.id.restaurent_address1);
            viewHolder.restaurantAddress2 = (CustomTextView) convertView.findViewById(R.id.restaurent_address2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RestaurantViewHolder) convertView.getTag();
        }
        // If there is no place, the row keeps the text and listener left from its previous
        // binding.
        if (currentPlace != null) {
            viewHolder.restaurantName.setText(currentPlace.getName());
            viewHolder.restaurantName.setSpacing(1f, currentPlace.getName());
            viewHolder.restaurantAddress1.setText(currentPlace.getAddress1());

            // Replacing the listener on every bind ties the tap to the place shown now, not to the
            // row the view was first created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbackInterface.setSelectedRestaurant(currentPlace);
                }
            });
        }


        return convertView;
    }

    /**
     * Holds one row's name and address views so they are not searched for again.
     */
    private static class RestaurantViewHolder {
        private CustomTextView restaurantName;
        private CustomTextView restaurantAddress1;
        private CustomTextView restaurantAddress2;

    }

}
