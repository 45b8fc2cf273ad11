package com.sybevik.jianshu.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.messages.submission.SubmissionRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterFragmentTest {

    @Test
    public void messageTabListsOneEntryPerNotificationKind() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MessageCenterFragment.newInstance()).commitNow();
        LinearLayout entries = activity.findViewById(R.id.ll_message_entries);
        assertEquals(6, entries.getChildCount());
        assertEquals("评论", ((TextView) entries.getChildAt(0)).getText().toString());
        assertEquals("其他消息", ((TextView) entries.getChildAt(5)).getText().toString());

        PayFixture.idleUntil(() -> entries.getChildAt(3).isShown() && entries.getChildAt(3).getWidth() > 0);
        assertTrue(PayFixture.touch(entries.getChildAt(3)));
        assertEquals(SubmissionRequestActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
