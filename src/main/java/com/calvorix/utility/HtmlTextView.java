/*
 * A TextView that re-reads its text as HTML once in each constructor, so markup given in layout
 * XML is shown formatted.
 */
package com.calvorix.utility;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

   public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      formatHtml();
   }

   public HtmlTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      formatHtml();
   }

   public HtmlTextView(Context context) {
      super(context);
      formatHtml();
   }

   /**
    * Text set later with setText is shown as given unless this is called again.
    */
   public void formatHtml() {
        setText(Html.fromHtml((String) getText()));
   }
}
