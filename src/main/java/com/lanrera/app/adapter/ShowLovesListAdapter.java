/*
 * Binds each DishLove to a row with a round avatar and a name, writing "You liked this dish" in
 * place of the name for the signed-in user's own entry. The constructor builds one ImageFetcher
 * for every avatar, with an image cache attached through the activity's fragment manager. getView
 * recycles rows through a ViewHolder kept in the tag, gives the row layout the shared click
 * listener and its position as tag, then setValues fills the name and setUserImage requests the
 * avatar.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.lanrera.app.R;
import com.lanrera.app.model.DishLove;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.lazyloader.ImageCache;
import com.lanrera.app.utils.lazyloader.ImageFetcher;
import com.lanrera.app.utils.lazyloader.ImageWorker;
import com.lanrera.app.widget.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Custom adapter class for showing the users who loved a dish
 */
public class ShowLovesListAdapter extends ArrayAdapter<DishLove> {
    /**
     * The caller's list is kept and read directly by getCount and getItem, so it must be non-null.
     */
    private ArrayList<DishLove> lovesList;
    private Context mContext;
    private LayoutInflater inflater;
    private int resourceId;
    private View.OnClickListener onClickListener;
    private DisplayMetrics displayMetrics;
    private ImageWorker mUserImageFetcher;

    public ShowLovesListAdapter(Context mContext, int resourceId, ArrayList<DishLove> arrayList, View.OnClickListener onClickListener) {
        super(mContext, resourceId);
        this.mContext = mContext;
        this.resourceId = resourceId;
        this.lovesList = arrayList;
        inflater = LayoutInflater.from(mContext);
        this.onClickListener = onClickListener;
        // The cache parameters, including the 0.1f memory share, must be set before addImageCache
        // receives them below.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext);
        cacheParams.setMemCacheSizePercent(0.1f);
        // Width and height are both twice user_image_radius, cast to int before doubling: a radius
        // of 20.5 px becomes 20, giving a 40x40 request.
        mUserImageFetcher = new ImageFetcher(mContext, (int) mContext.getResources().getDimension(
                R.dimen.user_image_radius) * 2, (int) mContext.getResources().getDimension(
                R.dimen.user_image_radius) * 2);
        mUserImageFetcher.setLoadingImage(R.drawable.profile_placeholder);
        // The context must be a FragmentActivity, otherwise this cast throws ClassCastException
        // when the adapter is built.
        mUserImageFetcher.addImageCache(((FragmentActivity) mContext).getSupportFragmentManager(), cacheParams);


    }

    @Override
    public int getCount() {
        return lovesList.size();
    }

    @Override
    public DishLove getItem(int position) {
        // An empty list yields null; other out-of-range positions still throw from ArrayList.get.
        return (lovesList.size() != 0) ? lovesList.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            initViews(viewHolder, convertView, position);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener and the position tag are set on every bind because a recycled row layout
        // moves between positions; the tag the listener reads is the current row index.
        viewHolder.lovesViewLayout.setOnClickListener(onClickListener);
        setTag(viewHolder, position);
        setValues(viewHolder, position, getItem(position));
        return convertView;
    }

    private void setValues(ViewHolder viewHolder, int position, DishLove dishPlaces) {
        if (dishPlaces != null) {
            // The stored login_uid must parse as a long, or Long.parseLong throws
            // NumberFormatException; with no stored uid, every row shows the user's name.
            if (AppPreferences.prefContains("login_uid")) {
                if (dishPlaces.getUser().getUid().longValue() == Long.parseLong(AppPreferences.getPreference("login_uid"))) {
                    viewHolder.userName.setText("You liked this dish");
                } else {
                    viewHolder.userName.setText(dishPlaces.getUser().getUsername());
                }
            } else {
                viewHolder.userName.setText(dishPlaces.getUser().getUsername());
            }
            setUserImage(dishPlaces, viewHolder);
        }
    }

    /**
     * Every row goes through the same fetcher, so all avatars share its size, loading image and
     * cache.
     */
    private void setUserImage(DishLove lovedUser, ViewHolder viewHolder) {

        // No image request is made when the user or their "s" image URL is missing; a recycled
        // row then shows the placeholder instead of the previous user's avatar.
        if (lovedUser.getUser() != null && lovedUser
                .getUser().getUserImages("s") != null) {
            mUserImageFetcher.loadImage(lovedUser
                    .getUser().getUserImages("s"), viewHolder.userImage, 1);
        } else {
            mUserImageFetcher.loadImage(null, viewHolder.userImage, 1);
        }
    }

    /**
     * Tags only the row layout, which is the view the click listener is attached to.
     */
    private void setTag(ViewHolder viewHolder, int position) {
        viewHolder.lovesViewLayout.setTag(position);
    }

    /**
     * Runs once per inflated row and saves the holder as its tag so later binds can skip the
     * lookups.
     */
    private void initViews(ViewHolder viewHolder, View convertView, int position) {
        viewHolder.userName = (CustomTextView) convertView.findViewById(R.id.lovesUserName);
        viewHolder.userImage = (CircleImageView) convertView.findViewById(R.id.lovesUserImage);
        viewHolder.lovesViewLayout = (RelativeLayout) convertView.findViewById(R.id.lovesViewLayout);
        convertView.setTag(viewHolder);
    }


    /**
     * Holds one row's name, avatar and clickable layout.
     */
    static class ViewHolder {
        private CustomTextView userName;
        private CircleImageView userImage;
        private RelativeLayout lovesViewLayout;
    }


}
