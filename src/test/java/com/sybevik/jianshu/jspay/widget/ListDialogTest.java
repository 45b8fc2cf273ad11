package com.sybevik.jianshu.jspay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevik.jianshu.jspay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {

    @Test
    public void pickingARowClosesTheDialogAndReportsThePosition() {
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
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals(1, picked[0]);
        assertSame(dialog, from[0]);
        assertFalse(dialog.isShowing());
    }
}
