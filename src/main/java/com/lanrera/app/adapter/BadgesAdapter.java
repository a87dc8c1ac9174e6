/*
 * Shows badge thumbnails from a filtered list, with position 5 replaced by a row from a separate
 * layout that holds only a "more" button. getCount and getItem both read filteredList, which is
 * the list passed last to the constructor. The first list is only checked for null in getCount.
 * getView inflates by position and caches the row's single child view in a ViewHolder tag. For
 * every row it sets a position tag and the shared click listener on either the thumbnail or the
 * more button, and it loads an image only into thumbnail rows.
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
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrera.app.R;
import com.lanrera.app.model.BadgeDetails;

import java.util.ArrayList;

public class BadgesAdapter extends ArrayAdapter<BadgeDetails> {

	private Context mContext;
	private int resourceId;
	private ArrayList<BadgeDetails> exploreDishPlacesList;
	private View.OnClickListener viewPostClickListener;
	private LayoutInflater inflater;
	private DisplayMetrics displayMetrics;
	private int screenWidth;
	private ArrayList<BadgeDetails> filteredList;
	Typeface tf;

	public BadgesAdapter(Context context, int iViewResourceId,
			ArrayList<BadgeDetails> objects,
			View.OnClickListener viewPostClickListener,
			ArrayList<BadgeDetails> filteredBadgesList) {
		super(context, iViewResourceId);
		this.mContext = context;
		this.resourceId = iViewResourceId;
		this.exploreDishPlacesList = objects;
		this.filteredList = objects;
		this.viewPostClickListener = viewPostClickListener;
		inflater = LayoutInflater.from(mContext);
		// This overwrites the assignment from objects three lines up, so the rows come from
		// filteredBadgesList.
		this.filteredList = filteredBadgesList;
		 displayMetrics = new DisplayMetrics();
	      WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	      
	      wm.getDefaultDisplay().getMetrics(displayMetrics);
	      screenWidth = displayMetrics.widthPixels;
	      tf = Typeface.createFromAsset(context.getAssets(), "futuralt_light.ttf");
	}

	@Override
	public int getCount() {
		// Returns 0 when the first list is null and otherwise the size of filteredList, so
		// filteredList must be non-null whenever objects is.
		return exploreDishPlacesList != null ? filteredList.size() : 0;
	}

		@Override
	public BadgeDetails getItem(int position) {
		// Position 5 still maps to an item here, but getView never asks for it, since that row
		// shows only the more button.
		return filteredList.get(position);
	}

	@Override
	public int getViewTypeCount() {
		// There are two kinds, thumbnail rows and the more row, and this count must stay in step
		// with getItemViewType.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 5 has its own layout, so a recycled view always comes back with its kind.
		return position == 5 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		View mView = convertView;

		if (mView == null) {
            // The layout is chosen by position only when a new view is inflated. A recycled view
            // has the layout of its view type.
            if(position==5){
                mView = inflater.inflate(R.layout.view_more_layout, parent,
                        false);
            }else{
			    mView = inflater.inflate(resourceId, parent, false);
            }
			mViewHolder = new ViewHolder();
			initViews(mViewHolder, mView, position);
		} else {
			mViewHolder = (ViewHolder) mView.getTag();
		}
        // This branch must match the one in initViews. A thumbnail row's holder has more unset and
        // the more row's holder has dishImageThumbnail unset, so taking the wrong branch would hit
        // a null reference.
        if(position!=5){
		setTag(mViewHolder, position);
		setClickListener(mViewHolder, position);
		setValues(mViewHolder, position, getItem(position));
        }else{
            setTag(mViewHolder, position);
            setClickListener(mViewHolder, position);
        }
		return mView;
	}

	private void initViews(ViewHolder mViewHolder, View mView, int position) {
        // The view_more_layout row has only its "more" button.
        if(position!=5){
		    mViewHolder.dishImageThumbnail = (ImageView) mView
				.findViewById(R.id.dishImageThumnail);
        } else {
            mViewHolder.more = (ImageButton) mView.findViewById(R.id.more);
        }
		mView.setTag(mViewHolder);
	}

	private void setTag(ViewHolder mViewHolder, int position) {
        // Both kinds of row get the same listener, and only the more button can carry the tag 5.
        if(position!=5) {
            mViewHolder.dishImageThumbnail.setTag(position);
        }else{
            mViewHolder.more.setTag(position);
        }
	}

	private void setClickListener(ViewHolder mViewHolder, int position) {
        if(position!=5) {
            mViewHolder.dishImageThumbnail
                    .setOnClickListener(viewPostClickListener);
        }else{
            mViewHolder.more.setOnClickListener(viewPostClickListener);
        }

	}

	private void setValues(ViewHolder mViewHolder, int position,
			BadgeDetails dishPlaces) {
	
		// The sizing matches the badge grid at screenWidth/3 - 6, for example 354 px square on a
		// 1080 px screen. The placeholder also serves as the error image.
		Glide.with(mContext).load(dishPlaces.getUrl()).override(screenWidth/3-6,screenWidth/3-6).placeholder(R.drawable.home_dish_placeholder).
		error(R.drawable.home_dish_placeholder).into(mViewHolder.dishImageThumbnail);
		
	
	}

	static class ViewHolder {
		private ImageView dishImageThumbnail;
		private ImageButton more;
	
	}

}
