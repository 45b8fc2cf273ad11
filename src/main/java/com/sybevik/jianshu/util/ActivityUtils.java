package com.sybevik.jianshu.util;

import android.content.Context;

/**
 * The app's activity helpers ({@link com.sybevik.jianshu.common.util.ActivityUtils}) under the name that
 * older screens import, with the usage events they record through {@link Analytics}.
 */
public class ActivityUtils extends com.sybevik.jianshu.common.util.ActivityUtils {

    public static void trackEvent(Context context, String event) {
        Analytics.trackEvent(context, event);
    }

    public static void onEvent(Context context, String event, String value) {
        Analytics.onEvent(context, event, value);
    }

    public static void trackComment(Context context, Object articleId) {
        Analytics.trackEvent(context, "comment", articleId);
    }

    public static void trackSource(Context context, String from) {
        Analytics.trackEvent(context, "view_collection_page", from);
    }

    public static void reportError(Context context, String message) {
        Analytics.reportError(context, message);
    }
}
