/*
 * Renders each explore-feed post (a dish at a place) as a list row, with dish and user photos,
 * like and comment counts, poster name, post age and distance. getItemViewType combines position
 * parity and the featured flag into four view types, and getView inflates one of two layouts from
 * that type. A new row has its views cached in a ViewHolder stored as the row's tag. Every bind,
 * new or recycled, then rewrites the position ids, the click listeners and the displayed values.
 * Dish photos load through Glide and user photos through an ImageFetcher with its own memory
 * cache, configured in the constructor.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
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
import com.lanrera.app.R;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.lazyloader.ImageCache;
import com.lanrera.app.utils.lazyloader.ImageFetcher;
import com.lanrera.app.widget.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

public class ExploreScreenDishListAdapter extends ArrayAdapter<DishPlaces> {

    private ArrayList<DishPlaces> exploreDishPlacesList;
    private DisplayMetrics displayMetrics;
    private Context mContext;
    private int resourceEven;
    private int resourceOdd;
    private int resourceEvenFeatured;
    private int resourceOddFeatured;
    private Location currentLocation;
    private View.OnClickListener viewPostClickListener;
    private View.OnClickListener userInfoClickListener;
    private LayoutInflater inflater;
    private int screenWidth;
    double lat, lng;
    private ArrayList<DishPlaces> filteredList;
    private ImageFetcher mUserImageFetcher;

    /**
     * The context must be a FragmentActivity, because it is cast to reach the fragment manager
     * that hosts the image cache; any other Context throws ClassCastException here. Both list
     * fields hold the caller's list object itself, not a copy.
     */
    public ExploreScreenDishListAdapter(Context context, int resourceOdd, int resourceEven, ArrayList<DishPlaces> objects, View.OnClickListener viewPostClickListener, View.OnClickListener userInfoClickListener, double lat, double lng) {
        super(context, resourceOdd, resourceEven);
        mContext = context;
        this.resourceEven = resourceEven;
        this.resourceOdd = resourceOdd;
        this.exploreDishPlacesList = objects;
        this.filteredList = objects;
        this.lat = lat;
        this.lng = lng;
        this.viewPostClickListener = viewPostClickListener;
        this.userInfoClickListener = userInfoClickListener;
        this.inflater = LayoutInflater.from(mContext);
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Read once at construction and used later to size the dish photo request.
        screenWidth = displayMetrics.widthPixels;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context);
        cacheParams.setMemCacheSizePercent(0.10f); // Set memory cache to 10% of app memory

        // The int cast applies to getDimension before the doubling, so a radius of 20.5 px gives a
        // target size of 20 * 2 = 40 px.
        mUserImageFetcher = new ImageFetcher(mContext,(int) mContext.getResources().getDimension(R.dimen.user_image_radius) * 2);
        mUserImageFetcher.setLoadingImage(R.drawable.home_dish_placeholder);
        mUserImageFetcher.addImageCache(((FragmentActivity) context).getSupportFragmentManager(), cacheParams);
    }

    @Override
    public int getCount() {
        // A null list counts as an empty adapter.
        return exploreDishPlacesList != null ? exploreDishPlacesList.size() : 0;
    }

    @Override
    public DishPlaces getItem(int position) {
        // On an empty list this returns null, and setValues then leaves the row untouched.
        // Otherwise the position must be in range.
        return exploreDishPlacesList.size() != 0 ? exploreDishPlacesList.get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the 0 to 3 range of getItemViewType, so the ListView only hands getView a
        // recycled view of the same type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give 0, or 1 when featured, and odd positions give 2, or 3 when featured.
        // For example, position 4 featured gives 1 and position 5 not featured gives 2.
        return (position % 2 == 0) ? (exploreDishPlacesList.get(position).isFeatured() ? 1 : 0) : (exploreDishPlacesList.get(position).isFeatured() ? 3 : 2);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Types 0 and 1, the even positions, inflate resourceOdd, and types 2 and 3 inflate
            // resourceEven. The featured flag changes the view type but not the layout chosen
            // here.
            int res = resourceOdd;
            switch (getItemViewType(position)) {
                case 0:
                    res = resourceOdd;
                    break;
                case 1:
                    res = resourceOdd;
                    break;
                case 2:
                    res = resourceEven;
                    break;
                case 3:
                    res = resourceEven;
                    break;
            }
            convertView = inflater.inflate(res, parent, false);
            viewHolder = new ViewHolder();
            // initViews stores the holder as the view's tag, which is what lets the recycled
            // branch cast getTag back to a ViewHolder.
            initViews(viewHolder, convertView, true);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled view still carries the previous row's ids and data, so all three steps run on
        // every bind. setTag must come after initViews, since it overwrites the layout ids that
        // findViewById relies on.
        setTag(viewHolder, position);
        setClickListener(viewHolder);
        setValues(viewHolder, position, getItem(position));
        return convertView;
    }

    private void initViews(ViewHolder viewHolder, View convertView, boolean even) {

        viewHolder.dishName = (CustomTextView)convertView .findViewById(R.id.dishName);
        viewHolder.restName = (CustomTextView)convertView .findViewById(R.id.restName);
        viewHolder.dishImageThumbnail = (ImageView) convertView .findViewById(R.id.dishImageThumnail);
        viewHolder.dishLoveText = (CustomTextView)convertView .findViewById(R.id.dishLoveText);
        viewHolder.commentsText = (CustomTextView)convertView .findViewById(R.id.commentsText);
        viewHolder.distanceText = (CustomTextView)convertView .findViewById(R.id.distanceText);
        viewHolder.dateCreatedExplore = (CustomTextView)convertView .findViewById(R.id.dateCreatedExplore);
        viewHolder.userNameExplore = (CustomTextView)convertView .findViewById(R.id.userNameExplore);
        viewHolder.exploreUserImage = (CircleImageView) convertView .findViewById(R.id.exploreUserImage);
        viewHolder.explorePageTextLayout = (RelativeLayout) convertView .findViewById(R.id.layout);
        viewHolder.userDetailsExplore = (RelativeLayout) convertView .findViewById(R.id.userDetailsExplore);
        convertView.setTag(viewHolder);
    }

    private void setTag(ViewHolder viewHolder, int position) {
        // The row position becomes the view id of each clickable view, so three views in one row
        // share the same id and change it each time the row is rebound.
        viewHolder.dishImageThumbnail.setId(position);
        viewHolder.explorePageTextLayout.setId(position);
        viewHolder.userDetailsExplore.setId(position);
    }

    private void setClickListener(ViewHolder viewHolder) {
        // A tap on the photo or on the text block goes to the same post listener, and only the
        // user block goes to the user listener.
        viewHolder.dishImageThumbnail.setOnClickListener(viewPostClickListener);
        viewHolder.explorePageTextLayout.setOnClickListener(viewPostClickListener);
        viewHolder.userDetailsExplore.setOnClickListener(userInfoClickListener);
    }

    static class ViewHolder {
        CustomTextView dishName;
        CustomTextView restName;
        ImageView dishImageThumbnail;
        CustomTextView dishLoveText;
        CustomTextView distanceText;
        CustomTextView commentsText;
        CircleImageView exploreUserImage;
        RelativeLayout explorePageTextLayout;
        RelativeLayout userDetailsExplore;
        CustomTextView userNameExplore;
        CustomTextView dateCreatedExplore;
    }

    private void setValues(ViewHolder viewHolder, final int position,DishPlaces dishPlaces) {
        if (dishPlaces != null) {

            String dishname=dishPlaces.getDish().getDishName();
            String restName = dishPlaces.getPlace().getName();
            viewHolder.dishName.setText(dishname);
            viewHolder.restName.setText("at " + restName);

            // The count is turned into text and matched whole. 0 gives "no likes", 1 gives "1
            // like" and 12 gives "12 likes".
            if (String.valueOf(dishPlaces.getDishLovesCount()).matches("0")) {
                viewHolder.dishLoveText.setText("no likes");
            } else if (String.valueOf(dishPlaces.getDishLovesCount()).matches("1")) {
                viewHolder.dishLoveText.setText("1 like");
            } else {
                viewHolder.dishLoveText.setText(dishPlaces.getDishLovesCount() + " likes");
            }

            // Uses the same wording rule as the likes: 0, 1 or, for example, 7 gives "no
            // comments", "1 comment" or "7 comments".
            if (String.valueOf(dishPlaces.getDishCommentsCount()).matches("0")) {
                viewHolder.commentsText.setText("no comments");
            } else if (String.valueOf(dishPlaces.getDishCommentsCount()).matches("1")) {
                viewHolder.commentsText.setText("1 comment");
            } else {
                viewHolder.commentsText.setText(dishPlaces.getDishCommentsCount() + " comments");
            }

            // getUser must not be null. A missing username falls back to a generic label rather
            // than showing "null posted".
            if(dishPlaces.getUser().getUsername()!=null){
                viewHolder.userNameExplore.setText(dishPlaces.getUser().getUsername() + " posted");}
            else{
                viewHolder.userNameExplore.setText("Lanrera user posted");
            }

            Date postDate = dishPlaces.getDateCreated();
            Date toDay=new Date();
            // The age is measured against the clock at bind time, so the text only changes when
            // the row is bound again.
            String time = Utils.daysBetween(postDate, toDay);

            viewHolder.dateCreatedExplore.setText(time);

            // The distance string comes ready-made from the place and is not computed from this
            // adapter's lat and lng.
            viewHolder.distanceText.setText(dishPlaces.getPlace().getDistance());

            String dishImageUrl = null;
            if (dishPlaces.getDishImage() != null) {
                // The URL stays null when the post has no dish image.
                dishImageUrl = dishPlaces.getDishImage().getDishURL("s");
            }

            // Both sides are requested at half the screen width, so a 1080 px wide screen asks for
            // a 540 x 540 image. With DiskCacheStrategy.ALL, both the source and the resized
            // result are kept on disk.
            Glide.with(mContext)
                    .load(dishImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(screenWidth / 2, screenWidth / 2)
                    .placeholder(R.drawable.search_result_placeholder)
                    .error(R.drawable.search_result_placeholder)
                    .into(viewHolder.dishImageThumbnail);

            String imageUrl = dishPlaces.getUser().getUserImages("s");

            // Without a user photo, the placeholder is set explicitly so a recycled row does not
            // keep the previous poster's picture.
            if(imageUrl!=null){
                setImage(viewHolder.exploreUserImage,imageUrl);
            }else{
                viewHolder.exploreUserImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_dish_placeholder));
            }
        }

    }

    public void setImage(ImageView imageView, String url) {
        // Passes the load to the shared fetcher, which applies the loading image and cache set up
        // in the constructor.
        mUserImageFetcher.loadImage(url, imageView, 1);
    }
}
