package com.obrovan.jshulib.stat;

import android.content.Context;

import com.obrovan.wireless.tracker.EventTracker;

/**
 * Records the user's answer to a permission request.
 */
public class PermissionStat {

    public static void recordGranted(Context context, String permission) {
        EventTracker.trackPermissionGranted(permission);
    }

    public static void recordDenied(Context context, String permission) {
        EventTracker.trackPermissionDenied(permission);
    }
}
