package com.obrovan.wireless.group.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrovan.group.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.GroupApiService;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Map;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** The island page (bus group/startGroupDetail/) shows the server's island; joining it reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class GroupMainPageActivityServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private static void waitFor(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 300 && !text.contentEquals(view.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void islandIsShownAndJoined() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(host, "group/startGroupDetail/", "dushu", "读书岛");
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(GroupMainPageActivity.class, started).setup().get();
        waitFor(page.findViewById(R.id.toolbar_title), "读书岛");
        waitFor(page.findViewById(R.id.content_join_member), "1名简友已加入");
        TextView join = page.findViewById(R.id.content_join_btn);
        assertEquals("加入", join.getText().toString());

        assertTrue(PayFixture.touch(join));
        waitFor(join, "已加入");
        GroupApiService service = HttpClientManager.getDefaultRetrofit().create(GroupApiService.class);
        assertEquals(Integer.valueOf(2), service.requestGroupMainPage("dushu").blockingFirst().getMembers_count());
    }

    @Test
    public void joinTappedSignedOutWorksOnceSignedIn() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(host, "group/startGroupDetail/", "dushu", "读书岛");
        Activity page = Robolectric.buildActivity(GroupMainPageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(page.findViewById(R.id.content_join_member), "1名简友已加入");
        TextView join = page.findViewById(R.id.content_join_btn);
        assertTrue(PayFixture.touch(join));   // signed out: the login screen opens instead
        PayFixture.signIn("13800000002", "password2");

        assertTrue(PayFixture.touch(join));
        waitFor(join, "已加入");
    }

    /** Joining another island from its own page leaves an open island page's join button and member count as they were. */
    @Test
    public void joiningAnotherIslandLeavesThisIslandsPage() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(host, "group/startGroupDetail/", "dushu", "读书岛");
        Activity page = Robolectric.buildActivity(GroupMainPageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(page.findViewById(R.id.content_join_member), "1名简友已加入");
        BusinessBus.post(page, "group/startGroupDetail/", "sheying", "摄影岛");
        Activity other = Robolectric.buildActivity(GroupMainPageActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        waitFor(other.findViewById(R.id.toolbar_title), "摄影岛");
        TextView join = other.findViewById(R.id.content_join_btn);
        waitFor(join, "加入");
        assertTrue(PayFixture.touch(join));
        waitFor(join, "已加入");

        assertEquals("加入", ((TextView) page.findViewById(R.id.content_join_btn)).getText().toString());
        assertEquals("1名简友已加入", ((TextView) page.findViewById(R.id.content_join_member)).getText().toString());
    }

    /** Rotated: the island page the system rebuilds still lists the island's posts. */
    @Test
    public void islandPageStillShowsItsPostsWhenRecreated() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");
        GroupApiService islands = HttpClientManager.getDefaultRetrofit().create(GroupApiService.class);
        islands.requestForPost("dushu", null, null, Map.of("title", "共读第一周")).blockingFirst();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(host, "group/startGroupDetail/", "dushu", "读书岛");
        ActivityController<GroupMainPageActivity> page = Robolectric.buildActivity(GroupMainPageActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        PayFixture.idleUntil(() -> PayFixture.texts(page.get().findViewById(R.id.group_vp)).contains("共读第一周"));

        page.recreate(); // rotated
        ViewPager posts = page.get().findViewById(R.id.group_vp);
        PayFixture.idleUntil(() -> PayFixture.texts(posts).contains("共读第一周"));

        assertTrue(PayFixture.texts(posts), PayFixture.texts(posts).contains("共读第一周"));
    }

    /** The 荣誉墙 tab opens and shows the island's founding date, also on the page the system rebuilds when rotated. */
    @Test
    public void honourWallShowsTheIslandsInfoAlsoWhenRecreated() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");
        GroupApiService islands = HttpClientManager.getDefaultRetrofit().create(GroupApiService.class);
        String founded = new SimpleDateFormat("yyyy年MM月dd日").format(islands.requestGroupMainPage("dushu").blockingFirst().getCreated_at() * 1000);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(host, "group/startGroupDetail/", "dushu", "读书岛");
        ActivityController<GroupMainPageActivity> page = Robolectric.buildActivity(GroupMainPageActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        waitFor(page.get().findViewById(R.id.content_join_member), "1名简友已加入");
        assertTrue(PayFixture.touch(PayFixture.find(page.get().findViewById(R.id.group_tb_user), "荣誉墙")));
        ViewPager tabs = page.get().findViewById(R.id.group_vp);
        PayFixture.idleUntil(() -> PayFixture.texts(tabs).contains(founded));
        assertTrue(PayFixture.texts(tabs), PayFixture.texts(tabs).contains(founded));

        page.recreate(); // rotated
        waitFor(page.get().findViewById(R.id.content_join_member), "1名简友已加入");
        assertTrue(PayFixture.touch(PayFixture.find(page.get().findViewById(R.id.group_tb_user), "荣誉墙")));
        ViewPager rebuilt = page.get().findViewById(R.id.group_vp);
        PayFixture.idleUntil(() -> PayFixture.texts(rebuilt).contains(founded));

        assertTrue(PayFixture.texts(rebuilt), PayFixture.texts(rebuilt).contains(founded));
    }
}
