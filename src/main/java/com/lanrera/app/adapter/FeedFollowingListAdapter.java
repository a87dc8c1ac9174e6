/*
 * Builds the rows of an activity feed, where each row shows an image, a title, a type icon and a
 * description in which the restaurant name and the followed user's name become colored tappable
 * links. The constructor keeps the caller's list, two shared ClickableSpan instances and one click
 * listener, and sets up two image fetchers that share one cache parameter set: one sized for user
 * images and one at 60 by 60 for dishes. getCount and getItem read the caller's list directly.
 * getView reuses row views through a view holder, rebuilds the spans on each bind and tags the
 * clickable views with the row position so the shared handlers can tell rows apart.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.app.R;
import com.lanrera.app.model.FeedList;
import com.lanrera.app.utils.lazyloader.ImageCache;
import com.lanrera.app.utils.lazyloader.ImageFetcher;
import com.lanrera.app.utils.lazyloader.ImageWorker;
import com.lanrera.app.widget.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FeedFollowingListAdapter extends ArrayAdapter<FeedList> {
    private final String TAG = FeedFollowingListAdapter.class.getSimpleName();

    private Context context;
    private final LayoutInflater mInflater;
    private List<FeedList> feedFollowList;
    private ClickableSpan myClickableSpan;
    private ClickableSpan followerClick;
    private ImageWorker mUserImageFetcher;
    private ImageWorker mDishImageFetcher;
    private View.OnClickListener clickListener;

    public FeedFollowingListAdapter(Context context, View.OnClickListener clickListener, List<FeedList> feedFollowingList,
                                    ClickableSpan myClickableSpan, ClickableSpan followerClick) {
        // No list is handed to the superclass, so ArrayAdapter's own storage stays empty and the
        // overridden getCount and getItem are what the list sees. getView inflates its own row
        // layout, so this layout is not used for the rows.
        super(context, android.R.layout.simple_list_item_2);
        this.context = context;
        this.myClickableSpan = myClickableSpan;
        this.followerClick = followerClick;
        this.feedFollowList = feedFollowingList;
        this.clickListener = clickListener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One parameter object serves both fetchers below, with the memory cache share set to 0.1.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context);
        cacheParams.setMemCacheSizePercent(0.1f);
        // The cast applies to getDimension before the multiply, so a radius of 20.6px truncates to
        // 20 and gives a 40px thumbnail.
        int imageThumbSize = (int) context.getResources().getDimension(R.dimen.user_image_radius) * 2;
        mUserImageFetcher = new ImageFetcher(context, imageThumbSize);
        mUserImageFetcher.setLoadingImage(R.drawable.profile_placeholder);
        // The context must be a FragmentActivity, or this cast throws ClassCastException while the
        // adapter is being built.
        mUserImageFetcher.addImageCache(((FragmentActivity) context).getSupportFragmentManager(), cacheParams);

        mDishImageFetcher = new ImageFetcher(context, 60, 60);
        mDishImageFetcher.setLoadingImage(R.drawable.anime_logo);
        mDishImageFetcher.addImageCache(((FragmentActivity) context).getSupportFragmentManager(), cacheParams);
    }

    @Override
    public int getCount() {
        return feedFollowList.size();
    }

    @Override
    public FeedList getItem(int position) {
        // Returns null only for an empty list; on a non-empty list, an out-of-range position still
        // throws from List.get.
        return feedFollowList.size() != 0 ? feedFollowList.get(position) : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FeedList feedListPostion = getItem(position);

        FeedFollowingViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_list_item, parent, false);
            viewHolder = new FeedFollowingViewHolder();
            viewHolder.description = (CustomTextView) convertView.findViewById(R.id.activityText);
            viewHolder.name = (CustomTextView) convertView.findViewById(R.id.activityUserName);
            viewHolder.userImage = (CircleImageView) convertView.findViewById(R.id.activityUserImage);
            viewHolder.descriptionIcon = (ImageView) convertView.findViewById(R.id.activityIcon);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (FeedFollowingViewHolder) convertView.getTag();
        }
        // LinkMovementMethod is what lets the ClickableSpans set below receive taps. It is set on
        // every bind because the row may be recycled.
        viewHolder.description.setMovementMethod(LinkMovementMethod.getInstance());
        // Both spans are single instances shared by all rows, and onClick receives this TextView,
        // so its position tag is the per-row value the handlers can read.
        viewHolder.description.setTag(Integer.valueOf(position));

        if (feedListPostion != null) {
            String descriptionString = feedListPostion.getDescription();
            SpannableStringBuilder mySpannable = new SpannableStringBuilder(descriptionString);

            // This shows the plain description first. The spanned builder replaces it once both
            // links are in place.
            viewHolder.description.setText(descriptionString, TextView.BufferType.SPANNABLE);

            //set icon based on type
            if (feedListPostion.getType().equalsIgnoreCase("LOVE_DISH")) {
                // Types are matched without regard to case. A type that matches none of these
                // branches leaves the ImageView unchanged, so a recycled row keeps the icon of the
                // item it showed before.
                viewHolder.descriptionIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_loved_icon));

            } else if (feedListPostion.getType().equalsIgnoreCase("FOLLOW_USER")) {
                viewHolder.descriptionIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_followed_icon));

            } else if (feedListPostion.getType().equalsIgnoreCase("COMMENT_DISH")) {
                viewHolder.descriptionIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_commented_icon));

            } else if (feedListPostion.getType().equalsIgnoreCase("COMMENT_DISH")) {
                viewHolder.descriptionIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_commented_icon));

            } else if (feedListPostion.getType().equalsIgnoreCase("RECOMMEND_DISH")) {
                viewHolder.descriptionIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_flagged_icon));
            }

            // Every type except FOLLOW_USER links the first occurrence of the restaurant name. For
            // "Ann loved Pasta at Roma" and the name "Roma", start is 19 and end is 23. If the
            // name does not occur, indexOf gives -1 and setSpan throws.
            if (!feedListPostion.getType().equalsIgnoreCase("FOLLOW_USER")) {
                String restaurantName = feedListPostion.getRestaurantName().getName();
                int start = descriptionString.indexOf(restaurantName);
                int end = start + restaurantName.length();
                // The inclusive and exclusive flags only matter for text inserted later at the
                // span edges, and the builder is not edited after this.
                mySpannable.setSpan(myClickableSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mySpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#F46557")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // This check is case-sensitive, unlike the ones above. RECOMMEND_DISH therefore gets
            // both the restaurant link and the user link.
            if (feedListPostion.getType().equals("FOLLOW_USER") || feedListPostion.getType().equals("RECOMMEND_DISH")) {
                String followingUser = feedListPostion.getFollowingUser().getUsername();

                // A null username skips the user link. A username missing from the description
                // gives start -1, which makes setSpan throw.
                if (followingUser != null) {
                    int start = descriptionString.indexOf(followingUser);
                    int end = start + followingUser.length();
                    mySpannable.setSpan(followerClick, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    mySpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#F46557")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Set after the spans: TextView keeps a copy of the text it is given.
            viewHolder.description.setText(mySpannable);

            viewHolder.name.setText(feedListPostion.getTitle());
            // isImageType picks the user-sized fetcher, and other items use the 60 by 60 dish
            // fetcher. A null URL is still passed to loadImage, so the recycled image view is
            // handed to a fetcher on every bind.
            if (feedListPostion.isImageType()) {
                if (feedListPostion.getImageURL() != null) {
                    mUserImageFetcher.loadImage(feedListPostion.getImageURL(), viewHolder.userImage, 1);
                } else {
                    mUserImageFetcher.loadImage(null, viewHolder.userImage, 1);
                }
            } else {
                if (feedListPostion.getImageURL() != null) {
                    mDishImageFetcher.loadImage(feedListPostion.getImageURL(), viewHolder.userImage, 2);
                } else {
                    mDishImageFetcher.loadImage(null, viewHolder.userImage, 2);
                }
            }
        }
        // The tags and listeners are set outside the null check. This way even a row with no item
        // carries its current position for the shared clickListener.
        viewHolder.description.setTag(Integer.valueOf(position));

        viewHolder.name.setTag(Integer.valueOf(position));
        viewHolder.name.setOnClickListener(clickListener);

        viewHolder.userImage.setTag(Integer.valueOf(position));
        viewHolder.userImage.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Caches the four row views on the row's tag so a recycled row skips findViewById.
     */
    static class FeedFollowingViewHolder {
        private CustomTextView description;
        private CustomTextView name;
        private ImageView descriptionIcon;
        private CircleImageView userImage;
        int position;
    }
}
