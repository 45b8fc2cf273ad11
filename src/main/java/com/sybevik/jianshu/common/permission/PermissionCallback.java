package com.sybevik.jianshu.common.permission;

import android.app.Activity;

import java.util.List;

/**
 * Result of a permission request (implement the cases the screen cares about).
 */
public interface PermissionCallback {

    default void onGranted() {
    }

    /**
     * @param deniedPermissions      the permissions refused this time
     * @param neverAskPermissions    those of them the system will not ask for again
     */
    default void onDenied(Activity activity, List<String> deniedPermissions, List<String> neverAskPermissions) {
    }

    default void onRetry() {
    }
}
