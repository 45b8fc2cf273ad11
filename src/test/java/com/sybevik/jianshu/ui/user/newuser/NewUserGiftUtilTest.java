package com.sybevik.jianshu.ui.user.newuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.ui.h5.H5Activity2;
import com.sybevik.jianshu.ui.user.collection.CollectionLabelActivity;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The new-user gift dialog shows its offer, and taking it opens the missions page. */
@RunWith(RobolectricTestRunner.class)
public class NewUserGiftUtilTest {

    @Test
    public void takingGiftOpensMissions() throws Exception {
        CollectionLabelActivity activity = Robolectric.buildActivity(CollectionLabelActivity.class).setup().get();
        NewUserGiftUtil.INSTANCE.displayNewUserGiftDialogIfNecessary(activity);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新人礼包", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("立即领取", ((TextView) dialog.findViewById(R.id.tv_ok)).getText().toString());

        View ok = dialog.findViewById(R.id.tv_ok);
        PayFixture.idleUntil(() -> ok.isShown() && ok.getWidth() > 0);
        assertTrue(PayFixture.touch(ok));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity2.class.getName(), next.getComponent().getClassName());
        assertEquals(ApiUrls.MISSIONS_SHOW, next.getStringExtra("KEY_URL"));
    }
}
