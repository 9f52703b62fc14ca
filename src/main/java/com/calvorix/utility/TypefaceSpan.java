/*
 * A span that draws the text it covers in a given Typeface, with the R.color.ab_text color and
 * subpixel text positioning.
 */
package com.calvorix.utility;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.calvorix.R;

public class TypefaceSpan extends MetricAffectingSpan {
	
    private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);
    Context context;

    private Typeface mTypeface;

    public TypefaceSpan(Context context, Typeface typeface) {
    	this.context = context;
        mTypeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        // The same typeface, color and flag are applied both when measuring and when drawing, so
        // text widths computed during layout match what is drawn.
        tp.setTypeface(mTypeface);

        tp.setColor(context.getResources().getColor(R.color.ab_text));
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);

        tp.setColor(context.getResources().getColor(R.color.ab_text));
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
