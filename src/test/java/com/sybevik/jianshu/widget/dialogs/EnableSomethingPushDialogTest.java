package com.sybevik.jianshu.widget.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import android.view.View;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jianshu.foundation.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class EnableSomethingPushDialogTest {

    @Test
    public void confirmingTurnsTheItemOnAndAsksForTheMainSwitchWhenItIsOff() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPreferences.setMainPushEnabled(activity, false);
        final boolean[] enabled = new boolean[1];
        EnableSomethingPushDialog dialog = new EnableSomethingPushDialog(activity);
        dialog.setOnEnablePushListener(() -> enabled[0] = true);
        dialog.show();

        View confirm = dialog.findViewById(R.id.tv_confirm);
        PayFixture.idleUntil(() -> confirm.isShown() && confirm.getWidth() > 0);
        assertTrue(PayFixture.touch(confirm));
        assertTrue(enabled[0]);
        assertFalse(dialog.isShowing());
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next instanceof EnableMainSwitchOfPushDialog && next.isShowing());
    }
}
