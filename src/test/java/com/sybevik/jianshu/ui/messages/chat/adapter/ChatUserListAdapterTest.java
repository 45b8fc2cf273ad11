package com.sybevik.jianshu.ui.messages.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.models.UserRB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatUserListAdapterTest {

    @Test
    public void rowLabelFollowsReceivedAndItsButtonReportsItsOwnUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatUserListAdapter adapter = new ChatUserListAdapter(activity);
        UserRB first = new UserRB();
        first.id = 1;
        first.nickname = "甲";
        UserRB second = new UserRB();
        second.id = 2;
        second.nickname = "乙";
        second.received = true;
        adapter.setUsers(Arrays.asList(first, second));
        adapter.setLabels("打个招呼", "回复");
        final List<UserRB> clicked = new ArrayList<>();
        adapter.setOnUserClickListener((v, user) -> clicked.add(user));

        View row = adapter.getView(0, null, new FrameLayout(activity));
        TextView message = row.findViewById(R.id.tv_write_message);
        assertEquals("打个招呼", message.getText().toString());
        row = adapter.getView(1, row, new FrameLayout(activity));
        assertEquals("乙", ((TextView) row.findViewById(R.id.text_user_name)).getText().toString());
        assertEquals("回复", message.getText().toString());
        assertTrue(message.isSelected());
        message.performClick();
        assertSame(second, clicked.get(0));
    }
}
