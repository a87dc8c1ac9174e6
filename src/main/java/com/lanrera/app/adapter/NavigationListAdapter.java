/*
 * Builds the rows of a navigation drawer list, one per title, each with an icon, a background from
 * the colors array resource and a slide-in animation. getView inflates a fresh row on every call
 * and takes no recycled view, so each call starts that row's animation again. The titles, imageId
 * and the colors array are all indexed by the same position, so titles may hold no more than six
 * entries and no more than the colors array holds.
 */
package com.lanrera.app.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.app.R;
import com.lanrera.app.widget.CustomTextView;

public class NavigationListAdapter extends BaseAdapter
{
    /**
     * Icons in row order; a row's position picks its icon.
     */
    Integer[] imageId = {
            R.drawable.home_icon,
            R.drawable.notif_icon,
            R.drawable.invite_icon,
            R.drawable.rewards_icon,
            R.drawable.messages,
            R.drawable.settings_icon
    };
    LayoutInflater mInflater;
    private Context context;
    private String[] titles;
    /**
     * These fields are overwritten on every getView call, so they hold only the views of the last
     * row built.
     */
    CustomTextView title;
    ImageView icon;
    float cellHeight;
    float top;

    TypedArray colors;

    public NavigationListAdapter(Context context, String[] titles, float cellHeight, float top)
    {
        this.context = context;
        this.titles = titles;
        this.cellHeight = cellHeight;
        this.top = top;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        colors = context.getResources().obtainTypedArray(R.array.colors);
    }

    @Override
    public int getCount()
    {
        return titles.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null only when titles is empty.
        return titles.length != 0 ? titles[position] : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = mInflater.inflate(R.layout.drawer_list_item, parent, false);

        title = (CustomTextView) vi.findViewById(R.id.title);
        // cellHeight is the row's minimum height and also sets the start offset and length of the
        // slide animation.
        title.setMinHeight((int) cellHeight);
        icon = (ImageView) vi.findViewById(R.id.iconImage);

        title.setText(titles[position].toUpperCase());
        title.setSpacing(2f, titles[position].toUpperCase());
        icon.setImageResource(imageId[position]);

        FrameLayout holder = (FrameLayout) vi.findViewById(R.id.holder);
        holder.setBackgroundDrawable(colors.getDrawable(position));

        // Slide each row down into place, later rows taking longer
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder, "translationY", -cellHeight*position, 0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // For example, with cellHeight 100, row 3 starts 300 pixels up and slides for 150 ms,
        // while row 0 has zero duration and shows in place at once.
        animator.setDuration((long) (cellHeight/2 * position)).start();
        return vi;
    }

}
