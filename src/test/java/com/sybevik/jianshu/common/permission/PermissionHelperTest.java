package com.sybevik.jianshu.common.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private final List<String> calls = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onAllPermissionGranted() {
            calls.add("all");
        }

        @Override
        public void onPermissionDenied(Activity activity, List<String> declined, List<String> requested) {
            calls.add("denied " + declined + " " + requested);
        }
    };

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void grantedPermissionsAnswerAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new PermissionHelper(activity).requestPermissions(PERMISSIONS, callback);
        assertEquals(Arrays.asList("all"), calls);
    }

    @Test
    public void resultSplitsRefusedPermissionsFromThoseNeverAskedAgain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionHelper helper = new PermissionHelper(activity);
        helper.requestPermissions(PERMISSIONS, callback);
        assertEquals(0, calls.size());

        // the system won't show a rationale for either, so the refused one counts as "never ask again"
        helper.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        helper.requestPermissions(PERMISSIONS, callback);
        helper.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("denied [" + Manifest.permission.READ_PHONE_STATE + "] []", "all"), calls);
    }
}
