package com.calvorix.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies one font from the assets to views.
 */
public class FontUtils {

    /**
     * Path inside the app's assets folder.
     */
    private static final String FONT = "fonts/DINCompPro-CondBold.ttf";

    /**
     * Loaded once from the assets and shared by every view.
     */
    private static Typeface sTypeface;

    /**
     * Sets the custom font on the view, or on every TextView inside it when it is a ViewGroup. The
     * style already on each TextView (bold, italic) is kept. A null view is ignored.
     */
    public static void setCustomFont(Context context, View view) {
        // Recurses through nested groups to any depth.
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setCustomFont(context, vg.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView tv = (TextView) view;
            Typeface old = tv.getTypeface();
            tv.setTypeface(getTypeface(context), old != null ? old.getStyle() : Typeface.NORMAL);
        }
    }

    private static Typeface getTypeface(Context context) {
        // Only the first context's assets are read; every later caller shares that Typeface.
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(context.getAssets(), FONT);
        }
        return sTypeface;
    }
}
