// Stand-in for ViewPagerIndicator (com.viewpagerindicator, the fork the app was written against):
// TabPageIndicator, with TabView as an interface, the getTabView() and setBold() hooks and getMaxTabWidth().
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvorix.R;

/**
 * A row of tabs, one per page titled by the adapter's getPageTitle. Clicking a tab selects its page
 * and the current tab is selected and bold. The tabs scroll horizontally when they do not fit.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /** A tab view; it must be a TextView. */
    public interface TabView {
        int getIndex();

        void setIndex(int index);
    }

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mMaxTabWidth;
    private int mSelectedTabIndex;
    private Runnable mTabSelector;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        public void onClick(View view) {
            mViewPager.setCurrentItem(((TabView) view).getIndex());
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an exact width the tabs share it; otherwise they keep their own widths and scroll.
        setFillViewport(widthMode == MeasureSpec.EXACTLY);

        // More than two tabs get at most 40% of the width each, two tabs half of it.
        final int childCount = mTabLayout.getChildCount();
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            mMaxTabWidth = childCount > 2 ? (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f)
                    : MeasureSpec.getSize(widthMeasureSpec) / 2;
        } else {
            mMaxTabWidth = -1;
        }
        // Unlike the library, a change of an exact width does not scroll the selected tab back to
        // the centre.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The widest a tab may be; 0 or less means no limit. */
    public int getMaxTabWidth() {
        return mMaxTabWidth;
    }

    /** Creates the view of one tab. */
    protected TabView getTabView() {
        return new DefaultTabView(getContext());
    }

    public void setBold(TextView tv, boolean bold) {
        tv.setTypeface(Typeface.create(tv.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    private void animateToTab(int position) {
        final View tabView = mTabLayout.getChildAt(position);
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {
            public void run() {
                smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
                mTabSelector = null;
            }
        };
        // A pending scroll stays posted when the view leaves the window; the library removes it
        // then and posts it again on return.
        post(mTabSelector);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TabView tabView = getTabView();
            tabView.setIndex(i);
            TextView tv = (TextView) tabView;
            tv.setFocusable(true);
            tv.setOnClickListener(mTabClickListener);
            tv.setText(title == null ? "" : title);
            mTabLayout.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);

        final int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final TextView child = (TextView) mTabLayout.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            setBold(child, isSelected);
            if (isSelected) {
                animateToTab(item);
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private class DefaultTabView extends TextView implements TabView {
        private int mIndex;

        public DefaultTabView(Context context) {
            super(context, null, R.attr.vpiTabPageIndicatorStyle);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // A tab wider than the limit is measured again at exactly that width.
            if (mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        @Override
        public int getIndex() {
            return mIndex;
        }

        @Override
        public void setIndex(int index) {
            mIndex = index;
        }
    }
}
