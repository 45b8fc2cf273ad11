package com.sybevik.jianshu.ui.messages.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.sybevik.jianshu.activity.ChatMessagesActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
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

import apiserver.ApiServer;

/** Picking a chat partner: the people the signed-in user follows come from the API server stand-in, and a row's 发私信 opens a chat. */
@RunWith(RobolectricTestRunner.class)
public class SearchChatUserActivityTest {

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
    public void listsTheFollowedUsers() throws Exception {
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "13800000002";
        account.password = "password2";
        UserRB other = HttpClientManager.getApiService().signIn(account).blockingFirst();
        account.sign_in_name = "13800000001";
        account.password = "password1";
        UserSessionManager.getInstance().updateUser(HttpClientManager.getApiService().signIn(account).blockingFirst());
        HttpClientManager.getApiService().followUser(other.id + "").blockingFirst();

        SearchChatUserActivity activity = Robolectric.buildActivity(SearchChatUserActivity.class).setup().get();
        for (int i = 0; i < 500 && activity.userAdapter.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, activity.userAdapter.getCount());
        assertEquals(other.nickname, activity.userAdapter.getUsers().get(0).nickname);
        // the row's 发私信 opens a chat with him
        TextView write = activity.listView.findViewById(com.obrovan.haruki.R.id.tv_write_message);
        assertTrue("发私信".contentEquals(write.getText()) && PayFixture.touch(write));
        assertEquals(other.id, ((UserRB) PayFixture.nextStarted(ChatMessagesActivity.class).getSerializableExtra("KEY_DATA")).id);
    }
}
