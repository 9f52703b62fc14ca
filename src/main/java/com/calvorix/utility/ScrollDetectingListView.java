package com.calvorix.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that reports whether the user scrolls up or down. It works from onScrollChanged, which
 * the list calls on every scroll step, so the list's own OnScrollListener stays free for others.
 */
public class ScrollDetectingListView extends ListView {

    public interface OnListViewScrollListener {
        void onListViewScrollUp(int scrollPosition, int distanceScrolledPx);

        void onListViewScrollDown(int scrollPosition, int distanceScrolledPx);
    }

    private OnListViewScrollListener mListener;
    /**
     * State from the previous call; all start at 0, so the first call measures from position 0 and
     * top 0.
     */
    private int mLastPosition;
    private int mLastTop;
    private int mLastHeight;

    public ScrollDetectingListView(Context context) {
        super(context);
    }

    public ScrollDetectingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDetectingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnListViewScrollListener(OnListViewScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View first = getChildAt(0);
        // With no listener or no rows nothing is recorded, so the last state stays.
        if (mListener == null || first == null) {
            return;
        }
        int position = getFirstVisiblePosition();
        int top = first.getTop();

        // Distance the content moved up since the last call. Rows that went past the top in between
        // are counted at the height of the row that was first before (going down) or is first now
        // (going up).
        int distance;
        if (position >= mLastPosition) {
            // Last position 2, top -30, height 100; now position 3, top -10: -30 + 10 + 1 * 100 =
            // 80, a scroll down.
            distance = mLastTop - top + (position - mLastPosition) * mLastHeight;
        } else {
            // Last position 3, top -10; now position 2, top -70, first height 100: -10 + 70 - 100
            // = -40, reported as a scroll up by 40.
            distance = mLastTop - top - (mLastPosition - position) * first.getHeight();
        }
        mLastPosition = position;
        mLastTop = top;
        mLastHeight = first.getHeight();

        // Positive means the content moved up, i.e. further down the list. A distance of 0 calls
        // neither method.
        if (distance > 0) {
            mListener.onListViewScrollDown(position, distance);
        } else if (distance < 0) {
            mListener.onListViewScrollUp(position, -distance);
        }
    }
}
