package com.sybevik.jianshu.common.widget.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrovan.haruki.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.base.dialog.ContextMenu2;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void confirmDialogShowsTitleAndMessage() {
        SimpleDialog dialog = new SimpleDialog(activity, 2).setTitleText("温馨提示").setMessage("确定删除吗？");
        dialog.show();
        assertEquals("温馨提示", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        TextView message = (TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.frame_content)).getChildAt(0);
        assertEquals("确定删除吗？", message.getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // the form is taller than the default 470 dp window; a phone's 640 dp holds it
    public void otherReasonNeedsTwoCharacters() throws Exception {
        ReportDialog dialog = new ReportDialog(activity);
        final int[] submitted = {0};
        dialog.setReportListener(v -> submitted[0]++);
        dialog.show();
        View positive = dialog.findViewById(R.id.tv_positive);
        PayFixture.idleUntil(() -> positive.isShown() && positive.getWidth() > 0);
        assertTrue(PayFixture.touch(dialog.findViewById(R.id.row_other)));
        assertTrue(dialog.findViewById(R.id.tv_switch_other).isSelected());
        assertFalse(dialog.findViewById(R.id.tv_switch_ad).isSelected());

        EditText content = (EditText) dialog.findViewById(R.id.report_content);
        content.setText("a");
        assertTrue(PayFixture.touch(positive));
        assertEquals(0, submitted[0]);

        content.setText("抄袭");
        assertTrue(PayFixture.touch(positive));
        assertEquals(1, submitted[0]);
        assertEquals("抄袭", dialog.getContent());
    }

    @Test
    public void confirmAnswersOnConfirmAndContextMenuPassesTheTappedItem() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.theme_day);
        AppCompatActivity compat = controller.setup().get();
        final int[] confirmed = {0};
        AlertDialog dialog = ConfirmDialog.show(compat, "温馨提示", "确定退出吗？", "确定", "取消",
                () -> confirmed[0]++, null);
        PayFixture.idleUntil(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).getWidth() > 0);
        assertTrue(PayFixture.touch(dialog.getButton(AlertDialog.BUTTON_POSITIVE)));
        assertEquals(1, confirmed[0]);

        final int[] clicked = {0};
        ContextMenu2 menu = new ContextMenu2(compat, new ContextMenu2.MenuItemListener() {
            @Override
            public void onMenuItemClick(ContextMenu2.MenuItem2 item, android.app.Dialog d) {
                clicked[0] = item.id;
            }
        });
        ArrayList<ContextMenu2.MenuItem2> items = new ArrayList<>();
        ContextMenu2.MenuItem2 delete = new ContextMenu2.MenuItem2();
        delete.id = 7;
        delete.title = "删除";
        items.add(delete);
        menu.addItems(items);
        menu.show();
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recycler_view);
        PayFixture.idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).isShown());
        TextView row = (TextView) list.getChildAt(0);
        assertEquals("删除", row.getText().toString());
        assertTrue(PayFixture.touch(row));
        assertEquals(7, clicked[0]);
    }
}
