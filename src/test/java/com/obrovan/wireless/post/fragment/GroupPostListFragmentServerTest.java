package com.obrovan.wireless.post.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.group.R;
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.GroupApiService;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** An island's page lists its posts, newest first, in its "latest" tab. */
@RunWith(RobolectricTestRunner.class)
public class GroupPostListFragmentServerTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void latestTabListsTheIslandsPostsNewestFirst() throws Exception {
        server = PayFixture.signedIn(); // 林一, a member of 读书岛
        GroupApiService islands = HttpClientManager.getDefaultRetrofit().create(GroupApiService.class);
        for (String title : new String[]{"共读第一周", "共读第二周"}) {
            islands.requestForPost("dushu", null, null, Collections.singletonMap("title", title)).blockingFirst();
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GroupMainPageActivity.Companion.launch(host, "dushu", "其他", true);
        GroupMainPageActivity page = Robolectric.buildActivity(GroupMainPageActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView posts = page.findViewById(R.id.rv_post_list);
        PayFixture.idleUntil(() -> posts.getChildCount() >= 2 && posts.getChildAt(1).findViewById(R.id.tv_post_title).isShown());

        assertEquals("共读第二周", title(posts, 0));
        assertEquals("共读第一周", title(posts, 1));
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_post_title)).getText().toString();
    }
}
