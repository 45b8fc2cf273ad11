package com.sybevik.jianshu.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.callback.RequestState;
import com.sybevik.jianshu.core.http.models.CollectionTinyUser;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.novel.adapter.FollowListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;
import jianshu.foundation.event.EventBus;

/** The book's followers screen lists the users who follow it on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NovelFollowingActivityServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void aFollowerOfTheBookIsListed() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");
        HttpClientManager.getApiService().subscribeNotebook("4").blockingFirst();

        Notebook notebook = new Notebook();
        notebook.setNotebook_id("4");
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NovelFollowingActivity.Companion.launch(host, notebook);
        NovelFollowingActivity activity = Robolectric.buildActivity(NovelFollowingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        RecyclerView list = activity.findViewById(R.id.follow_recycler);
        boolean[] shown = {false};
        PayFixture.idleUntil(() -> { // the screen's own layout of the list's rows
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.follow_subscribers_title);
                shown[0] |= name != null && name.isShown() && "林一".contentEquals(name.getText());
            }
            return shown[0];
        });
        assertTrue(shown[0]);
    }

    @Test
    public void aClosedScreensListNoLongerFollowsFollowChanges() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");
        HttpClientManager.getApiService().subscribeNotebook("4").blockingFirst();

        Notebook notebook = new Notebook();
        notebook.setNotebook_id("4");
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NovelFollowingActivity.Companion.launch(host, notebook);
        ActivityController<NovelFollowingActivity> controller = Robolectric.buildActivity(NovelFollowingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        RecyclerView list = controller.get().findViewById(R.id.follow_recycler);
        FollowListAdapter adapter = (FollowListAdapter) list.getAdapter();
        PayFixture.idleUntil(() -> !adapter.getAllItems().isEmpty());
        CollectionTinyUser follower = adapter.getAllItems().get(0);
        boolean following = follower.is_following_user;

        controller.pause().stop().destroy();
        RequestState changed = new RequestState();
        changed.lastUpdated = follower.id;
        changed.enabled = !following;
        EventBus.getInstance().post(changed);

        assertEquals(following, follower.is_following_user);
    }
}
