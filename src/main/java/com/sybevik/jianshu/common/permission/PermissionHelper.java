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

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermission(String permission, PermissionCallback callback) {
        if (PermissionRequester.isGranted(activity, permission)) {
            callback.onGranted();
            return;
        }
        pending = callback;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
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
        if (denied.isEmpty() && permissions.length > 0) {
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
