package com.sybevik.jianshu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.ChatMessage;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apiserver.ApiServer;

/** A message typed in the chat screen and sent reaches the server in the conversation with that user. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessagesActivityTest {

    private ApiServer server;
    private UserRB other;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void sentMessageReachesServer() throws Exception {
        ChatMessagesActivity activity = openChatWithZhou2();
        ((EditText) activity.findViewById(R.id.edit_message)).setText("你好，周二");
        assertTrue(PayFixture.touch(activity.findViewById(R.id.text_post_message)));
        List<ChatMessage> sent = sentMessages(1);
        assertEquals("你好，周二", sent.get(sent.size() - 1).content);
    }

    /** A message sent while the one before is still on its way goes out after it. */
    @Test
    public void messageSentWhileAnotherIsSendingReachesServerToo() throws Exception {
        ChatMessagesActivity activity = openChatWithZhou2();
        PayFixture.settle();  // the screen's own first requests are answered before the server is held
        EditText input = activity.findViewById(R.id.edit_message);
        synchronized (server) {  // the server answers no request until both are typed, so the first is still sending
            input.setText("第一条");
            assertTrue(PayFixture.touch(activity.findViewById(R.id.text_post_message)));
            PayFixture.resetClickFilters();
            input.setText("第二条");
            assertTrue(PayFixture.touch(activity.findViewById(R.id.text_post_message)));
        }
        List<ChatMessage> sent = sentMessages(2);
        assertEquals(2, sent.size());
        assertEquals("第二条", sent.get(sent.size() - 1).content);
    }

    private ChatMessagesActivity openChatWithZhou2() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");
        other = HttpClientManager.getApiService().getUserById("zhou2").blockingFirst();

        ChatMessagesActivity activity = Robolectric.buildActivity(ChatMessagesActivity.class,
                new Intent().putExtra("KEY_DATA", other)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The conversation's messages on the server, once it holds the given count or after about 5 s. */
    private List<ChatMessage> sentMessages(int count) throws InterruptedException {
        List<ChatMessage> sent = null;
        for (int i = 0; i < 500 && (sent == null || sent.size() < count); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            sent = HttpClientManager.getApiService().getChatMessages(other.id, 15).blockingFirst();
        }
        return sent;
    }
}
