/*
 * Positions and drives the action overlay shown after a long press on an item cell, and sends love
 * and unlove requests for it. getPositions turns the pressed view's screen location into
 * content-relative center coordinates and a button position pushed in from the screen edges.
 * showButtons animates the love and share icons and moves their container to that position.
 * loveItem changes the entity's love status locally, plays the vibration and loved animation over
 * the cell, then calls the love API with this handler as listener.
 */
package com.calvorix.handlers;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.datamodel.Entity;
import com.calvorix.utility.DisplayUtility;
import com.calvorix.utility.FocusOverlayView;

import java.util.HashMap;
import java.util.Map;

/**
 * Action overlay class - appears when someone long presses an item. Gives options of sharing and liking.
 * <p/>
 * Supports draggable overlay for sdk 11+
 */
public class OverlayViewHandler implements CalvorixApi.LoveListener {

    Activity mActivity;
    FrameLayout mEntityView;
    CalvorixApi.LoveLocation mLocation;
    Entity mEntity;
    LinearLayout mActionContainer;
    FocusOverlayView mOverlayView;
    View mOverlay;
    ImageView mLoveIcon;
    ImageView mShareIcon;
    Animation mAnimShowScale;
    Animation mAnimHoverIn;
    Animation mAnimLoved;

    /**
     * Sent with every love and unlove request, together with mLocation.
     */
    long mInfluencerId;

    public OverlayViewHandler(View overlay, FrameLayout entityView, Activity activity,
                              CalvorixApi.LoveLocation location, long influencerId) {
        mOverlay = overlay;
        mEntityView = entityView;
        mActivity = activity;
        mLocation = location;
        // Each animation is loaded once per handler, and mAnimShowScale is shared by both icons.
        mAnimShowScale = AnimationUtils.loadAnimation(mActivity, R.animator.love_button_show);
        mAnimHoverIn = AnimationUtils.loadAnimation(mActivity, R.animator.love_button_hover);
        mAnimLoved = AnimationUtils.loadAnimation(mActivity, R.animator.loved);
        mInfluencerId = influencerId;
    }

    public Map<String, Integer> getPositions(Context context, View clickedView) {

        Display display = DisplayUtility.getDisplay(mActivity);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // compute overlay size
        int actionWidth = (int) mActivity.getResources().getDimension(R.dimen.love_button_size) * 2 +
                10;
        // topOffset is the screen height not covered by the content view. Subtracting it from the
        // screen y makes y relative to the content area.
        int topOffset = dm.heightPixels - mActivity.getWindow().getDecorView()
                .findViewById(android.R.id.content).getMeasuredHeight();
        int[] screenLocation = new int[2];
        clickedView.getLocationOnScreen(screenLocation);
        int y = screenLocation[1] - topOffset;
        int width = clickedView.getWidth();
        int height = clickedView.getHeight();
        int x;
        // When the menu is always visible, its width is taken off x so that x is relative to the
        // area beside it.
        if (mActivity.getResources().getBoolean(R.bool.menu_always_visible)) {
            // compensate for the MenuView (but only on large devices)
            x = screenLocation[0] - mActivity.findViewById(R.id.menu).getWidth();
        } else {
            x = screenLocation[0];
        }

        // compute center position of the clicked view
        int centerX = (int) (x + width / 2.0f);
        int centerY = (int) (y + height / 2.0f);

        // compute position of the left bottom corner of the overlay
        int buttonX;
        int buttonY;

        // final position is just around the center point, but we check for
        // left/right edges and adjust by 50dp
        buttonX = centerX - actionWidth / 2;
        // The buttons start centered on centerX, using actionWidth, which is twice the love button
        // size plus 10px. Then centerX as a percentage of the display width picks an edge shift.
        // With width 1080 and centerX 150, percent is 13, so the buttons move 50dp right. Above 80
        // percent they move 50dp left.
        int buttonXOffset = 0;
        int screenWidth = display.getWidth();
        int percent = centerX * 100 / screenWidth;
        if (percent < 20) {
            buttonXOffset = 50;
        } else if (percent > 80) {
            buttonXOffset = -50;
        }

        // same for top/bottom, here the adjustment is 80dp
        // because we have to make space for the additional buttons.
        int buttonYOffset = -180;
        // The buttons sit 180dp above the center unless the center is within 110dp of topOffset,
        // in which case they go 80dp below. At density 2 with topOffset 100 and centerY 300, 300
        // minus 220 is 80, which is under 100, so buttonY is 300 + 160 = 460.
        if (centerY - DisplayUtility.dpToPx(context, 50 + 60) < topOffset) {
            buttonYOffset = 80;
        }

        // set the final values for position
        int buttonXpx = DisplayUtility.dpToPx(context, buttonXOffset);
        int buttonYpx = DisplayUtility.dpToPx(context, buttonYOffset);

        buttonY = centerY + buttonYpx;
        buttonX += buttonXpx;

        // Callers read the pixel values by the keys centerX, centerY, buttonX and buttonY.
        Map<String, Integer> positions = new HashMap<String, Integer>();
        positions.put("centerX", centerX);
        positions.put("centerY", centerY);
        positions.put("buttonX", buttonX);
        positions.put("buttonY", buttonY);
        return positions;
    }

    public void setArguments(View clickedView, Entity entity) {

    }


    /**
     * mLoveIcon, mShareIcon and mActionContainer are not assigned by this class's constructor and
     * must be set before this call. The position is applied as left and top margins of
     * RelativeLayout params.
     */
    public void showButtons(int buttonX, int buttonY) {
        mLoveIcon.startAnimation(mAnimShowScale);
        mShareIcon.startAnimation(mAnimShowScale);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(buttonX, buttonY, 0, 0);

        mActionContainer.setLayoutParams(lp);
    }

    public void itemLovedEffect() {

        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 125 ms, which needs the VIBRATE permission.
        vibrator.vibrate(125);

        final View lovedView = View.inflate(mActivity, R.layout.partial__loved, null);

        mEntityView.addView(lovedView);

        lovedView.startAnimation(mAnimLoved);
        final FrameLayout parentView = mEntityView;

        // The listener is attached after startAnimation. This still works because a view animation
        // begins only on the next drawing pass.
        mAnimLoved.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Removal of the view is deferred by a post instead of done inline, so it runs outside
            // the callback that ends the animation.
            @Override
            public void onAnimationEnd(Animation animation) {
                //Once animation is done, remove the view
                parentView.post(new Runnable() {

                    @Override
                    public void run() {

                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                parentView.removeView(lovedView);
                            }

                        });


                    }
                });
            }
        });
    }

    public void loveItem(Entity entity) {
        // The love shows locally first, with the "public" status and the effect, and only then is
        // the request sent. Because this class's result callbacks are empty, the local status
        // stays as set whatever the server answers.
        entity.changeLoveStatus("public");
        itemLovedEffect();
        ApiFactory.getLoveInstance().love(entity.getId(), mInfluencerId, mLocation, false, this);
        CalvorixApp.analyticsUiEvent("item_longpress", "love");
    }

    public void unLoveItem(Entity entity) {
        // Clears the local status of mEntity, which must be set before this call, then sends the
        // unlove request for that same entity.
        mEntity.changeLoveStatus(null);
        ApiFactory.getLoveInstance().unlove(mEntity.getId(), mInfluencerId, mLocation, this);
        CalvorixApp.analyticsUiEvent("item_longpress", "unlove");
    }

    /**
     * Love api callback.
     */
    @Override
    public void onError(ApiErrorResponse result) {
    }

    @Override
    public void onLoveCompleted(String isLoved) {

    }
}
