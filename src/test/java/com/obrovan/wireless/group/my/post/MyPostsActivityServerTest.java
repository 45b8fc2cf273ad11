package com.obrovan.wireless.group.my.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.obrovan.group.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.GroupApiService;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** "My posts", opened through the group bus, lists the posts the signed-in user published. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsActivityServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void publishedPostIsListed() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "13800000001";
        account.password = "password1";
        UserRB me = HttpClientManager.getApiService().signIn(account).blockingFirst();
        UserSessionManager.getInstance().updateUser(me);
        Map<String, String> fields = new HashMap<>();
        fields.put("title", "我的读书笔记");
        fields.put("content", "第一章读完");
        HttpClientManager.getDefaultRetrofit().create(GroupApiService.class).requestForPost("dushu", null, null, fields).blockingFirst();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(host, "group/startMyPostsActivity/", String.valueOf(me.id), "我的页面");
        Activity page = Robolectric.buildActivity(MyPostsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView title = null;
        for (int i = 0; i < 500 && title == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            title = page.findViewById(R.id.tv_post_title);
        }
        assertEquals("我的读书笔记", title.getText().toString().trim());
    }
}
