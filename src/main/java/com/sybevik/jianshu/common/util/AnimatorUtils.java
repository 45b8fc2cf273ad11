package com.sybevik.jianshu.common.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.view.Window;

/**
 * 弹窗动画
 */
public class AnimatorUtils {

    private static final long DISMISS_DURATION = 200;

    /**
     * 弹窗关闭时把窗口背景的变暗程度渐变到 0
     */
    public static Animator createDismissAnimator(Dialog dialog) {
        final Window window = dialog.getWindow();
        final float from = window != null ? window.getAttributes().dimAmount : 0F;
        ValueAnimator animator = ValueAnimator.ofFloat(from, 0F);
        animator.setDuration(DISMISS_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (window != null) {
                    window.setDimAmount((Float) animation.getAnimatedValue());
                }
            }
        });
        return animator;
    }
}
