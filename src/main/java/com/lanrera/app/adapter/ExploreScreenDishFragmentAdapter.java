/*
 * Shows dishes for the explore screen. Each row has dish and restaurant names, love and comment
 * counts, a distance from a fixed point and a thumbnail loaded through Glide. Rows come from the
 * list given at construction, and the latitude and longitude passed in are the origin for every
 * distance. getView reuses a row's ViewHolder when one is offered. It then sets the image's and
 * text area's view ids to the row position, attaches the shared listener to both and fills in the
 * values.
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
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.etsy.android.grid.util.DynamicHeightTextView;
import com.lanrera.app.R;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;

public class ExploreScreenDishFragmentAdapter extends ArrayAdapter<DishPlaces> {

	private Context mContext;
	private int resourceId;
	private ArrayList<DishPlaces> exploreDishPlacesList;
	private View.OnClickListener viewPostClickListener;
	private LayoutInflater inflater;
	private DisplayMetrics displayMetrics;
	private int screenWidth;
	private ArrayList<DishPlaces> filteredList;
	/**
	 * These are the origin for every row's distance, and nothing here changes them after
	 * construction.
	 */
	double lat,lng;
	Typeface tf;
	private Location currentLocation;

	public ExploreScreenDishFragmentAdapter(Context context, int iViewResourceId,
			ArrayList<DishPlaces> objects,
			View.OnClickListener viewPostClickListener,
			double lat,double lng) {
		super(context, iViewResourceId);
		this.mContext = context;
		this.resourceId = iViewResourceId;
		this.exploreDishPlacesList = objects;
		this.filteredList = objects;
		this.lat = lat;
		this.lng = lng;
		this.viewPostClickListener = viewPostClickListener;
		inflater = LayoutInflater.from(mContext);

		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		wm.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		tf = Typeface.createFromAsset(context.getAssets(), "futuralt_light.ttf");
	}

	@Override
	public int getCount() {
		// A null list gives an empty view.
		return exploreDishPlacesList != null ? exploreDishPlacesList.size() : 0;
	}

	@Override
	public DishPlaces getItem(int position) {
		// Returns null only for an empty list, and setValues then leaves the row untouched.
		return exploreDishPlacesList.size() != 0 ? exploreDishPlacesList
				.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		View mView = convertView;

		if (mView == null) {
			mView = inflater.inflate(resourceId, parent, false);
			mViewHolder = new ViewHolder();
			initViews(mViewHolder, mView);
		} else {
			mViewHolder = (ViewHolder) mView.getTag();
		}

		setTag(mViewHolder, position);
		setClickListener(mViewHolder);
		setValues(mViewHolder, position, getItem(position));
		return mView;
	}

	private void initViews(ViewHolder mViewHolder, View mView) {
		mViewHolder.dishName = (DynamicHeightTextView) mView
				.findViewById(R.id.dishName);
		// The typeface is applied only when a row is inflated; recycled rows keep it.
		mViewHolder.dishName.setTypeface(tf);
		mViewHolder.dishImageThumbnail = (ImageView) mView
				.findViewById(R.id.dishImageThumnail);
		mViewHolder.dishLoveText = (CustomTextView) mView
				.findViewById(R.id.dishLoveText);
		mViewHolder.commentsText = (CustomTextView) mView
				.findViewById(R.id.commentsText);
		mViewHolder.distanceText = (CustomTextView) mView
				.findViewById(R.id.distanceText);
		mViewHolder.restaurantName= (DynamicHeightTextView) mView
				.findViewById(R.id.restaurantName);
		mViewHolder.restaurantName.setTypeface(tf);
		mViewHolder.explorePageTextLayout= (RelativeLayout) mView
				.findViewById(R.id.explorePageTextLayout);
		mView.setTag(mViewHolder);
	}

	private void setTag(ViewHolder mViewHolder, int position) {
		// Both clickable views get the position as their id, so the shared listener can find the
		// row from getId. initViews looks them up by resource id before this, and it runs only for
		// new rows.
		mViewHolder.dishImageThumbnail.setId(position);
		mViewHolder.explorePageTextLayout.setId(position);
	}

	private void setClickListener(ViewHolder mViewHolder) {
		mViewHolder.dishImageThumbnail
				.setOnClickListener(viewPostClickListener);
		mViewHolder.explorePageTextLayout
				.setOnClickListener(viewPostClickListener);

	}

	private void setValues(ViewHolder mViewHolder, int position,
			DishPlaces dishPlaces) {

		if (dishPlaces != null) {
			String dishname = dishPlaces.getDish().getDishName();

			mViewHolder.dishName.setText(dishname);
			mViewHolder.dishLoveText.setText(String.valueOf(dishPlaces.getDishLovesCount()));
			mViewHolder.commentsText.setText(String.valueOf(dishPlaces.getDishCommentsCount()));
			mViewHolder.restaurantName.setText("at " + dishPlaces.getPlace().getName());
			String distance = "";

			// The distance is computed only when both coordinates are present. Otherwise it stays
			// empty and the text becomes just a space and the unit, for example " Km".
			if(dishPlaces.getPlace().getLatitude() != null
					&&	dishPlaces.getPlace().getLongitude() != null){
				distance = Utils.computeDistanceAndBearingV1(lat,
						lng, dishPlaces
								.getPlace()
								.getLatitude(),
						dishPlaces
								.getPlace()
								.getLongitude(),
						mContext);
			}

			String distanceUnit = "Km";
			// The label is "Mile(s)" only when the pref_setting_km_mile preference exists and is
			// true; in every other case it is "Km".
			if(AppPreferences
					.prefContains("pref_setting_km_mile")){
				if (AppPreferences
						.getBoolPreference("pref_setting_km_mile")) {
					distanceUnit = "Mile(s)";
				} else {
					distanceUnit = "Km";
				}
			}

			mViewHolder.distanceText.setText(distance + " " + distanceUnit);
			String dishImageUrl = null;
			// A missing dish image leaves the URL null; otherwise the "s" version of the image is
			// requested.
			if(dishPlaces.getDishImage() != null){
				dishImageUrl = dishPlaces.getDishImage().getDishURL("s");
			}
			// The image is requested as a square half the screen width, for example 540 x 540 on a
			// 1080 px screen. DiskCacheStrategy.ALL keeps both the downloaded image and the
			// resized one on disk.
			Glide.with(mContext).load(dishImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth/2,screenWidth/2).
					placeholder(R.drawable.search_result_placeholder).error(R.drawable.search_result_placeholder).into(mViewHolder.dishImageThumbnail);
		
		}
	}

	static class ViewHolder {
		private ImageView dishImageThumbnail;
		private DynamicHeightTextView dishName;
		CustomTextView dishLoveText;
		private DynamicHeightTextView restaurantName;
		CustomTextView commentsText;
		RelativeLayout explorePageTextLayout;
		CustomTextView distanceText;

	}

}
