package com.sybevik.jianshu.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.callback.SingleCallback;

/**
 * Asks the screen's activity for one permission at a time; the activity forwards
 * onRequestPermissionsResult here, and the callback gets the outcome.
 */
public class PermissionHelper {

    static final int REQUEST_CODE = 0x5e;

    private final Activity activity;
    private PermissionCallback pending;
    private boolean pendingAll;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermission(String permission, PermissionCallback callback) {
        if (PermissionRequester.isGranted(activity, permission)) {
            callback.onGranted();
            return;
        }
        pending = callback;
        pendingAll = false;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    /**
     * Asks for those of the permissions not granted yet; the callback hears
     * onAllPermissionGranted or onPermissionDenied.
     */
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionRequester.isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onAllPermissionGranted();
            return;
        }
        pending = callback;
        pendingAll = true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        PermissionCallback callback = pending;
        pending = null;
        List<String> denied = new ArrayList<>();
        List<String> neverAsk = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAsk.add(permissions[i]);
                }
            }
        }
        if (pendingAll) {
            if (denied.isEmpty() && permissions.length > 0) {
                callback.onAllPermissionGranted();
            } else {
                List<String> askAgain = new ArrayList<>(denied);
                askAgain.removeAll(neverAsk);
                callback.onPermissionDenied(activity, neverAsk, askAgain);
            }
        } else if (denied.isEmpty() && permissions.length > 0) {
            callback.onGranted();
        } else {
            callback.onDenied(activity, denied, neverAsk);
        }
    }

    /**
     * The storage permission for saving a picture (see PermissionRequester)
     */
    public static void requestPermission(Context context, SingleCallback<Boolean> callback) {
        PermissionRequester.request(context, callback);
    }
}
