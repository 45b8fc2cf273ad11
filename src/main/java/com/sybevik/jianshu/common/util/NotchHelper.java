/*
 * Detects display notches and lets an activity draw into the cutout area. `hasNotch` is a static
 * query that consults ROM-specific helpers. An instance bound to an activity switches that
 * activity's window to fullscreen layout.
 */
package com.sybevik.jianshu.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import jianshu.foundation.util.HuaweiRom;
import jianshu.foundation.util.MiuiRom;

/**
 * notch设备帮助类
 */

public class NotchHelper {
    /**
     * Caches only a positive result. Once it is true, later calls return true without asking the
     * ROM helpers again, while false results are rechecked on every call.
     */
    private static boolean notchChecked = false;

    private Activity activity;

    public NotchHelper(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns false below API 28 and on ROMs other than MIUI or EMUI.
     */
    public static boolean hasNotch() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        if (notchChecked) {
            return true;
        }
        if (MiuiRom.isMiui()) {
            notchChecked = MiuiRom.hasMiuiNotch();
        } else if (HuaweiRom.isEmui()) {
            notchChecked = HuaweiRom.hasNotch();
        }
        return notchChecked;
    }

    public void enableCutoutFullscreen() {
        // Returns silently when there is no activity or window.
        if (activity == null) return;
        if (activity.getWindow() == null) return;
        // Applied on every API level, before the cutout settings that follow, which need API 28 or
        // higher.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 创建全屏窗口，即隐藏状态栏

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // SHORT_EDGES lets content extend into the cutout along the short edges in both
                // orientations.
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;//刘海区也能显示
                activity.getWindow().setAttributes(lp);

                View decorView = activity.getWindow().getDecorView();
                if (decorView != null) {
                    // Combines with the existing flags using OR, so flags set elsewhere are kept.
                    int uiFlags = decorView.getSystemUiVisibility();
                    uiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    decorView.setSystemUiVisibility(uiFlags);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
