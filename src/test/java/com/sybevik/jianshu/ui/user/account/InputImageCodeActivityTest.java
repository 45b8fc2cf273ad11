package com.sybevik.jianshu.ui.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The image-code screen lets "完成" through only from four characters on and hands the trimmed code back with the captcha id. */
@RunWith(RobolectricTestRunner.class)
public class InputImageCodeActivityTest {

    @Test
    public void returnsTypedCode() throws Exception {
        InputImageCodeActivity activity = Robolectric.buildActivity(InputImageCodeActivity.class,
                new Intent().putExtra("id", "c7").putExtra("imageUrl", "")).setup().get();
        EditText code = activity.findViewById(R.id.editCode);
        TextView complete = activity.findViewById(R.id.tv_complete);
        PayFixture.idleUntil(() -> complete.isShown() && complete.getWidth() > 0);

        code.setText("ab1");
        assertFalse(complete.isEnabled());
        assertTrue(PayFixture.touch(complete));
        assertFalse(activity.isFinishing());

        code.setText("ab12 ");
        assertTrue(complete.isEnabled());
        assertTrue(PayFixture.touch(complete));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ab12", shadowOf(activity).getResultIntent().getStringExtra("code"));
        assertEquals("c7", shadowOf(activity).getResultIntent().getStringExtra("id"));
    }

    /** Touching the picture asks for a new one; once it has come, the loading dialog is gone. */
    @Test
    public void refreshedPictureClosesTheLoadingDialog() throws Exception {
        ApiServer server = PayFixture.started();
        InputImageCodeActivity activity = Robolectric.buildActivity(InputImageCodeActivity.class,
                new Intent().putExtra("id", "c7").putExtra("imageUrl", "")).setup().get();
        ImageView image = activity.findViewById(R.id.image);
        PayFixture.idleUntil(() -> image.isShown() && image.getWidth() > 0);

        assertTrue(PayFixture.touch(image));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        PayFixture.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PayFixture.stop(server);
    }
}
