/*
 * Sets up Bugly crash reporting for the app and tags each crash with activity information. A
 * lifecycle callback records "class@hexhash" of the most recently created activity in a static
 * field. The crash callback adds that value and ActivityStack data to each report. setUserInfo
 * sets the report user id to the user's nickname, or to a guest label plus the device id.
 * needRestartProcess returns a static flag.
 */
package com.sybevik.jianshu.support.tinker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.appstate.ActivityStack;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.ChannelUtil;
import jianshu.foundation.util.DeviceIdUtil;

public class TinkerHelper {
    /**
     * Written by the lifecycle callbacks and read by the crash callback; null when the recorded
     * activity has been destroyed.
     */
    private static String sCurrentActivityInfo;

    private TinkerHelper() {
    }

    private static boolean sNeedRestartProcess;

    public static void init(Application app) {
        // A null app registers no callbacks and starts no crash reporting.
        if (null == app) {
            return;
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Overwritten on every creation, so it names the last activity created, not
                // necessarily the one in front.
                sCurrentActivityInfo = getActivityName(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                String activityName = getActivityName(activity);
                // Cleared only when the recorded activity itself is destroyed. Example: A is
                // created, then B, so the value is B; destroying A leaves B; destroying B sets
                // null, not A.
                if (activityName.equals(sCurrentActivityInfo)) {
                    sCurrentActivityInfo = null;
                }
            }


            @NonNull
            private String getActivityName(Activity activity) {
                // Adding the hash code in hex tells apart two live instances of the same class.
                return activity.getClass().getName() + "@" + Integer.toHexString(activity.hashCode());
            }
        });

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(app);
        strategy.setAppChannel(ChannelUtil.getChannel());
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                Map<String, String> result = new HashMap<String, String>();
                try {
                    ActivityStack.getInstance().getCurrentActivity();
                    result.put("AllActivity", String.valueOf(ActivityStack.getInstance().getActivityList()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    result.put("CurrentActivityByReflect", String.valueOf(ActivityStack.getInstance().getCurrentActivity()));
                    // This can put a null value when no recorded activity is alive; HashMap
                    // accepts it.
                    result.put("CurrentActivityByCallback", sCurrentActivityInfo);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // getMessage() may be null, which the HashMap also accepts.
                    result.put("Exception", e.getMessage());
                }
                return result;
            }
        });

        // The strategy is fully built first, so the channel and crash callback apply from the
        // first report.
        CrashReport.initCrashReport(app, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    public static void installTinker() {
    }

    public static synchronized void killProcessIfNeed() {
    }

    public static synchronized boolean needRestartProcess() {
        return sNeedRestartProcess;
    }

    public static void killProcess() {
    }


    public static void setUserInfo(UserRB user) {
        // Non-null user: the nickname becomes the report user id. Otherwise the id is "[游客]:"
        // followed by the device id.
        if (user != null) {
            CrashReport.setUserId(user.getNickname());
        } else {
            CrashReport.setUserId("[游客]:" + DeviceIdUtil.getDeviceId());
        }
    }
}
