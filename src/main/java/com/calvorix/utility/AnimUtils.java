/*
 * Loads the rotate animation resource and starts it on the given view as a one-second spin that
 * repeats until the view's animation is cleared or replaced.
 */
package com.calvorix.utility;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calvorix.R;

public class AnimUtils {
    public static void startRotateAnimation(Context context, View target) {
        Animation rotate = AnimationUtils.loadAnimation(context, R.animator.rotate);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        target.startAnimation(rotate);
    }
}
