/*
 * Binds DishPlaces to RecyclerView grid cells that show a dish image, the dish name and the place
 * name. Every cell uses the same layout. Only the text area of each cell carries the item position
 * as its id and forwards taps to the listener passed in.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.etsy.android.grid.util.DynamicHeightTextView;
import com.lanrera.app.R;
import com.lanrera.app.model.DishPlaces;

import java.util.ArrayList;

public class RecommendationsWithPlaceAdapter extends RecyclerView.Adapter<RecommendationsWithPlaceAdapter.ViewHolder> {

    private ArrayList<DishPlaces> itemsData;
    private View.OnClickListener recommendsClickListener;
    private Context mContext;

    public RecommendationsWithPlaceAdapter(ArrayList<DishPlaces> itemsData, View.OnClickListener recommendsClickListener, Context context) {
        this.itemsData = itemsData;
        this.mContext = context;
        this.recommendsClickListener = recommendsClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.collection_recommendation_grid_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecommendationsWithPlaceAdapter.ViewHolder viewHolder, final int position) {

        // Every item must have a dish image, a dish and a place, because each is read here without
        // a null check.
        Glide.with(mContext).load(itemsData.get(position).getDishImage().getDishURL("s"))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.home_dish_placeholder)
                .error(R.drawable.home_dish_placeholder)
                .into(viewHolder.dishImageView);

        viewHolder.dishName.setText(itemsData.get(position).getDish().getDishName());
        viewHolder.restName.setText(itemsData.get(position).getPlace().getName());
        // Only the text layout gets the id and the listener. The id is the adapter position, and
        // the listener receives that layout as the tapped view.
        viewHolder.explorePageTextLayout.setId(position);

        viewHolder.explorePageTextLayout.setOnClickListener(recommendsClickListener);
    }


    @Override
    public int getItemCount() {
        // The count is the list size; changes to itemsData appear only after the owner notifies
        // the adapter.
        return itemsData.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView dishImageView;
        private DynamicHeightTextView dishName;
        private DynamicHeightTextView restName;
        private RelativeLayout explorePageTextLayout;

        public ViewHolder(View itemLayoutView) {

            super(itemLayoutView);

            // R.id.recommendedDish is filled with the dish name and R.id.restName with the place
            // name in onBindViewHolder.
            dishImageView = (ImageView) itemLayoutView.findViewById(R.id.dishImage);
            dishName = (DynamicHeightTextView) itemLayoutView.findViewById(R.id.recommendedDish);
            restName = (DynamicHeightTextView) itemLayoutView.findViewById(R.id.restName);
            explorePageTextLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.explorePageTextLayout);
        }
    }
}
