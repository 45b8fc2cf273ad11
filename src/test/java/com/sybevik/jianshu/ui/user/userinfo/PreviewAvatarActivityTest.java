package com.sybevik.jianshu.ui.user.userinfo;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The avatar preview opened without an avatar shows no spinner, since no load will end it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewAvatarActivityTest {
    @Test
    public void withoutAnAvatarNoLoadingDialogStays() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewAvatarActivity.start(caller, null);
        Intent open = shadowOf(caller).getNextStartedActivity();

        Robolectric.buildActivity(PreviewAvatarActivity.class, open).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog != null && dialog.isShowing());
    }
}
