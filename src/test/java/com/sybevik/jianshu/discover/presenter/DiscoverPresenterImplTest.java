package com.sybevik.jianshu.discover.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybevik.jianshu.core.db.helper.PageCacheDaoHelper;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.discover.DiscoverPresenter;
import com.sybevik.jianshu.discover.DiscoverView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apiserver.ApiServer;

/** A category page of the recommendation pager: its flows come from the API server stand-in and are cached per category. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverPresenterImplTest {

    private ApiServer server;
    private final StringBuilder calls = new StringBuilder();
    private final DiscoverView view = new DiscoverView() {
        @Override public boolean isActive() { return true; }
        @Override public void hideProgress() { calls.append("hide "); }
        @Override public void showRefreshError() { calls.append("refreshError "); }
        @Override public void showLoadMoreError() { calls.append("moreError "); }
        @Override public void showProgress() { calls.append("progress "); }
        @Override public void showFlows(boolean refresh, int page, List<Flow> list) {
            calls.append("flows ").append(refresh).append(' ').append(page).append(' ').append(list.size()).append(' ');
        }
        @Override public void showBanners(List<BannerRB> banners) { }
        @Override public void showSubBanners(List<SubBanneRb> readySubBanners) { }
        @Override public void setPresenter(DiscoverPresenter presenter) { }
    };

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
    public void firstStartLoadsTheServersFlowsAndTheNextStartResumesAfterTheCachedPage() throws Exception {
        new DiscoverPresenterImpl(view, 7).start();
        awaitCalls("progress hide flows true 1 2 ");
        for (int i = 0; i < 500 && PageCacheDaoHelper.getCacheFromDBByPageId("7") == null; i++) Thread.sleep(10);
        new DiscoverPresenterImpl(view, 7).start();
        awaitCalls("progress hide flows true 1 2 flows true 2 2 ");
    }

    @Test
    public void aFailedFirstLoadReportsARefreshError() throws Exception {
        server.stop();
        new DiscoverPresenterImpl(view, 8).start();
        awaitCalls("progress hide refreshError ");
    }

    private void awaitCalls(String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !calls.toString().equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, calls.toString());
    }
}
