package com.sybevik.jianshu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorBottomMenuTest {

    @Test
    public void anItemClosesTheMenuAndReachesTheEditor() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.theme_day);
        final int[] clicked = new int[1];
        EditorBottomMenu menu = new EditorBottomMenu(activity, v -> clicked[0] = v.getId());
        View root = activity.getWindow().getDecorView();
        menu.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        assertTrue(menu.isShowing());

        View giveUp = menu.getContentView().findViewById(R.id.item_give_up_editor);
        PayFixture.idleUntil(() -> giveUp.isShown() && giveUp.getWidth() > 0);
        assertTrue(PayFixture.touch(giveUp));
        assertFalse(menu.isShowing());
        assertEquals(R.id.item_give_up_editor, clicked[0]);
    }
}
