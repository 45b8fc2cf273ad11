package com.sybevik.jianshu.common.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sybevik.jianshu.common.util.ActivityUtils;

import jianshu.foundation.callback.SingleCallback;

/**
 * Asks for the storage permission needed to save a picture and reports whether it is granted.
 * From Android 10 on, saving needs no permission. The request goes through a small fragment
 * added to the screen, which receives the result.
 */
public class PermissionRequester {

    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String TAG = "PermissionRequester";

    public static void request(Context context, SingleCallback<Boolean> callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || isGranted(context, STORAGE)) {
            callback.onCallback(true);
            return;
        }
        FragmentActivity activity = ActivityUtils.findActivity(context) instanceof FragmentActivity
                ? (FragmentActivity) ActivityUtils.findActivity(context) : null;
        if (activity == null || ActivityUtils.isActivityInvalid(activity)) {
            callback.onCallback(false);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permission = STORAGE;
        fragment.callback = callback;
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
    }

    public static void requestPermission(Context context, SingleCallback<Boolean> callback) {
        request(context, callback);
    }

    static boolean isGranted(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static class RequestFragment extends Fragment {
        String permission;
        SingleCallback<Boolean> callback;

        @Override
        public void onStart() {
            super.onStart();
            if (permission != null) {
                requestPermissions(new String[]{permission}, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            SingleCallback<Boolean> cb = callback;
            permission = null;
            callback = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (cb != null) {
                cb.onCallback(granted);
            }
        }
    }
}
