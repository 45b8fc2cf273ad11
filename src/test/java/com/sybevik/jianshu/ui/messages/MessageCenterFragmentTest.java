package com.sybevik.jianshu.ui.messages;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jianshu.foundation.AppState;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterFragmentTest {

    @Test
    public void messageTabListsOneEntryPerNotificationKind() {
        AppState.setContext(RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MessageCenterFragment.newInstance()).commitNow();
        LinearLayout entries = activity.findViewById(R.id.ll_message_entries);
        assertEquals(5, entries.getChildCount());
        assertEquals("评论", ((TextView) entries.getChildAt(0)).getText().toString());
        assertEquals("其他消息", ((TextView) entries.getChildAt(4)).getText().toString());
    }
}
