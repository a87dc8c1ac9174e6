/*
 * Lists followed restaurants. Each row shows the place name, a dish count and the word "Dish" or
 * "Dishes" chosen from that count. The caller's list is kept and read directly by getCount and
 * getItem, and it must not be null, since the constructor already calls size on it. Every row
 * shares one click listener, and the row position is stored on the name view's tag.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrera.app.R;
import com.lanrera.app.model.FollowingRestaurant;

import java.util.List;

public class FollowingPlacesAdapter extends ArrayAdapter<FollowingRestaurant> {

    Context context;
    private List<FollowingRestaurant> followingRestaurantList;
    private View.OnClickListener restaurantInfoClickListener;
    private final LayoutInflater mInflater;
    private FollowingRestaurant restaurantToRemove = null;


    public FollowingPlacesAdapter(Context context, int resourceId, List<FollowingRestaurant> FollowingRestaurantList, View.OnClickListener restaurantInfoClickListener) {
        // resourceId only reaches the superclass. No list is passed, and rows are inflated from
        // following_places_item in getView.
        super(context, resourceId);
        this.followingRestaurantList = FollowingRestaurantList;
        this.context = context;
        this.restaurantInfoClickListener = restaurantInfoClickListener;
        Log.d(getClass().toString(), "listReceived : " + followingRestaurantList.size());
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return followingRestaurantList.size();
    }

    @Override
    public FollowingRestaurant getItem(int position) {
        // Returns null only for an empty list. On a non-empty list, an out-of-range position
        // throws from List.get.
        return (followingRestaurantList.size() != 0) ? followingRestaurantList.get(position) : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FollowingRestaurant followingRestaurant = getItem(position);

        FollowingRestaurantsViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.following_places_item, parent, false);
            viewHolder = new FollowingRestaurantsViewHolder();

            viewHolder.placeNameView = (TextView) convertView.findViewById(R.id.placeNameViewFollowers);
            viewHolder.dishCountView = (TextView) convertView.findViewById(R.id.dishCountViewFollowers);
            viewHolder.dishCountViewText = (TextView) convertView.findViewById(R.id.dishCountTextFollowers);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (FollowingRestaurantsViewHolder) convertView.getTag();
        }

        if (followingRestaurant != null) {
            viewHolder.placeNameView.setText(followingRestaurant.getPlace().getName());

            // The count is turned into a String because setText with an int would look it up as a
            // string resource id.
            viewHolder.dishCountView.setText(String.valueOf(followingRestaurant.getDishCount()));
            // Counts of 0 and 1 both give "Dish", and 2 gives "Dishes".
            if (followingRestaurant.getDishCount() > 1) {
                viewHolder.dishCountViewText.setText("Dishes");
            } else {
                viewHolder.dishCountViewText.setText("Dish");
            }
        }
        // The click reports convertView, whose own tag is the view holder. The row position is
        // kept on the name view inside the row, and it is set even when the item is null.
        viewHolder.placeNameView.setTag(Integer.valueOf(position));
        convertView.setOnClickListener(restaurantInfoClickListener);


        return convertView;
    }

    static class FollowingRestaurantsViewHolder {
        private TextView placeNameView;
        private TextView dishCountView;
        private TextView dishCountViewText;
        int position;
    }
}
