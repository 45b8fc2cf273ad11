/*
 * Plays a brief wobble on a view by rotating it between -5 and +5 degrees about its own centre.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyUtil;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationUtil {

    /**
     * 抖动
     */
    public static void showShakeAnim(View view){
        RotateAnimation rotateAnimation = new RotateAnimation(-5f,5f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        // Four repeats in REVERSE mode give five 200 ms passes, 1 s in all, ending at +5 degrees.
        rotateAnimation.setRepeatCount(4);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        view.setAnimation(rotateAnimation);
        Animation animation = view.getAnimation();
        view.startAnimation(animation);
    }
}
