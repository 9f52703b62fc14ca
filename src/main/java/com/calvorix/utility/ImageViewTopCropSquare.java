/*
 * Square sizing on top of ImageViewTopCrop: its measure runs first, then the measured width,
 * capped by CalvorixApp.sImageMaxHeight when non-zero, becomes both width and height.
 */
package com.calvorix.utility;

import android.content.Context;
import android.util.AttributeSet;

import com.calvorix.CalvorixApp;

public class ImageViewTopCropSquare extends ImageViewTopCrop {
  /**
   * Zero disables the cap; read once at construction.
   */
  int mMaxWidth;
    
    public ImageViewTopCropSquare(Context context) {
        super(context);
        setMaxHeight(context);
    }

    public ImageViewTopCropSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxHeight(context);
    }

    public ImageViewTopCropSquare(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMaxHeight(context);
    }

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
  	  int height = width;
  	  // Also sets the layout height so later layouts ask for the square size; this needs
  	  // LayoutParams already attached.
  	  getLayoutParams().height = height;
  	  this.setMeasuredDimension(width, height); 
  	}
}
