package com.obrovan.wireless.group.main.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.group.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class GroupAttentionDialogTest {

    @Test
    public void remindDialogShowsItsTextsAndJoinsOnThePositiveButton() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean joined = new AtomicBoolean();
        GroupAttentionDialog.Companion.showRemindDialog(activity, () -> { joined.set(true); return kotlin.Unit.INSTANCE; });
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals(GroupAttentionDialog.CONST_REMIND_DIALOG_TITLE, ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        RecyclerView content = dialog.findViewById(R.id.dialog_content);
        PayFixture.idleUntil(() -> content.getChildCount() > 0 && content.getChildAt(0).isShown());
        assertEquals("加入小岛后就能跟大家互动啦，快点加入吧～", ((TextView) content.getChildAt(0)).getText().toString());
        TextView cancel = dialog.findViewById(R.id.attention_dialog_cancle);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals("再想想", cancel.getText().toString());

        assertTrue(PayFixture.touch(dialog.findViewById(R.id.attention_dialog_getit)));
        assertTrue(joined.get());
    }

    @Test
    public void negativeButtonIsHiddenWhenNoTextIsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GroupAttentionDialog.Companion.showManageExplainDialog(activity, "说明", "内容", () -> kotlin.Unit.INSTANCE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.attention_dialog_cancle).getVisibility());
        assertEquals("我知道了", ((TextView) dialog.findViewById(R.id.attention_dialog_getit)).getText().toString());
        assertFalse(((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString().isEmpty());
    }
}
