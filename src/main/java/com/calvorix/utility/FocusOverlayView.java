/*
 * Draws a spotlight over a parent view. setFocus builds a radial gradient centred on the given
 * point and sized to half the parent's diagonal, and onDraw fills the parent's measured rectangle
 * with it. setFocus reads measured sizes, so it must run after the parent is measured, and it
 * calls invalidate so the new shading is drawn.
 */
package com.calvorix.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.calvorix.R;

public class FocusOverlayView extends View {

  private Paint mPaint = new Paint();
  private Path mPath = new Path();
  private Paint mPaint2 = new Paint();
  private Path mPath2 = new Path();
  /**
   * Both colours come from resources once, in the constructor, and are reused on every setFocus.
   */
  private int mShaderColorWhite;
  private int mShaderColorTransparent;
  
  public FocusOverlayView(Context context) {
    this(context, null);
  }
  
  public FocusOverlayView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FocusOverlayView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      mPaint.setAntiAlias(true);
      mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      mPaint2.setAntiAlias(true);
      mPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
      mShaderColorWhite = getResources().getColor(R.color.overlay_covered);
      mShaderColorTransparent = getResources().getColor(R.color.overlay_transparent);
  } 
  
  public void setFocus(Integer centerX, Integer centerY, View parent) {
    mPath.reset();
    mPath2.reset();
    
    int[] shaderColors = new int[] {mShaderColorTransparent,mShaderColorTransparent,mShaderColorWhite, mShaderColorWhite};
    
    // Example: a 600 by 800 parent gives a radius of sqrt(300² + 400²) = 500; before measuring,
    // both sizes are zero, which gives a zero radius that RadialGradient rejects.
    int focusHeight = parent.getMeasuredHeight();
    int focusWidth = parent.getMeasuredWidth();
     
    //at which distance from the center of the screen the overlay should start (in percent, between 0.0 and 1.0). 
    //The default is 1.0.
    Float radientSize = 1.0f * (float)Math.pow(Math.pow((focusHeight/2), 2) + Math.pow((focusWidth/2), 2), 0.5);
        
    // Paired with shaderColors: the centre stays transparent out to a quarter of the radius,
    // blends to the covered colour by half the radius, and stays covered beyond.
    float[] colorRange = new float[]{0.0f, 0.25f, 0.5f, 1.0f};
    // CLAMP keeps the last colour past the radius, so corners outside it stay covered.
    RadialGradient radial = new RadialGradient(centerX, centerY, radientSize, shaderColors, colorRange, Shader.TileMode.CLAMP);
    mPaint.setColor(mShaderColorWhite);
    mPath.addRect(0, 0, focusWidth, focusHeight, Path.Direction.CCW);
    mPath.setFillType(Path.FillType.EVEN_ODD);
    mPath.addCircle(centerX, centerY, radientSize, Path.Direction.CCW);
   
    mPath2.addRect(0, 0, focusWidth, focusHeight, Path.Direction.CCW);
    mPaint2.setShader(radial);
    invalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Before the first setFocus call mPath2 is empty, so nothing is drawn.
    canvas.drawPath(mPath2, mPaint2);
  }

}
