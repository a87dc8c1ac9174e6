package com.lanrera.app.utils;

import android.widget.AbsListView;

/**
 * Links the lists of a tab pager with the sticky header above them: each list reports its scroll
 * with the tab's position, and is told how far to scroll when its tab is shown.
 */
public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int pagePosition);
}
