// Stand-in for ViewPagerIndicator (com.viewpagerindicator, the fork the app was written against): PageIndicator.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator bound to a ViewPager. It takes the pager's page change listener, so callers set
 * their own through {@link #setOnPageChangeListener}.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /** Rebuilds the indicator after the pager's adapter changed. */
    void notifyDataSetChanged();
}
