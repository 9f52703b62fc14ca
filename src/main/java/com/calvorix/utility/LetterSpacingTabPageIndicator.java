/*
 * Gives a TabPageIndicator letter-spaced tabs: getTabView returns a LetterSpacingTextView tab, and
 * setBold applies the app font before picking bold or normal. Each tab stores the index the
 * indicator gives it and measures again when it grows wider than the indicator's maximum tab
 * width.
 */
package com.calvorix.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvorix.R;
import com.viewpagerindicator.TabPageIndicator;

public class LetterSpacingTabPageIndicator extends TabPageIndicator {
    public LetterSpacingTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBold(TextView tv, boolean bold) {
        // Order matters: the typeface is reset, FontUtils then sets the custom font, and only
        // after that is the bold or normal style applied to the resulting typeface.
        tv.setTypeface(null);
        FontUtils.setCustomFont(getContext(), tv);
        tv.setTypeface(tv.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    protected TabPageIndicator.TabView getTabView() {
        return new LetterSpacingTabView(getContext());
    }

    private class LetterSpacingTabView extends LetterSpacingTextView implements TabView {
        private int mIndex;

        public LetterSpacingTabView(Context context) {
            // Default styling comes from the theme's R.attr.vpiTabPageIndicatorStyle.
            super(context, null, R.attr.vpiTabPageIndicatorStyle);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Re-measure if we went beyond our maximum size.
            int maxTabWidth = getMaxTabWidth();
            // A max width of zero or less means no limit; otherwise a 300 px tab under a 200 px
            // limit is measured again at exactly 200.
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        }

        @Override
        public int getIndex() {
            return mIndex;
        }

        @Override
        public void setIndex(int i) {
            mIndex = i;
        }
    }
}
