/*
 * A ViewPager sized as a square page area plus fixed room for a header. Its width is the measured
 * width, capped by CalvorixApp.sImageMaxHeight when that value is non-zero, and its height is that
 * width plus three dimension resources.
 */
package com.calvorix.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.calvorix.CalvorixApp;
import com.calvorix.R;

public class ViewPagerSquareWithHeader  extends ViewPager {

	int mMaxWidth;

	public ViewPagerSquareWithHeader(Context context) {
		super(context);
		setMaxHeight(context);
	}

	public ViewPagerSquareWithHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxHeight(context);
	}

	public void setMaxHeight(Context context) {
		mMaxWidth = CalvorixApp.sImageMaxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();	// get the measured width
		
		// if there is a maximum height requested, and measured width is more, then put in new calculate width
		width = mMaxWidth != 0 ? Math.min(mMaxWidth, width) : width;
		
		int profileImageHeight = (int) getContext().getResources().getDimension(R.dimen.image_content_list_item_height);
		int profileTitleHeight = (int) getContext().getResources().getDimension(R.dimen.font_content_list_title);
		int profileTitleTopMargin = (int) getContext().getResources().getDimension(R.dimen.general_spacing_quadruple);
	
		// For example, a measured width of 720 with a cap of 600 gives a width of 600; with
		// dimensions of 96, 16 and 32 px, the height is 600 + 144 = 744.
		int height = width + profileImageHeight + profileTitleHeight + profileTitleTopMargin;
		// Writing the height into the layout params keeps it in effect for the parent's later
		// layout passes, not only for this measurement.
		getLayoutParams().height = height;
		setMeasuredDimension(width, height);	// return the new measured dimension 
	}

}
