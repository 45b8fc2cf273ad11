package com.obrovan.wireless.group.my.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.obrovan.group.R;
import com.obrovan.wireless.group.my.post.MyLikedPostsActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.GroupApiService;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.collection.MineCollectionAndNotebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** 周二 founds 摄影岛 (its first member) and joins 读书岛: his islands page and his bookcase's island tab list them by his role; his liked posts list the post he liked. */
@RunWith(RobolectricTestRunner.class)
public class MyIslandsServerTest {

    private ApiServer server;
    private GroupApiService service;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = PayFixture.signedIn();
        PayFixture.signIn("13800000002", "password2");
        service = HttpClientManager.getDefaultRetrofit().create(GroupApiService.class);
        service.requestJoinGroup("sheying").blockingFirst();
        service.requestJoinGroup("dushu").blockingFirst();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void managedAndJoinedIslandsAreInTheirTabs() throws Exception {
        BusinessBus.post(host, "group/startMyMangerGroupActivity/", "2");
        Activity page = Robolectric.buildActivity(MyMangerGroupActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        PayFixture.idleUntil(() -> !texts(root, R.id.tv_group_name).isEmpty());
        assertEquals("[摄影岛]", texts(root, R.id.tv_group_name).toString());
        assertEquals("[岛主]", texts(root, R.id.tv_group_role).toString());

        View joined = ((TabLayout) page.findViewById(com.obrovan.jshulib.R.id.tabLayout)).getTabAt(1).view;
        assertTrue(joined.getHeight() > 0 && page.findViewById(com.obrovan.jshulib.R.id.titlebar_navigation_title).getHeight() > 0); // the tabs and title above the pages
        assertTrue(page.findViewById(com.obrovan.jshulib.R.id.titlebar_navigation) instanceof ImageView back && back.getDrawable() != null && back.getWidth() > 0 && back.isShown()); // the back key shows
        assertTrue(PayFixture.touch(joined));
        PayFixture.idleUntil(() -> texts(root, R.id.tv_group_name).contains("读书岛"));
        assertEquals("[摄影岛, 读书岛]", texts(root, R.id.tv_group_name).toString()); // both tabs are laid out now
    }

    @Test
    public void bookcaseIslandTabListsManagedIslands() throws Exception {
        BusinessBus.post(host, "mainApps/to_my_collection", UserSessionManager.getInstance().getCurrentUser());
        Activity page = Robolectric.buildActivity(MineCollectionAndNotebookActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        PayFixture.idleUntil(() -> !texts(root, R.id.tv_group_name).isEmpty());

        assertEquals("[摄影岛]", texts(root, R.id.tv_group_name).toString());
    }

    @Test
    public void likedPostIsListed() throws Exception {
        service.requestLikePost(service.requestForPost("dushu", null, null, Map.of("title", "共读城南旧事")).blockingFirst().getSlug(), "like").blockingFirst();
        BusinessBus.post(host, "group/startMyLikedPosts/", 2L);
        Activity page = Robolectric.buildActivity(MyLikedPostsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        PayFixture.idleUntil(() -> page.findViewById(R.id.tv_post_title) != null);

        assertEquals("共读城南旧事", ((TextView) page.findViewById(R.id.tv_post_title)).getText().toString().trim());
        assertEquals("0评论 · 1赞", ((TextView) page.findViewById(R.id.tv_comment_like)).getText().toString());
    }

    /** The shown texts of the views with the id, in layout order. */
    static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        return out;
    }
}
