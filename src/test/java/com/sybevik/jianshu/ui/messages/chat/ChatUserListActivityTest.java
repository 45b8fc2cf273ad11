package com.sybevik.jianshu.ui.messages.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.Chat;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** Sharing into a chat: the list shows the chats the server answers, and the dialog sends the shared text. */
@RunWith(RobolectricTestRunner.class)
public class ChatUserListActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void listsChatsAndSendsTheSharedTextToTheChosenUser() throws Exception {
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "13800000002";
        account.password = "password2";
        UserRB other = HttpClientManager.getApiService().signIn(account).blockingFirst();
        account.sign_in_name = "13800000001";
        account.password = "password1";
        UserSessionManager.getInstance().updateUser(HttpClientManager.getApiService().signIn(account).blockingFirst());
        Map<String, String> params = new HashMap<>();
        params.put("opposite_user_id", other.id + "");
        params.put("content", "你好");
        HttpClientManager.getApiService().sendChatMessage(params).blockingFirst();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUserListActivity.class).putExtra("KEY_DATA", "一篇文章");
        ChatUserListActivity activity = Robolectric.buildActivity(ChatUserListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview_userlist);
        for (int i = 0; i < 500 && activity.chatUserAdapter.getCount() == 0; i++) idle();
        assertEquals(1, activity.chatUserAdapter.getCount());

        PayFixture.idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).isShown() && list.getChildAt(0).getHeight() > 0 && !PayFixture.requesting());
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(list.getChildAt(0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        PayFixture.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).isShown()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).getWidth() > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(dialog.findViewById(R.id.tv_send)));
        List<Chat> chats = null;
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) idle();
        assertTrue(activity.isFinishing());
        chats = HttpClientManager.getApiService().getChats(1, 10).blockingFirst();
        assertEquals("一篇文章", chats.get(0).last_message_content);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
