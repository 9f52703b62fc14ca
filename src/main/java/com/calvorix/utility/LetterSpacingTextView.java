package com.calvorix.utility;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with wider spacing between its letters.
 */
public class LetterSpacingTextView extends TextView {

    /**
     * Extra space between letters, in ems.
     */
    private static final float LETTER_SPACING = 0.1f;

    public LetterSpacingTextView(Context context) {
        super(context);
        init();
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Letter spacing is a text attribute from API 21 on; older devices show the text as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs after super has read the attributes, so it replaces any XML letterSpacing. At
            // 20sp text this adds about 2sp between letters.
            setLetterSpacing(LETTER_SPACING);
        }
    }
}
