/*
 * Sets up the CrashReport SDK with the app channel and a crash callback, tags reports with the
 * current user, and forwards caught exceptions. Exceptions reported before initCrashReport
 * succeeds are queued in a static list. They are posted after the next exception that arrives once
 * initialization has succeeded. In debug builds each reported exception is also printed and shown
 * as a long toast.
 */
package com.sybevik.jianshu.init;

import android.content.Context;
import android.text.TextUtils;

import com.sybevik.jianshu.appstate.ActivityStack;
import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.AppLifecycleTracker;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.debug.BuildTypeChecker;
import jianshu.foundation.util.ChannelUtil;
import jianshu.foundation.util.DeviceIdUtil;

public class CrashReportHelper {
    /**
     * Only reportException touches this list: it appends while not initialized, and it empties the
     * list after posting once initialized.
     */
    private static List<Throwable> pendingExceptions = new ArrayList<>();
    private static boolean initialized = false;

    private static CrashReport.UserStrategy buildUserStrategy(Context context) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(ChannelUtil.getChannel());
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // Extra fields attached to each crash; with no current activity the map stays
                // empty, otherwise the activity's toString goes under PageClzName and "true" or
                // "false" under isAppInForeground, depending on whether any activity is resumed.
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                if (!(null == ActivityStack.getInstance().getCurrentActivity())) {
                    map.put("PageClzName", ActivityStack.getInstance().getCurrentActivity().toString());
                    map.put("isAppInForeground", AppLifecycleTracker.getInstance().isAnyActivityResumed() ? "true" : "false");
                }
                return map;
            }
        });
        return strategy;
    }
    public static void initCrashReport(Context context) {
        BuildTypeChecker.isRelease();
        try {
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, buildUserStrategy(context));
            // Set only after init returns without throwing; if init throws, initialized stays
            // false and later exceptions keep queuing.
            initialized = true;
            // Runs after initialized is true, because setUser does nothing before that.
            setUser(UserSessionManager.getInstance().getCurrentUser());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setUser(UserRB user) {
        if (initialized) {
            if (user != null) {
                // A signed-in user is identified by nickname; without one, a guest label followed
                // by the device id is used.
                CrashReport.setUserId(user.getNickname());
            } else {
                CrashReport.setUserId("[游客]:" + DeviceIdUtil.getDeviceId());
            }
        }
    }

    public static void setUserId(String userId) {
        // Unlike setUser, this does not check initialized; an empty or null id is ignored.
        if (!android.text.TextUtils.isEmpty(userId)) {
            CrashReport.setUserId(userId);
        }
    }


    public static void reportException(Throwable e) {
        if (initialized) {
            try {
                // An OutOfMemoryError first clears the image disk cache before it is posted.
                if (e instanceof OutOfMemoryError) {
                    ImageLoader.clearDiskCache();
                }
                // The new exception is posted before the queued ones.
                CrashReport.postCatchedException(e);
                if (pendingExceptions != null && !pendingExceptions.isEmpty()) {
                    for (Throwable tr : pendingExceptions) {
                        CrashReport.postCatchedException(tr);
                    }
                    pendingExceptions.clear();
                }
            } catch (Throwable throwable) {
                // Any failure while posting is printed instead of propagating out of
                // reportException.
                throwable.printStackTrace();
            }
        } else {
            pendingExceptions.add(e);
        }
        if (BuildTypeChecker.isDebug() && e != null) {
            e.printStackTrace();
            String text = e.getLocalizedMessage();
            // Long messages are cut to their first 100 characters, so a 250-character message
            // keeps characters 0 to 99, and the result is prefixed with a line saying the program
            // hit an exception.
            if (text != null && text.length() > 100) {
                text = text.substring(0, 100);
            }
            text = "😔程序发生了异常\n" + text;
            SafeToast.showLong(AppContext.getContext(), text);
        }
    }
}
