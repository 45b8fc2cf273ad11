/*
 * Checks runtime permissions and, when any is still missing, asks the system for them. The request
 * is run through an AsyncTask on a new cached thread pool, so requestPermissions returns before
 * the user answers. The answer arrives later in the activity's permission-result callback under
 * the given request code, MY_PERMISSIONS_REQUEST by default. Below Android M nothing is checked
 * and every permission counts as granted.
 */
package com.welvodor.overseas.ad.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executors;

/**
 * 检查与请求权限
 */
public class ToolsPermission {
    public static final int MY_PERMISSIONS_REQUEST = 1000;

    public static final String[] GEO_PERMISSION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * 检查是否还有未授予的权限
     *
     * @param activity    activity
     * @param permissions permissions
     */
    public static boolean checkPermissionsNeedGranted(Activity activity, String... permissions) {
        // Before API 23 permissions are granted at install time, so the loop is skipped and false
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                int check = activity.checkSelfPermission(p);
                if (check != PackageManager.PERMISSION_GRANTED) {
                    // Stops at the first permission not yet granted; an empty array returns false.
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    public static boolean requestPermissions(final Activity activity, final String... permissions) {
        return requestPermissions(activity, MY_PERMISSIONS_REQUEST, permissions);
    }

    @SuppressLint("StaticFieldLeak")
    public static boolean requestPermissions(final Activity activity, final int requestCode, final String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissionsNeedGranted(activity, permissions)) {
                AsyncTask<String, Integer, Object> task =
                        new AsyncTask<String, Integer, Object>() {
                            @Override
                            protected Object doInBackground(String[] params) {
                                activity.requestPermissions(permissions, requestCode);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                            }
                        };
                task.executeOnExecutor(Executors.newCachedThreadPool(), new String[]{});
                // false means a request was started, not that it was refused; the caller must wait
                // for the result callback.
                return false;
            }
        }
        // true means everything was already granted or the device is below API 23.
        return true;
    }
}
