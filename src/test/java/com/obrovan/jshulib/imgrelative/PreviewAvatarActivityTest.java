package com.obrovan.jshulib.imgrelative;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewConfiguration;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Tapping an avatar opens it full screen: the loading dialog goes once the load ends, and a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewAvatarActivityTest {
    @Test
    public void loadsTheAvatarAndClosesOnTap() throws Exception {
        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewAvatarActivity.start(caller, avatar.getAbsolutePath());
        Intent open = shadowOf(caller).getNextStartedActivity();

        PreviewAvatarActivity preview = Robolectric.buildActivity(PreviewAvatarActivity.class, open).setup().get();
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // dismissed by the load's callback
        PayFixture.idleUntil(() -> preview.findViewById(R.id.photo_avatar).isShown());
        assertTrue(PayFixture.touch(preview.findViewById(R.id.photo_avatar)));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout(), TimeUnit.MILLISECONDS); // a single tap is one no second tap follows
        assertTrue(preview.isFinishing());
    }

    @Test
    public void withoutAnImageNoLoadingDialogStays() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewAvatarActivity.start(caller, null); // an island with no image
        Robolectric.buildActivity(PreviewAvatarActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog != null && dialog.isShowing());
    }
}
