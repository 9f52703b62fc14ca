/*
 * Darkens a square image while it is pressed. A press on an enabled view sets a multiply color
 * filter, and lifting or cancelling clears it. Every event still goes on to ImageViewSquare's own
 * handling.
 */
package com.calvorix.utility;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A square image view that is tinted grey while pressed, as ImageViewFocusable.
 */
public class ImageViewSquareFocusable extends ImageViewSquare {
    public ImageViewSquareFocusable(Context context) {
        super(context);
    }

    public ImageViewSquareFocusable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewSquareFocusable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Only an enabled view is tinted, so pressing a disabled one leaves it unchanged.
        if (action == MotionEvent.ACTION_DOWN && isEnabled()) {
            setColorFilter(0x99CCCCCC, PorterDuff.Mode.MULTIPLY);
        }
        // The filter is also cleared on ACTION_CANCEL, so a press that a parent takes over, such
        // as a scroll, does not leave the image dark.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setColorFilter(null);
        }
        return super.onTouchEvent(event);
    }
}
