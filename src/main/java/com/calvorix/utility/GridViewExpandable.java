package com.calvorix.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that, once expanded, measures at the full height of its rows so it can sit inside a
 * list or a scroll view without scrolling itself.
 */
public class GridViewExpandable extends GridView {
    /**
     * setExpanded alone does not start a new layout.
     */
    boolean mExpanded = false;

    public GridViewExpandable(Context context) {
        super(context);
    }

    public GridViewExpandable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewExpandable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        // Takes effect on the next measure; call requestLayout or use the overload that takes a
        // parent.
        mExpanded = expanded;
    }

    /**
     * Also lays out the parent again, so it makes room for the new height.
     */
    public void setExpanded(boolean expanded, View parent) {
        setExpanded(expanded);
        parent.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // The largest size a MeasureSpec can carry, so every row fits.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            // AT_MOST lets the grid report the height of all its rows, up to 536870911 (MAX_VALUE
            // >> 2).
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            // Not expanded: measured and scrolled like a plain GridView.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
