package com.obrovan.jshulib.analytics;

import android.content.Context;

import com.obrovan.wireless.tracker.EventTracker;

import java.util.Arrays;
import java.util.Map;

/**
 * Click events of lists, search and share cards, handed on to EventTracker.
 */
public class ClickTracker {

    public static void track(Context context, String event, Map<String, String> params) {
        EventTracker.trackEventMap(context, event, params);
    }

    public static void trackEvent(Context context, String event, Map<String, String> params) {
        EventTracker.trackEventMap(context, event, params);
    }

    public static void trackSearch(Context context, String keyword, String type) {
        EventTracker.trackContextListEvent(context, "search", Arrays.asList("keyword", "type"), Arrays.asList(keyword, type));
    }

    public static void trackClick(Context context, String origin) {
        EventTracker.trackSearchClick(context, origin);
    }

    public static void trackShareCard(Context context, String platform, String type) {
        EventTracker.trackContextListEvent(context, "share", Arrays.asList("platform", "type"), Arrays.asList(platform, type));
    }
}
