/*
 * An ImageView that darkens itself with a multiply colour filter while a touch is down and removes
 * the filter when the touch ends or is cancelled; the event is then handled by ImageView as usual.
 */
package com.calvorix.utility;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewFocusable extends ImageView {
    public ImageViewFocusable(Context context) {
		super(context);
    }

    public ImageViewFocusable(Context context, AttributeSet attrs) {
		super(context, attrs);
    }

    public ImageViewFocusable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
    }

    @Override 
    public boolean onTouchEvent(MotionEvent event) { 
        final int action = event.getAction();
        // A disabled view gets no tint when pressed.
        if (action == MotionEvent.ACTION_DOWN && isEnabled()) {
            setColorFilter(0x99CCCCCC, PorterDuff.Mode.MULTIPLY);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) { 
            // This also clears any colour filter set elsewhere.
            setColorFilter(null);
        }
        return super.onTouchEvent(event); 
    } 
}
