/*
 * Runs a resend countdown on a button. startCountdown greys and disables the button, then the
 * ticker reschedules itself on the handler every second and updates the label. Once the count
 * drops below zero it calls resetCountdown, which re-enables the button. The handler binds to the
 * looper of the thread that builds the object.
 */
package com.obrovan.wireless.login.verify;

import android.os.Handler;
import android.widget.Button;

import com.sybevik.jianshu.jslogin.R;

import jianshu.foundation.util.LogUtil;

public class SmsCountdown {
    int secondsLeft = 60;
    Handler handler = new Handler();
    private Button button;

    public SmsCountdown(Button button) {
        this.button = button;
    }

    public void startCountdown(int second) {
        secondsLeft = second;
        // Dropping any pending tick keeps a restart from running two tick chains at once.
        handler.removeCallbacks(ticker);
        button.setBackgroundResource(R.drawable.shap_rect_gray_frame);
        button.setEnabled(false);
        handler.postDelayed(ticker, 1000L);
    }

    public void resetCountdown(){
        secondsLeft = 0;
        handler.removeCallbacks(ticker);
        button.setBackgroundResource(R.drawable.selector_shap_rect_green);
        button.setText("重发");
        button.setEnabled(true);
    }

    Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // After startCountdown(3) the ticks show 2, 1 and 0 at one, two and three seconds, and
            // the fourth tick reaches -1 and resets the button.
            secondsLeft--;

            LogUtil.logDebugFor(this, "second : " + secondsLeft);
            if (secondsLeft < 0) {
                resetCountdown();
            } else {
                button.setText("重发 " + secondsLeft);
                //递归调用本runable对象，实现每隔一秒一次的执行任务
                handler.postDelayed(this, 1000L);
            }

        }
    };
}
