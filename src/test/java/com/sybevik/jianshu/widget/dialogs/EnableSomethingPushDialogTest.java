package com.sybevik.jianshu.widget.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jianshu.foundation.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class EnableSomethingPushDialogTest {

    @Test
    public void confirmingTurnsTheItemOnAndAsksForTheMainSwitchWhenItIsOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPreferences.setMainPushEnabled(activity, false);
        final boolean[] enabled = new boolean[1];
        EnableSomethingPushDialog dialog = new EnableSomethingPushDialog(activity);
        dialog.setOnEnablePushListener(() -> enabled[0] = true);
        dialog.show();

        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(enabled[0]);
        assertFalse(dialog.isShowing());
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next instanceof EnableMainSwitchOfPushDialog && next.isShowing());
    }
}
