package com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.AddSubscribePresenter;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.AddSubscribeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apiserver.ApiServer;

/** The recommended authors and collections of the recommendation screens, from the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFeedPresenterTest {

    private ApiServer server;
    private final StringBuilder shown = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void theFirstPageShowsTheServersAuthorsAndCollections() throws Exception {
        new RecommendFeedPresenter(view, new String[]{"user", "collection"}).start();
        waitFor();
        assertEquals("loaded 1:林一 1:周二 1:Haruki 2:读书 2:首页投稿", shown.toString());
    }

    @Test
    public void aFailedFirstPageShowsTheFailureAndAFailedNextPageTheError() throws Exception {
        server.stop();
        RecommendFeedPresenter presenter = new RecommendFeedPresenter(view, new String[]{"user"});
        presenter.start();
        waitFor();
        presenter.loadMore(2, 10, new String[0]);
        waitFor();
        assertEquals("failed error", shown.toString().trim());
    }

    private void waitFor() throws InterruptedException {
        int before = shown.length();
        for (int i = 0; i < 500 && shown.length() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private final AddSubscribeView view = new AddSubscribeView() {
        @Override public int getPageCount() { return 10; }
        @Override public int getNextPage() { return 2; }
        @Override public void onDataLoaded(List<DefaultEntity> entities) {
            shown.append("loaded");
            for (DefaultEntity e : entities) {
                shown.append(' ').append(e.getType()).append(':')
                        .append(e.getType() == 1 ? e.user.nickname : e.collection.title);
            }
        }
        @Override public void appendItems(List<DefaultEntity> items) { shown.append("appended "); }
        @Override public void onLoadFailed() { shown.append("failed "); }
        @Override public void displayError() { shown.append("error "); }
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public boolean isActive() { return true; }
        @Override public void setPresenter(AddSubscribePresenter presenter) { }
    };
}
