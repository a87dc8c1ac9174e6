/*
 * Feeds a ViewPager one text page per string of R.array.splash_pages, which the constructor reads
 * once. instantiateItem inflates splash_page, sets its text and adds it to the container. The
 * inflated view itself is the key object, so isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.app.R;
import com.lanrera.app.widget.CustomTextView;

/**
 * The intro pages of the splash screen, one per entry of R.array.splash_pages.
 */
public class SplashScreensAdapter extends PagerAdapter {

    private final Context context;
    private final String[] pages;

    public SplashScreensAdapter(Context context) {
        this.context = context;
        this.pages = context.getResources().getStringArray(R.array.splash_pages);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false, so the page is added once, by the explicit addView below.
        View page = LayoutInflater.from(context).inflate(R.layout.splash_page, container, false);
        ((CustomTextView) page.findViewById(R.id.splashPageText)).setText(pages[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
