package com.obrovan.jshulib;

import android.content.Context;

import com.obrovan.wireless.tracker.EventTracker;

/**
 * Reports an error message to the tracker.
 */
public class ErrorReporter {

    public static void report(Context context, String message) {
        EventTracker.reportError(context, message);
    }
}
