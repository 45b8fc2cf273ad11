/*
 * An Android CountDownTimer that writes the remaining seconds into a TextView using one of three
 * format strings. showCountDown takes priority over isJump in choosing the format. It then
 * notifies an OnCountFinishedListener.
 */
package com.obrovan.jshulib.ad.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.obrovan.jshulib.R;

import jianshu.foundation.util.LogUtil;

/**
 * Shows a countdown on a TextView and fires the listener itself once the displayed second reaches
 * 1, or from onFinish if no tick showed 1.
 */
public class ButtonCountDownTimer extends CountDownTimer {

    private TextView textView;
    private OnCountFinishedListener listener;
    private boolean isJump;
    /**
     * Defaults to false, so the jump formats apply unless setShowCountDown(true) is called before
     * ticks start.
     */
    private boolean showCountDown;

    public ButtonCountDownTimer(boolean isJump, long millisInFuture, long countDownInterval, TextView textView, OnCountFinishedListener onCountFinishedListener) {
        super(millisInFuture, countDownInterval);
        this.isJump = isJump;
        this.textView = textView;
        listener = onCountFinishedListener;
    }

    public void setShowCountDown(boolean showCountDown) {
        this.showCountDown = showCountDown;
    }

    @Override
    public void onTick(long l) {
        LogUtil.logWarn("BtnCountDownTimer", "millisUntilFinished = " + l);
        // Rounds up to whole seconds: 4999 ms shows 5 and 999 ms shows 1, so 1 appears during the
        // final second.
        long second = l / 1000 + 1;
        LogUtil.logWarn("BtnCountDownTimer", "second = " + second);
        int st;
        if (showCountDown) {
            st = R.string.count_down;
        } else {
            st = isJump ? R.string.jump_count : R.string.jump_count_ad;
        }
        // With no TextView the text update is skipped, but the listener is still notified.
        if (textView != null) {
            String str = textView.getContext().getString(st, String.valueOf(second));
            textView.setText(str);
        }

        if (second == 1) {
            LogUtil.logWarn("BtnCountDownTimer", "onCountFinished before");
            // Cancelling first stops the timer from reaching onFinish, which would otherwise call
            // the listener a second time.
            cancel();
            listener.onCountFinished();
            LogUtil.logWarn("BtnCountDownTimer", "onCountFinished after");
        }
    }

    @Override
    public void onFinish() {
        listener.onCountFinished();
    }

    public interface OnCountFinishedListener {
        public void onCountFinished();
    }

}
