/*
 * Lists comments on a post, each with the author's avatar, name, text, an elapsed-time label and a
 * delete button, and leaves out the comments whose indexes are in hiddenList. getCount subtracts
 * the hidden entries, and getItem turns a visible position into an index in the full list. getView
 * puts the row's holder into the shared viewHolder field, which setViewData and setUserImage then
 * read, so those two only work inside the same getView call. Avatars load through an ImageFetcher
 * whose cache is attached to the hosting activity's fragment manager.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.lanrera.app.R;
import com.lanrera.app.dto.CommetUserDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.lazyloader.ImageCache;
import com.lanrera.app.utils.lazyloader.ImageFetcher;
import com.lanrera.app.utils.lazyloader.ImageWorker;
import com.lanrera.app.widget.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentListAdapter extends ArrayAdapter<CommetUserDTO> {

    private Context mContext;
    private int resourceId;
    private List<CommetUserDTO> commentUserList;
    private ImageWorker mUserImageFetcher;
    private LayoutInflater inflater;
    private View.OnClickListener onClickListener, deleteClickListener;
    private int screenWidth;
    boolean showCommentsFlag;
    private long userId;

    /**
     * Holds the holder of the row being bound and is overwritten on each getView call.
     */
    private ViewHolder viewHolder;
    /**
     * These are indexes into commentUserList, not visible positions.
     */
    ArrayList<Integer> hiddenList;


    public CommentListAdapter(Context context, int iViewResourceId,
                              List<CommetUserDTO> objects, View.OnClickListener onClickListener, View.OnClickListener deleteClickListener, ArrayList<Integer> hiddenList,long userId) {
        super(context, iViewResourceId);
        this.mContext = context;
        this.resourceId = iViewResourceId;
        this.commentUserList = objects;
        this.hiddenList = hiddenList;
        this.userId = userId;
        inflater = LayoutInflater.from(mContext);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                context);
        cacheParams.setMemCacheSizePercent(0.1f);
        this.onClickListener = onClickListener;
        this.deleteClickListener = deleteClickListener;
        // user image loader sized to the avatar diameter
        mUserImageFetcher = new ImageFetcher(
                context,
                (int) context.getResources().getDimension(R.dimen.user_image_radius) * 2,
                (int) context.getResources().getDimension(R.dimen.user_image_radius) * 2);
        mUserImageFetcher.setLoadingImage(R.drawable.profile_placeholder);
        // The context is cast to FragmentActivity, so building this adapter from any other kind of
        // context throws ClassCastException.
        mUserImageFetcher.addImageCache(
                ((FragmentActivity) context).getSupportFragmentManager(),
                cacheParams);

    }

    /**
     * Only the reference is replaced; nothing here redraws the list.
     */
    public void setHiddenList(ArrayList<Integer> hiddenList){
        this.hiddenList = hiddenList;
    }

    @Override
    public int getCount() {
        // Assumes each hidden index is distinct and lies inside commentUserList; for example, 6
        // comments with 2 hidden give 4 rows.
        return commentUserList.size()-hiddenList.size();
    }

    @Override
    public CommetUserDTO getItem(int position) {
        CommetUserDTO mCommetUserDTO = null;

        if(commentUserList.size() != 0){
            // skip over hidden comments to map the visible position to the list index
            for(Integer hiddenIndex : hiddenList){
                if(hiddenIndex <= position){
                    position++;
                }
            }
            mCommetUserDTO = commentUserList.get(position);
        }
        return mCommetUserDTO;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new holder is made even for a recycled row and is then replaced by the one stored in
        // its tag.
        viewHolder = new ViewHolder();
        View mView = convertView;

        if (mView == null) {
            mView = inflater.inflate(resourceId, parent, false);
            initializeListView(mView);
            mView.setTag(initializeListView(mView));
        } else {
            viewHolder = (ViewHolder) mView.getTag();
        }

        final CommetUserDTO commentUser = getItem(position);

        // The listeners are set on every bind, so recycled rows get them again.
        viewHolder.userImage.setOnClickListener(onClickListener);
        viewHolder.commentDelete.setOnClickListener(deleteClickListener);
        if (commentUser != null) {

            setViewData(commentUser);
        }
        // The tags hold the visible position, not the index in commentUserList; getItem converts
        // one to the other.
        setTag(viewHolder, position);

        return mView;
    }

    private void setTag(ViewHolder mViewHolder, int position) {
        mViewHolder.userImage.setTag(position);
        mViewHolder.commentDelete.setTag(position);

    }

    private ViewHolder initializeListView(View convertView) {
        viewHolder.userImage = (CircleImageView) convertView
                .findViewById(R.id.commentUserImage);
        viewHolder.userName = (CustomTextView) convertView
                .findViewById(R.id.commentUserName);
        viewHolder.commentDelete = (ImageButton) convertView
                .findViewById(R.id.commentDelete);
        viewHolder.commentTime = (CustomTextView) convertView
                .findViewById(R.id.commentTime);
        viewHolder.userComment = (CustomTextView) convertView
                .findViewById(R.id.commentUserNameText);
        return viewHolder;

    }

    private void setViewData(CommetUserDTO commentUser) {

        viewHolder.userName.setText(commentUser.getUser().getUsername());
        viewHolder.userComment.setText(commentUser.getComment());
        Date postDate = commentUser.getDateCreated();
        Date toDay = new Date();
        // The label is computed from the creation date and the current time, so it is worked out
        // again on every bind.
        String daysBefore = Utils.daysBetween(postDate, toDay);

        viewHolder.commentTime.setText(daysBefore);
        setUserImage(commentUser);
        // delete is only offered to the comment author or the post owner
        if (AppPreferences.prefContains("login_uid")) {
            // If login_uid is absent, the button's visibility is left as it was, so a recycled row
            // keeps the previous comment's setting. The stored value goes through Long.parseLong
            // and throws NumberFormatException if it is not numeric.
            if (commentUser.getUser().getUid().longValue() != Long.parseLong((AppPreferences
                    .getPreference("login_uid")))
                    && userId != Long.parseLong(AppPreferences
                    .getPreference("login_uid"))){
                viewHolder.commentDelete.setVisibility(View.GONE);
            }

            else
                viewHolder.commentDelete.setVisibility(View.VISIBLE);
        }
    }

    private void setUserImage(CommetUserDTO commentUser) {
        if (commentUser.getUser() != null)
            if (commentUser.getUser().getUserImages("s") != null) {
                // When the user or its "s" image is null, no load starts, and a recycled avatar
                // view keeps the image it last showed.
                mUserImageFetcher.loadImage(commentUser.getUser()
                        .getUserImages("s"), viewHolder.userImage, 1);
            }
    }

    static class ViewHolder {
        private CircleImageView userImage;
        private CustomTextView userName;
        private CustomTextView userComment;
        int position;
        private ImageButton commentDelete;
        private CustomTextView commentTime;

    }

}
