/*
 * Reads the default display and the resource density through a Context and returns sizes in
 * pixels. Each size method clamps its result to sMaxSize, so no width, height or image size it
 * returns is larger than that cap.
 */
package com.calvorix.utility;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Utilities to translate sizes between pixels and device independent pixels.
 */
public final class DisplayUtility {

    /**
     * Mutable shared cap in pixels; changing it affects every later call in this class.
     */
    public static int sMaxSize = 1024;

    private DisplayUtility() {
    }

    public static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    public static int getMaxWidth(Context context) {
        return Math.min(sMaxSize, getDisplay(context).getWidth());
    }

    public static int getMaxHeight(Context context) {
        return Math.min(sMaxSize, getDisplay(context).getHeight());
    }

    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel, so 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        int pixels = (int) (dp * scale + 0.5);
        return Math.min(sMaxSize, pixels);

    }

    public static int dimenInPx(Context context, int resId) {
        Resources resources = context.getResources();
        // getDimension already gives pixels for dp dimens, so the result is not scaled again.
        int pixels = (int) resources.getDimension(resId);
        return Math.min(sMaxSize, pixels);
    }

    /**
     * Splits the screen width among numColumns after taking off about 10 dp of spacing per gap,
     * counting one gap more than there are columns.
     */
    public static int estimateItemImageSize(Context context, int numColumns) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int spacingApproximation = (numColumns + 1) * 10;

        // Example: width 1080, 3 columns, density 3 gives 40 dp or 120 px of spacing, leaving 960,
        // so each image is 320 px, under the default cap.
        int boundingWidth = displayWidth - (int) ((spacingApproximation
                * context.getResources().getDisplayMetrics().density) + 0.5);
        int imageWidth = (int) ((float) boundingWidth / numColumns);
        return Math.min(sMaxSize, imageWidth);
    }
}
