package com.obrovan.jshulib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sybevik.jianshu.common.base.dialog.listener.ConfirmDialogListener;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The notification-permission prompt hands "去设置" to onConfirm and "取消" to onCancel. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {

    @Test
    public void settingsButtonConfirmsAndCancelButtonCancels() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        final StringBuilder calls = new StringBuilder();
        ConfirmDialogListener listener = new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                calls.append("confirm ");
            }

            @Override
            public void onCancel() {
                calls.append("cancel ");
            }
        };
        PermissionDialogs.INSTANCE.show(activity, listener);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("去设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        PayFixture.idleUntil(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).getWidth() > 0);
        assertTrue(PayFixture.touch(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        PermissionDialogs.INSTANCE.show(activity, listener);
        PayFixture.idleUntil(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getWidth() > 0);
        assertTrue(PayFixture.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)));
        assertEquals("confirm cancel ", calls.toString());
    }
}
