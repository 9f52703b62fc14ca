package com.calvorix.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.calvorix.CalvorixApp;

public class ViewPagerSquare  extends ViewPager {

	int mMaxWidth;

	public ViewPagerSquare(Context context) {
		super(context);
		setMaxHeight(context);
	}

	public ViewPagerSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxHeight(context);
	}

	/**
	 * Despite the name, the limit caps the measured width, which also becomes the height.
	 */
	public void setMaxHeight(Context context) {
		mMaxWidth = CalvorixApp.sImageMaxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();	// get the measured width
		// if there is a maximum height requested, and measured width is more, then put in new calculate width
		width = mMaxWidth != 0 ? Math.min(mMaxWidth, width) : width;

		// Writing the layout params height keeps the parent's later layout passes consistent with
		// the square size.
		getLayoutParams().height = width;
		// A zero limit means no cap: e.g. measured 1080 with limit 800 gives an 800x800 pager.
		setMeasuredDimension(width, width);	// return the new measured dimension 
	}

}
