package com.calvorix.utility;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales the image to cover the view like centerCrop, but keeps its top edge and crops the bottom.
 */
public class ImageViewTopCrop extends ImageView {
    public ImageViewTopCrop(Context context) {
        super(context);
        // MATRIX, so the matrix built in setFrame is used as it is. Every constructor sets it.
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTopCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTopCrop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Drawable d = getDrawable();
        // Drawables without a size (colors) are stretched over the view by ImageView itself.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // Cover scale: for a 100x300 view and a 100x100 image, scale is max(1, 3) = 3, giving
            // 300x300 shifted by (100 - 300) / 2 = -100 on x.
            float scale = Math.max((float) (r - l) / d.getIntrinsicWidth(), (float) (b - t) / d.getIntrinsicHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Centred horizontally, top aligned.
            matrix.postTranslate(((r - l) - d.getIntrinsicWidth() * scale) / 2f, 0);
            setImageMatrix(matrix);
        }
        // The matrix is set before super.setFrame, which lays the view out with it.
        return super.setFrame(l, t, r, b);
    }
}
