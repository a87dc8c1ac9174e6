/*
 * Lists collection names from a CollectionModel list. The superclass is typed to String and is
 * given no items, so the count and the lookup come from the list field instead. getView reuses the
 * row and its ViewHolder when one is offered, attaches the shared click listener to the row's
 * clickable layout, sets that layout's id to the position and writes the collection name.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrera.app.R;
import com.lanrera.app.model.CollectionModel;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;

public class CollectionsAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private int resourceId;
	private ArrayList<CollectionModel> collectionList;
	private LayoutInflater inflater;
	private View.OnClickListener onClickListener;

	public CollectionsAdapter(Context context, int iViewResourceId,
			ArrayList<CollectionModel> objects, View.OnClickListener onClickListener) {
		super(context, iViewResourceId);
		this.resourceId = iViewResourceId;
		this.collectionList = objects;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.onClickListener = onClickListener;

	}

	@Override
	public int getCount() {
		return collectionList.size();
	}

	/**
	 * This does not override getItem, since its case and return type differ. ArrayAdapter's own
	 * getItem still reads its empty internal storage, so collections are reached through this
	 * method, which returns null only for an empty list.
	 */
	public CollectionModel getitem(int position) {
		return collectionList.size() != 0 ? collectionList.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		View mView = null;
		mView = convertView;

		if (mView == null) {
			mView = inflater.inflate(resourceId, parent, false);
			mViewHolder = new ViewHolder();
			initViews(mViewHolder, mView);
		} else {
			// A recycled row already carries the holder stored by initViews.
			mViewHolder = (ViewHolder) mView.getTag();
		}
		mViewHolder.collectionItem.setOnClickListener(onClickListener);
		// The clickable layout's id is replaced by the row position, and that id is what the
		// shared listener gets. initViews looks the layout up by its resource id before any
		// replacement and runs only for new rows, so the lookup still works.
		mViewHolder.collectionItem.setId(position);
		setValues(mViewHolder, position, getitem(position));
		return mView;
	}

	private void setValues(ViewHolder mViewHolder, int position,
			CollectionModel collection) {
		mViewHolder.name.setText(collection.getName());

	}

	private void initViews(ViewHolder mViewHolder, View mView) {

		mViewHolder.name = (CustomTextView) mView
				.findViewById(R.id.collectionName);
	 	mViewHolder.numberDishes = (CustomTextView) mView.findViewById(R.id.numberDishes);
		mViewHolder.collectionImage = (ImageView) mView.findViewById(R.id.collectionImage);
		mViewHolder.collectionItem = (RelativeLayout)mView.findViewById(R.id.collectionsClickItem);
		mView.setTag(mViewHolder);

	}

	static class ViewHolder {
		private CustomTextView name;
		private CustomTextView numberDishes;
		private ImageView collectionImage;
		private RelativeLayout collectionItem;

	}

}
