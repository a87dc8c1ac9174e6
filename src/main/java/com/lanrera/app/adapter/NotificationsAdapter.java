/*
 * Lists activity notifications, each row showing the message cut to 60 characters, an icon chosen
 * by activity type and the item's age. getView inflates a layout and builds its holder only for
 * new views. On every bind it attaches the shared click listener, tags the message text and the
 * clickable container with the position, and then fills in the values. The listener can read the
 * container's tag to find which Message was tapped.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrera.app.R;
import com.lanrera.app.model.Message;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;
import java.util.Date;

public class NotificationsAdapter extends ArrayAdapter<Message> {
    private Context mContext;
    private int resourceId;
    /**
     * Kept here rather than passed to super; getCount and getItem read it directly, so it must not
     * be null.
     */
    private ArrayList<Message> notificationList;
    private LayoutInflater inflater;
    private DisplayMetrics displayMetrics;
    private View.OnClickListener onClickListener;

    public NotificationsAdapter(Context context, int resource,
                                ArrayList<Message> objects, View.OnClickListener onClickListener) {
        super(context, resource);
        this.mContext = context;
        this.resourceId = resource;
        this.notificationList = objects;
        inflater = LayoutInflater.from(mContext);
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Message getItem(int position) {
        // Returns null only for an empty list, and setValues then leaves the row unchanged.
        return notificationList.size() != 0 ? notificationList.get(position) : null;
    }

    static class ViewHolder {
        private CustomTextView message;
        private CustomTextView timestampNotif;
        private ImageView notificationIcon;
        private RelativeLayout notificationClickItem;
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

        // The listener is attached again on every bind, so recycled rows also carry it.
        viewHolder.notificationClickItem.setOnClickListener(onClickListener);
        setTag(viewHolder, position);
        setValues(viewHolder, position, getItem(position));

        return convertView;
    }

    private void setValues(ViewHolder viewHolder, int position, Message dishPlaces) {

        if (dishPlaces != null) {

            String message;
            // For example, a 75-character message shows as its first 60 characters plus "...", 63
            // in all, while one of exactly 60 is shown whole.
            if (dishPlaces.getMessage().toString().length() > 60)
                message = dishPlaces.getMessage().substring(0, 60) + "...";
            else
                message = dishPlaces.getMessage();

            viewHolder.message.setText(message);

            // The type is lowercased before comparing, so values such as "Following" or "LOVE"
            // match, and any other type gets the post icon.
            if (dishPlaces.getActivity_type().toLowerCase().contentEquals("following")) {
                viewHolder.notificationIcon.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.activity_follow));
            } else if (dishPlaces.getActivity_type().toLowerCase().contentEquals("love")) {
                viewHolder.notificationIcon.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.activity_love));
            } else if (dishPlaces.getActivity_type().toLowerCase().contentEquals("comment")) {
                viewHolder.notificationIcon.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.activity_comment));
            } else {
                viewHolder.notificationIcon.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.activity_post));
            }

            // The age text is whatever Utils.daysBetween returns for the span from the creation
            // date to the current time.
            Date postDate = dishPlaces.getCreated_on();
            Date toDay = new Date();
            String daysBefore = Utils.daysBetween(postDate, toDay);

            viewHolder.timestampNotif.setText(daysBefore);


        }
    }

    private void setTag(ViewHolder viewHolder, int position) {
        // The tags are boxed Integer positions that the click handler can read back.
        viewHolder.message.setTag(position);
        viewHolder.notificationClickItem.setTag(position);
    }

    /**
     * Looks up the four row views once and stores the holder as the view's tag, so getView can
     * reuse it.
     */
    private void initViews(ViewHolder viewHolder, View convertView, int position) {


        viewHolder.message = (CustomTextView) convertView
                .findViewById(R.id.noticationText);

        viewHolder.timestampNotif = (CustomTextView) convertView
                .findViewById(R.id.timestampNotif);

        viewHolder.notificationIcon = (ImageView) convertView
                .findViewById(R.id.notification_icon);

        viewHolder.notificationClickItem = (RelativeLayout) convertView
                .findViewById(R.id.notificationClickItem);

        convertView.setTag(viewHolder);
    }
}
