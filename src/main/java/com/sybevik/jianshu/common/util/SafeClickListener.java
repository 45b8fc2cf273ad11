/*
 * Click listener that drops clicks arriving within one second of the last accepted click.
 * Subclasses put their handling in `onSafeClick`. The analytics tracking call runs for every
 * click, accepted or not.
 */
package com.sybevik.jianshu.common.util;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.LogUtil;

/**
 * 安全点击事件回掉类，避免短时间内重复点击
 */
public abstract class SafeClickListener implements View.OnClickListener {
    /**
     * Static, so the one-second window is shared by every listener instance and every view.
     */
    private static long lastClickTime = 0;

    public static boolean isFastMultiClick() {
        long current = System.currentTimeMillis();
        // Measured from the last accepted click, because rejected clicks don't update it. For
        // example, with a last click at 5000 ms, clicks at 5600 and 5900 are rejected and one at
        // 6000 is accepted.
        long timeD = current - lastClickTime;
        // 1000 毫秒内认为是重复点击
        if (0 < timeD && timeD < 1000) {
            LogUtil.logFor(SafeClickListener.class, "isFastMultiClick : " + timeD);
            return true;
        }
        lastClickTime = current;
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (!isFastMultiClick()) {//防止快速点击
            onSafeClick(v);
        }
        // Tracking runs after the check, whether or not `onSafeClick` was called.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public abstract void onSafeClick(View v);
}
