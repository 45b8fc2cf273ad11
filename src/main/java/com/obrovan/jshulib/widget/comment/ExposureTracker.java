/*
 * Measures how long a view stays on screen while its top edge sits in the upper half of the
 * display, adding up milliseconds over start/stop pairs. start records a timestamp only when the
 * view's top is at or above mid-screen and no span is already running. stop adds the elapsed span
 * to the total and clears the mark. startIfVisible also requires some part of the view to be
 * visible, and resetAndStart discards the total before starting. setView must be called first;
 * with a null view the position check catches the exception, reports it and answers false.
 */
package com.obrovan.jshulib.widget.comment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ScreenUtils;

public class ExposureTracker {
    private Context context;
    private View view;
    /**
     * Wall-clock start of the current span; 0 means no span is running, which both start and stop
     * test.
     */
    private long startTime;
    /**
     * Milliseconds summed over every finished span until reset() zeroes it.
     */
    private long duration;
    private Point screenSize;

    public ExposureTracker(Context context) {
        this.context = context;
        initScreenSize();
    }

    private void initScreenSize() {
        screenSize = new Point();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize.x = dm.widthPixels;
        screenSize.y = dm.heightPixels;
    }

    private boolean isViewVisible() {
        if (view == null) return false;
        Rect rect = new Rect(0, 0, screenSize.x, screenSize.y);
        return view.getGlobalVisibleRect(rect);
    }

    /**
     * 曝光的View
     */
    public void setView(View view) {
        this.view = view;
    }

    /**
     * 可见时长 秒
     */
    public long getDurationSeconds() {
        // Integer division truncates, so 2999 ms reports 2.
        return duration / 1000;
    }

    public boolean isInUpperHalf() {
        try {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int viewY = location[1];
            // Only the top edge is compared: on a 1920 px screen (half 960), a view whose top is
            // at y=900 counts as upper half even if most of it lies lower.
            if(viewY <= ScreenUtils.getScreenHeight() / 2) {
                return true;
            }
        } catch (Throwable e) {
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
            LogUtil.logVerbose("CommentInput", e.getMessage());
        }
        return false;
    }

    public void reset() {
        this.startTime = 0;
        this.duration = 0;
    }

    public void resetAndStart() {
        if(isInUpperHalf()) {
            this.reset();
            this.start();
        }
    }

    public void startIfVisible() {
        if (isViewVisible()) {
            this.start();
        }
    }

    public void start() {
        // The startTime == 0 guard stops a second start from moving the mark forward and losing
        // time already elapsed.
        if (isInUpperHalf() && startTime == 0) {
            startTime = System.currentTimeMillis();
            LogUtil.logInfo("QianEvent","start---:" + startTime);
        }
    }

    public void stop() {
        if (startTime == 0) return;
        // Example: started at 10000, stopped at 13500, so 3500 ms is added; the cleared mark makes
        // a repeated stop add nothing.
        duration += System.currentTimeMillis() - startTime;
        startTime = 0;
        LogUtil.logInfo("QianEvent","duration---:" + duration);
    }
}
