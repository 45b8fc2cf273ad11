/*
 * Slides a tips TextView down by 40dp while it shows a formatted count, then slides it back.
 * create binds the view, loads the format string and builds a 300 ms show animation and a matching
 * hide animation. showTips schedules the show at 500 ms and the hide at 2500 ms on a Handler.
 * isAnimating is set when the show starts and cleared when the hide ends, and calls made in that
 * window are ignored. Calls with value 0 are ignored too.
 */
package com.obrovan.jshulib.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.obrovan.jshulib.R;

import jianshu.foundation.util.ParseUtil2;

public class DateTipsAnimator {
    /**
     * Converted from dp once, when the class loads.
     */
    private static final int offsetPx = DeviceUiUtils.dpToPx(40.0F);
    /**
     * The no-argument Handler binds to the current thread's Looper, so instances must be created
     * on a looper thread such as the main thread.
     */
    private Handler handler = new Handler();
    private boolean isAnimating = false;
    private TextView tipsView;
    private String tipsFormat;

    // 显示和隐藏动画
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    private void bindView(View v) {
        // With a null view the fields stay null: the show runnable's failure is swallowed by its
        // catch, and the hide runnable skips the null animator.
        if (v == null) {
            return;
        }
        tipsView = (TextView) v;
        tipsFormat = v.getResources().getString(R.string.date_update_tips);

        // 显示动画
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(v, "translationY", 0, offsetPx);
        showAnimator = new AnimatorSet();
        showAnimator.play(oa1);
        showAnimator.setDuration(300);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });

        // 隐藏动画
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(v, "translationY", offsetPx, 0);
        hideAnimator = new AnimatorSet();
        hideAnimator.play(oa2);
        hideAnimator.setDuration(300);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        });
    }

    public static DateTipsAnimator create(View view) {
        DateTipsAnimator dd = new DateTipsAnimator();
        dd.bindView(view);
        dd.setup();
        return dd;
    }

    private void setup() {
    }

    public void showTips(final int value) {
        // isAnimating becomes true only when the show starts 500 ms later, so two calls within
        // that delay both schedule a show and a hide.
        if (!isAnimating && value != 0) {
            // 延迟后显示
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The value passes through ParseUtil2.integerToString before it goes into
                        // the resource format string.
                        tipsView.setText(String.format(tipsFormat, ParseUtil2.integerToString(value)));
                        tipsView.setVisibility(View.VISIBLE);
                        if (showAnimator != null) {
                            showAnimator.start();
                        }
                    } catch (Throwable e) {}
                }
            }, 500);

            // The hide starts about 2000 ms after the show begins. The view stays VISIBLE
            // afterwards and is only translated back to 0.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hideAnimator != null) {
                        hideAnimator.start();
                    }
                }
            }, 2500);
        }
    }
}
