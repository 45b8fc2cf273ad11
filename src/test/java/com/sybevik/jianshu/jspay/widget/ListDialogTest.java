package com.sybevik.jianshu.jspay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jspay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {

    @Test
    public void pickingARowClosesTheDialogAndReportsThePosition() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] picked = {-1};
        Dialog[] from = new Dialog[1];
        Dialog dialog = ListDialog.createDialog(activity, "选择支付方式", new String[]{"支付宝", "余额"},
                new int[]{android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_add},
                (d, root, position) -> { from[0] = d; picked[0] = position; });
        dialog.show();
        ShadowLooper.idleMainLooper();

        assertEquals("选择支付方式", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ListView list = dialog.findViewById(R.id.list_view);
        PayFixture.idleUntil(() -> list.getChildCount() > 1 && list.getChildAt(1).isShown());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(PayFixture.touch(list.getChildAt(1)));
        ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS); // a list clicks once the row showed its press

        assertEquals(1, picked[0]);
        assertSame(dialog, from[0]);
        assertFalse(dialog.isShowing());
    }
}
