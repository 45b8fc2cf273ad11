package com.sybevik.jianshu.ui.messages.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.Chat;
import com.sybevik.jianshu.core.http.models.ChatMessage;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** A chat message sent through ApiManager to the API server stand-in; the chat list row shows the other user. */
@RunWith(RobolectricTestRunner.class)
public class ChatListAdapterTest {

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
    public void sentMessageOpensAChatListedWithTheOtherUsersName() throws Exception {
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
        final List<ChatMessage> sent = new ArrayList<>();
        ApiManager.getInstance().sendChatMessage(params, new DefaultHttpCallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage message) {
                sent.add(message);
            }
        });
        await(sent);
        final List<List<Chat>> listed = new ArrayList<>();
        ApiManager.getInstance().getChats(1, 10, new DefaultHttpCallback<List<Chat>>() {
            @Override
            public void onSuccess(List<Chat> chats) {
                listed.add(chats);
            }
        });
        await(listed);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatListAdapter adapter = new ChatListAdapter(activity);
        adapter.setChats(listed.get(0));
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals(other.nickname, ((TextView) row.findViewById(R.id.text_user_name)).getText().toString());
    }

    private static void await(List<?> filled) throws InterruptedException {
        for (int i = 0; i < 500 && filled.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, filled.size());
    }
}
