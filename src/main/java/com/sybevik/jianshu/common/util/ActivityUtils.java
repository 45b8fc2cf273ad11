package com.sybevik.jianshu.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity 状态与窗口相关的工具方法
 */
public class ActivityUtils {

    /**
     * 从 Context（可能是包装过的）找到它所属的 Activity，找不到返回 null
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivity(Context context) {
        return findActivity(context);
    }

    public static Activity toActivity(Context context) {
        return findActivity(context);
    }

    /**
     * 能找到 Activity 时返回 Activity，否则原样返回
     */
    public static Context getContext(Context context) {
        Activity activity = findActivity(context);
        return activity != null ? activity : context;
    }

    /**
     * Activity 为空、正在结束或已销毁时返回 true；不属于任何 Activity 的 Context 不算无效
     */
    public static boolean isActivityInvalid(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = findActivity(context);
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }

    public static boolean isActivityValid(Context context) {
        return !isActivityInvalid(context);
    }

    public static boolean isActivityAlive(Context context) {
        return !isActivityInvalid(context);
    }

    public static boolean isActivityFinishing(Context context) {
        return isActivityInvalid(context);
    }

    public static boolean isActivityFinished(Context context) {
        return isActivityInvalid(context);
    }

    public static boolean isFinishing(Context context) {
        return isActivityInvalid(context);
    }

    public static boolean isDestroyed(Context context) {
        return isActivityInvalid(context);
    }

    public static boolean isActivityDestroyed(Context context) {
        return isActivityInvalid(context);
    }

    /**
     * 返回 true 表示返回键已被处理（Activity 已经在结束），调用方不必再处理
     */
    public static boolean interceptBackPressed(Activity activity) {
        return isActivityInvalid(activity);
    }

    public static void enterFullScreen(Context context) {
        Activity activity = findActivity(context);
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void exitFullScreen(Context context) {
        Activity activity = findActivity(context);
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 离开闪屏前恢复窗口：去掉全屏标志
     */
    public static void setWindowFlagsOverride(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void onLeaveSplash(Activity activity) {
        setWindowFlagsOverride(activity);
    }
}
