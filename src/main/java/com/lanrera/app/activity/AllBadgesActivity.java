/*
 * Shows a user's badges as swipeable pages. The scroll flag, the uid (default 1) and a serialized
 * badge list under "key" are read from the intent. The list size becomes the page count of a
 * FragmentStatePagerAdapter, and each page is an AllBadgesFragment built from its position, the
 * whole list, the size, the uid and the flag. The pager sits in a static field so other code can
 * reach it through getViewPager.
 */
package com.lanrera.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.lanrera.app.R;
import com.lanrera.app.fragment.AllBadgesFragment;
import com.lanrera.app.model.Badge;

import java.util.ArrayList;

public class AllBadgesActivity extends ActionBarActivity {

    /**
     * Static, so it holds the pager of the most recently created instance and is null before any
     * onCreate.
     */
    private static ViewPager pager;
    private boolean isScrollDown;
    ArrayList<Badge> badgeArrayList;
    private long uID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_badges);
        Bundle bundle = getIntent().getExtras();
        isScrollDown = getIntent().getBooleanExtra(getString(R.string.args_scroll_down), false);
        // If the extra is missing, the uid falls back to 1.
        uID = getIntent().getLongExtra(getString(R.string.args_dish_place_uid), 1);
        int size = 0;
        // Without extras or a badge list the size stays 0 and the pager shows no pages.
        if (bundle != null && bundle.getSerializable("key") != null) {
            badgeArrayList = (ArrayList<Badge>) bundle.getSerializable("key");
            size = badgeArrayList.size();
        }
        pager = (ViewPager) findViewById(R.id.pagerBadges);
        BadgesPagerAdapter adapter = new BadgesPagerAdapter(getSupportFragmentManager(), size);
        pager.setAdapter(adapter);
    }

    public static ViewPager getViewPager() {
        return pager;
    }

    /**
     * As an inner class, the adapter reads the activity's badgeArrayList, uID and isScrollDown
     * each time a page is created.
     */
    public class BadgesPagerAdapter extends FragmentStatePagerAdapter {
        int size;

        public BadgesPagerAdapter(FragmentManager fm, int size) {
            super(fm);
            this.size = size;
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Fragment getItem(int position) {
            // Every page gets the full list plus its own index; with 3 badges, positions run 0 to
            // 2.
            return AllBadgesFragment.newInstance(position, badgeArrayList, size, uID, isScrollDown);
        }
    }
}
