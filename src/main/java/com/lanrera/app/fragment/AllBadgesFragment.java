/*
 * Shows one badge from a list as a single pager page: onCreateView reads the list, this page's
 * index, the page count, a user id and a scroll flag from the arguments that newInstance stored,
 * then fills the heading, reason and icon for that index. Tapping the thanks view moves the pager
 * held by AllBadgesActivity to the next page. On the last page it instead opens ViewPostActivity
 * with the id and flag and finishes the host activity.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrera.app.R;
import com.lanrera.app.activity.AllBadgesActivity;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.model.Badge;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;

public class AllBadgesFragment extends Fragment {

    private long uID;
    private boolean isScrollDown;
    private ArrayList<Badge> badgeArrayList;
    private int position;
    /**
     * Page count, read from the "size" argument rather than from the list, and compared with
     * position to detect the last page.
     */
    int length;

    /**
     * The key names written here must match the ones read back in onCreateView.
     */
    public static AllBadgesFragment newInstance(int position, ArrayList<Badge> badgeArrayList, int size, long uid, boolean isScroll) {
        AllBadgesFragment fragment = new AllBadgesFragment();
        Bundle args = new Bundle();
        args.putSerializable("badgeList", badgeArrayList);
        args.putInt("position", position);
        args.putInt("size", size);
        args.putBoolean("isScroll", isScroll);
        args.putLong("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    public AllBadgesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_all_badges, container, false);

        CustomTextView badgeName, badgeReason, thanks;
        ImageView badgeImage;

        // Arguments are read each time the view is built; the code below relies on them being
        // present, since badgeArrayList is only set here.
        if (getArguments() != null) {
            badgeArrayList = (ArrayList<Badge>) getArguments().getSerializable("badgeList");
            position = getArguments().getInt("position");
            length = getArguments().getInt("size");
            uID = getArguments().getLong("uid");
            isScrollDown = getArguments().getBoolean("isScroll");
        }
        badgeName = (CustomTextView) v.findViewById(R.id.badgeHeading);
        badgeReason = (CustomTextView) v.findViewById(R.id.badgeDetails);
        thanks = (CustomTextView) v.findViewById(R.id.thanks);
        badgeImage = (ImageView) v.findViewById(R.id.badgeIcon);
        badgeName.setText(badgeArrayList.get(position).getBadgeName());
        badgeReason.setText(badgeArrayList.get(position).getReason());


        thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: with size 4, position 3 is the last page and leaves the pager, while
                // positions 0 to 2 advance to position + 1.
                if (position == length - 1) {
                    Intent intent = new Intent(getActivity(), ViewPostActivity.class);
                    intent.putExtra(getString(R.string.args_dish_place_uid), uID);
                    intent.putExtra(getString(R.string.args_scroll_down), isScrollDown);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    // Finishing the host activity keeps Back from returning to the badge pager.
                    getActivity().finish();
                } else
                    AllBadgesActivity.getViewPager().setCurrentItem(position + 1);
            }
        });
        // Glide loads the icon URL in the background and sets it on badgeImage, tied to the host
        // activity's lifecycle.
        Glide.with(getActivity())
                .load(badgeArrayList.get(position).getUrl())
                .into(badgeImage);
        return v;
    }
}
