package com.obrovan.wireless.post.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrovan.group.R;
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.GroupApiService;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.PostDetailResp;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** A published island post opens, through the group bus, on its middle page with the server's text. */
@RunWith(RobolectricTestRunner.class)
public class PostRelativeMiddlePageActivityServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void publishedPostShowsOnMiddlePage() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");
        Map<String, String> fields = new HashMap<>();
        fields.put("title", "共读第一周");
        fields.put("content", "读完了前三章");
        PostDetailResp post = HttpClientManager.getDefaultRetrofit().create(GroupApiService.class)
                .requestForPost("dushu", null, null, fields).blockingFirst();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(host, "group/startPostDetailMiddlePage/", post.getSlug(), "小岛广场");
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(PostRelativeMiddlePageActivity.class, started).setup().get();
        TextView title = null;
        for (int i = 0; i < 500 && title == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            title = page.findViewById(R.id.tv_post_title);
        }
        assertEquals("共读第一周", title.getText().toString().trim());
        assertEquals("读完了前三章", ((TextView) page.findViewById(R.id.tv_post_content)).getText().toString().trim());
    }

    /** Joining another island from its own page leaves the middle page's join button for the post's island. */
    @Test
    public void joiningAnotherIslandLeavesTheMiddlePagesJoinButton() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");
        Map<String, String> fields = new HashMap<>();
        fields.put("title", "共读第一周");
        PostDetailResp post = HttpClientManager.getDefaultRetrofit().create(GroupApiService.class)
                .requestForPost("dushu", null, null, fields).blockingFirst();
        PayFixture.signIn("13800000002", "password2"); // 周二, not a member of 读书岛

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(host, "group/startPostDetailMiddlePage/", post.getSlug(), "小岛广场");
        Activity page = Robolectric.buildActivity(PostRelativeMiddlePageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        PayFixture.idleUntil(() -> page.findViewById(R.id.group_join) != null && page.findViewById(R.id.group_join).getVisibility() == View.VISIBLE);
        View joinPostsIsland = page.findViewById(R.id.group_join);

        BusinessBus.post(page, "group/startGroupDetail/", "sheying", "摄影岛");
        Activity other = Robolectric.buildActivity(GroupMainPageActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TextView join = other.findViewById(R.id.content_join_btn);
        PayFixture.idleUntil(() -> "加入".contentEquals(join.getText()) && join.getWidth() > 0);
        assertTrue(PayFixture.touch(join));
        PayFixture.idleUntil(() -> "已加入".contentEquals(join.getText()));

        assertEquals(View.VISIBLE, joinPostsIsland.getVisibility()); // still not a member of 读书岛
    }
}
