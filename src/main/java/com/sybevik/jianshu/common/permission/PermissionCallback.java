package com.sybevik.jianshu.common.permission;

import android.app.Activity;

import java.util.List;

/**
 * Result of a permission request (override the cases the screen cares about).
 */
public abstract class PermissionCallback {

    public void onGranted() {
    }

    /**
     * @param deniedPermissions      the permissions refused this time
     * @param neverAskPermissions    those of them the system will not ask for again
     */
    public void onDenied(Activity activity, List<String> deniedPermissions, List<String> neverAskPermissions) {
    }

    public void onRetry() {
    }

    /** every permission of {@link PermissionHelper#requestPermissions} is granted */
    public void onAllPermissionGranted() {
    }

    /**
     * @param declinedPermissions   refused, and the system will not ask for them again
     * @param requestedPermissions  refused this time; they can be asked for again
     */
    public void onPermissionDenied(Activity activity, List<String> declinedPermissions, List<String> requestedPermissions) {
    }
}
