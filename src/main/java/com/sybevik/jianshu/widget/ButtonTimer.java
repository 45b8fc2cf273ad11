/*
 * Runs a once-per-second countdown on a button: start greys and disables it and schedules the
 * runnable, each tick decrements the count and relabels the button, and stop cancels pending ticks
 * and restores the enabled green button.
 */
package com.sybevik.jianshu.widget;

import android.os.Handler;
import android.widget.Button;

import com.sybevik.jianshu.jslogin.R;

import jianshu.foundation.util.Logger;

public class ButtonTimer {
    Handler handler = new Handler();

    int circleCount;
    private Button button;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            circleCount--;

            Logger.verbose(this, "second : " + circleCount);
            // Example: start(3) shows 2, 1 and 0 on successive ticks; the fourth tick reaches -1
            // and calls stop.
            if (circleCount < 0) {
                stop();
            } else {
                button.setText("重发 " + circleCount);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public ButtonTimer(Button button) {
        this.button = button;
        circleCount = 60;
    }

    public void start(int second) {
        this.circleCount = second;
        // Drops any pending tick so that a repeated start does not run two countdowns at once.
        handler.removeCallbacks(runnable);
        button.setBackgroundResource(R.drawable.shap_rect_gray_frame);
        button.setEnabled(false);
        handler.postDelayed(runnable, 1000);

    }

    public void stop() {
        circleCount = 0;
        handler.removeCallbacks(runnable);
        button.setBackgroundResource(R.drawable.selector_shap_rect_green);
        button.setText("重发");
        button.setEnabled(true);
    }
}
