/*
 * Abstract base that extends ParentLocationFragment, implements ScrollTabHolder, and stores a
 * second ScrollTabHolder for subclasses through setScrollTabHolder.
 */
package com.lanrera.app.fragment;

import com.lanrera.app.utils.ScrollTabHolder;

public abstract class ScrollTabHolderFragment extends ParentLocationFragment implements ScrollTabHolder {
    protected ScrollTabHolder mScrollTabHolder;
    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }
}
