package com.sybevik.jianshu.common.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

/**
 * Animations of a dialog's window while it closes.
 */
public class DialogAnimationHelper {

    private static final long DURATION = 200;

    /**
     * Fades the dim behind the dialog out, from its current amount to none.
     */
    public static Animator createAnimator(Dialog dialog) {
        final Window window = dialog.getWindow();
        float from = window == null ? 0F : window.getAttributes().dimAmount;
        ValueAnimator animator = ValueAnimator.ofFloat(from, 0F);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = (float) animation.getAnimatedValue();
                window.setAttributes(params);
            }
        });
        return animator;
    }
}
