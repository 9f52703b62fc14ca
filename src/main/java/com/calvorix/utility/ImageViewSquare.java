/*
 * Forces an ImageView square: after the normal measure it takes the measured width, caps it by
 * CalvorixApp.sImageMaxHeight when that is non-zero, and uses the result for both sides.
 */
package com.calvorix.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvorix.CalvorixApp;

public class ImageViewSquare extends ImageView {
  int mMaxWidth;
    
    public ImageViewSquare(Context context) {
        super(context);
        setMaxHeight(context);
    }

    public ImageViewSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxHeight(context);
    }

    public ImageViewSquare(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMaxHeight(context);
    }

    /**
     * The stored value caps both sides, since height is set equal to width.
     */
    public void setMaxHeight(Context context) {
        mMaxWidth = CalvorixApp.sImageMaxHeight;
    }

  	@Override
  	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  	{
  	  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  	  int width = this.getMeasuredWidth(); 
      if (mMaxWidth != 0) 
       width = Math.min(mMaxWidth, width);
  	  // Writing the layout height makes later layouts ask for the square size; this needs
  	  // LayoutParams, which the parent sets when the view is added.
  	  getLayoutParams().height = width;
  	  this.setMeasuredDimension(width, width); 
  	}
}
