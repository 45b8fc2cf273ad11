package com.obrovan.jshulib;

import android.content.Context;

import com.obrovan.wireless.tracker.EventTracker;

/**
 * Plain events of the shared library, handed on to EventTracker.
 */
public class AnalyticsHelper {

    public static void onEvent(Context context, String event) {
        EventTracker.trackEvent(context, event);
    }
}
