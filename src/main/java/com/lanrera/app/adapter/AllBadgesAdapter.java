/*
 * Shows a grid of badges, each row holding a name and a square image loaded with Glide, from the
 * list handed in at construction. The list is kept in a field rather than given to the superclass,
 * so getCount and getItem read it directly. getView inflates a row only when no recycled view is
 * offered and caches its child views in a ViewHolder stored as the row's tag. On every call it
 * then tags the image with its position, attaches the shared click listener and fills in the
 * badge.
 */
package com.lanrera.app.adapter;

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
import com.etsy.android.grid.util.DynamicHeightTextView;
import com.lanrera.app.R;
import com.lanrera.app.model.BadgeDetails;

import java.util.ArrayList;

public class AllBadgesAdapter extends ArrayAdapter<BadgeDetails> {

	private Context mContext;
	private int resourceId;
	private ArrayList<BadgeDetails> exploreDishPlacesList;
	private View.OnClickListener viewPostClickListener;
	private LayoutInflater inflater;
	private DisplayMetrics displayMetrics;
	/**
	 * Read once in the constructor and reused as the basis of every row's image size.
	 */
	private int screenWidth;
	Typeface tf;

	public AllBadgesAdapter(Context context, int iViewResourceId,
			ArrayList<BadgeDetails> objects,
			View.OnClickListener viewPostClickListener) {
		super(context, iViewResourceId);
		this.mContext = context;
		this.resourceId = iViewResourceId;
		this.exploreDishPlacesList = objects;
		this.viewPostClickListener = viewPostClickListener;
		inflater = LayoutInflater.from(mContext);

		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		wm.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		// Loaded once and applied in initViews to each newly inflated name view; recycled rows
		// already carry it.
		tf = Typeface.createFromAsset(context.getAssets(), "futuralt_light.ttf");
	}

	@Override
	public int getCount() {
		return exploreDishPlacesList.size();
	}

	@Override
	public BadgeDetails getItem(int position) {
		// Returns null only for an empty list, and setValues then leaves the row's views as they
		// were.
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
			initViews(mViewHolder, mView, position);
		} else {
			// A recycled view already carries the holder that initViews stored on it.
			mViewHolder = (ViewHolder) mView.getTag();
		}

		setTag(mViewHolder, position);
		setClickListener(mViewHolder, position);
		setValues(mViewHolder, position, getItem(position));
		return mView;
	}

	private void initViews(ViewHolder mViewHolder, View mView, int position) {

		mViewHolder.dishImageThumbnail = (ImageView) mView
				.findViewById(R.id.post_image_view);
		mViewHolder.badgeName = (DynamicHeightTextView) mView
				.findViewById(R.id.dishNameTextVIew);
		mViewHolder.badgeName.setTypeface(tf);
		mView.setTag(mViewHolder);
	}

	private void setTag(ViewHolder mViewHolder, int position) {
		// The same listener is attached to every image, so this position tag is what lets it tell
		// rows apart.
		mViewHolder.dishImageThumbnail.setTag(position);
	
	}

	private void setClickListener(ViewHolder mViewHolder, int position) {
		mViewHolder.dishImageThumbnail
				.setOnClickListener(viewPostClickListener);

	}

	private void setValues(ViewHolder mViewHolder, int position,
			BadgeDetails dishPlaces) {
		if (dishPlaces != null) {
			mViewHolder.badgeName.setText(dishPlaces.getBadgeName());
			// The image is requested as a square a third of the screen width less 6 px; on a 1080
			// px wide screen that is 360 - 6 = 354, so 354 x 354. The placeholder also serves as
			// the error image.
			Glide.with(mContext).load(dishPlaces.getUrl()).override(screenWidth/3-6,screenWidth/3-6).placeholder(R.drawable.home_dish_placeholder).
			error(R.drawable.home_dish_placeholder).into(mViewHolder.dishImageThumbnail);
		}
	}

	static class ViewHolder {
		private DynamicHeightTextView badgeName;
		private ImageView dishImageThumbnail;

	}

}
