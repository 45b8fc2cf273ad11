package com.sybevik.jianshu.common.widget.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.obrovan.haruki.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jianshu.foundation.AppState;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        AppState.setContext(RuntimeEnvironment.getApplication());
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
    public void otherReasonNeedsTwoCharacters() {
        ReportDialog dialog = new ReportDialog(activity);
        final int[] submitted = {0};
        dialog.setReportListener(v -> submitted[0]++);
        dialog.show();
        dialog.findViewById(R.id.row_other).performClick();
        assertTrue(dialog.findViewById(R.id.tv_switch_other).isSelected());
        assertFalse(dialog.findViewById(R.id.tv_switch_ad).isSelected());

        EditText content = (EditText) dialog.findViewById(R.id.report_content);
        content.setText("a");
        dialog.findViewById(R.id.tv_positive).performClick();
        assertEquals(0, submitted[0]);

        content.setText("抄袭");
        dialog.findViewById(R.id.tv_positive).performClick();
        assertEquals(1, submitted[0]);
        assertEquals("抄袭", dialog.getContent());
    }
}
