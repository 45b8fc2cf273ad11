/*
 * Sorts taps on a view into single and double clicks: the first tap schedules a check 250 ms later
 * on a Handler bound to the constructing thread's looper. A second tap inside that window reports
 * a double click and cancels the check. onAnyClick runs first on every tap, and exceptions thrown
 * by onAnyClick or onDoubleClick are discarded.
 */
package com.sybevik.jianshu.click;

import android.os.Handler;
import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.LogUtil;

public abstract class MultiClickListener implements View.OnClickListener {
    private View clickedView;
    private int clickCount = 0;
    private Handler handler = new Handler();
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            // Only a lone tap counts as a single click; the count is reset either way, so the next
            // tap opens a new window.
            if (clickCount == 1) {
                onSingleClick(clickedView);
            }
            clickCount = 0;
            handler.removeCallbacks(this);
        }
    };
    /**
     * Static, so every instance shares the same window length.
     */
    private static int clickIntervalMs = 250;

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);

    public abstract void onAnyClick(View v);

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        clickedView = v;
        try {
            onAnyClick(v);
        } catch (Exception e) {
        }
        clickCount++;
        LogUtil.logFor(this, "click count : " + clickCount);
        if (clickCount == 1) {
            handler.postDelayed(resetRunnable, clickIntervalMs);
        } else if (clickCount == 2) {
            try {
                onDoubleClick(v);
            } catch (Exception e) {
            }
            // The pending runnable is cancelled, so no single click is reported after a double.
            handler.removeCallbacks(resetRunnable);
            clickCount = 0;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
