/*
 * Keeps the drawable's aspect ratio at the offered width, shrinking both sides when the height
 * would pass a cap read once from CalvorixApp.sImageMaxHeight at construction.
 */
package com.calvorix.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvorix.CalvorixApp;

/*
 * Image view that sizes itself from its drawable's aspect ratio,
 * with the height capped at CalvorixApp.sImageMaxHeight.
 */
public class ImageViewResponsive extends ImageView {

    /**
     * Zero means no cap; later changes to the static value are not picked up.
     */
    int mMaxHeight;

    public ImageViewResponsive(Context context) {
        super(context);
        setMaxHeight(context);
    }

    public ImageViewResponsive(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxHeight(context);
    }

    public ImageViewResponsive(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMaxHeight(context);
    }

    public void setMaxHeight(Context context) {
        mMaxHeight = CalvorixApp.sImageMaxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is used; the spec modes and the height spec are ignored.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Drawable d = getDrawable();
        if (d != null) {
            int height;
            int drawableHeight = d.getIntrinsicHeight();
            int drawableWidth = d.getIntrinsicWidth();

            // Height over width, so a 400 by 300 drawable gives 0.75.
            double aspectRatio = (double) (drawableHeight) / (double) (drawableWidth);

            height = (int) (width * aspectRatio);
            // Example with a cap of 500: width 1000 at ratio 0.75 gives height 750, capped to 500,
            // and width becomes 500 / 0.75 = 666.
            if (mMaxHeight != 0 && mMaxHeight < height) {
                height = Math.min(mMaxHeight, height);
                width = (int) ((double) height / aspectRatio);
            }
            height = height + 1;

            setMeasuredDimension(width, height);
        }
        else {
            // Without a drawable the view takes a fixed 10 by 10.
            setMeasuredDimension(10, 10);
        }
    }
}
