package com.sybevik.jianshu.novel.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.FreeNoteResp;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.pay.AccountModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.novel.presenter.view.NovelDetailView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** The novel screen's presenter loads the book from the server stand-in and follows and unfollows it. */
@RunWith(RobolectricTestRunner.class)
public class NovelDetailPresenterServerTest {

    private ApiServer server;
    private final List<Object> events = new ArrayList<>();

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
        // this test's API calls queue log events in the tracker's uploader; drop them so they
        // do not shift the batches later tests count
        try {
            java.lang.reflect.Field pending = com.obrovan.wireless.tracker.event.EventUploader.class.getDeclaredField("pendingEvents");
            pending.setAccessible(true);
            ((java.util.Collection<?>) pending.get(com.obrovan.wireless.tracker.event.EventUploader.getInstance())).clear();
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void bookLoadsAndFollowTogglesOnTheServer() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NovelDetailPresenter presenter = new NovelDetailPresenter(activity, new NovelDetailView<Notebook>() {
            public void onLoadStart() { }
            public void onNotebookLoaded(Notebook model, boolean isFirst) { events.add(model); }
            public void onLoadFailed() { events.add("failed"); }
            public void onFollowStart() { }
            public void onFollowSuccess(NovelOrNoteBookSubscribeRB model) { events.add(model); }
            public void onUnfollowStart() { }
            public void onUnfollowSuccess(NovelOrNoteBookSubscribeRB model) { events.add(model); }
            public void onFreeNoteLoaded(FreeNoteResp model) { }
            public void onFreeNoteUnavailable() { }
            public void onAccountStart() { }
            public void onAccountLoaded(AccountModel account) { }
        });

        // the seed's second writer's notebook "读书笔记" (id 4: two users, then two notebooks)
        presenter.loadNotebook("4", true);
        waitFor(1);
        Notebook book = (Notebook) events.get(0);
        assertEquals("读书笔记", book.getName());
        assertFalse(presenter.isOwnNotebook(book));

        presenter.toggleFollow(false, "4");
        waitFor(2);
        assertTrue(((NovelOrNoteBookSubscribeRB) events.get(1)).is_subscribed);
        presenter.toggleFollow(true, "4");
        waitFor(3);
        assertFalse(((NovelOrNoteBookSubscribeRB) events.get(2)).is_subscribed);

        presenter.loadNotebook("999", false);
        waitFor(4);
        assertEquals("failed", events.get(3));
    }
}
