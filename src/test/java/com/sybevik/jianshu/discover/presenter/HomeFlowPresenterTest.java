package com.sybevik.jianshu.discover.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.discover.FlowView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import apiserver.ApiServer;

/** The home feed presenter against the API server stand-in, which serves no feed at this address. */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowPresenterTest {

    private ApiServer server;
    private final StringBuilder calls = new StringBuilder();
    private final List<Integer> shown = new ArrayList<>();
    private final FlowView view = new FlowView() {
        @Override public void onLoadStart() { calls.append("start "); }
        @Override public void onLoadComplete() { calls.append("complete "); }
        @Override public void onFirstPageFailed() { calls.append("failed "); }
        @Override public void showMoreFlows(List<Flow> list) { calls.append("more "); note(list); }
        @Override public void showRefreshedFlows(List<Flow> list) { calls.append("refreshed "); }
        @Override public void showFirstPage(boolean isEmpty, List<Flow> flows) { calls.append("first "); note(flows); }
        private void note(List<Flow> flows) {
            for (Flow f : flows) shown.add(f.getFlowObject().getFlowNote().getId());
        }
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
    public void failedFirstPageIsReportedAndTheNextLoadMayStart() throws Exception {
        HomeFlowPresenter presenter = new HomeFlowPresenter(view);
        presenter.loadWithCategory(server.url() + "/v2/no_such_feed");
        awaitCalls("start failed complete ");
        presenter.refresh();
        awaitCalls("start failed complete start complete ");
    }

    @Test
    public void loadMoreShowsTheNextPageNotTheFirstAgain() throws Exception {
        HomeFlowPresenter presenter = new HomeFlowPresenter(view);
        presenter.loadWithCategory(server.url() + "/v4/search/top_notes");
        awaitCalls("start first complete ");
        assertFalse(shown.isEmpty());
        presenter.loadMore();
        awaitCalls("start first complete more complete ");
        assertEquals(new HashSet<>(shown).size(), shown.size());
    }

    private void awaitCalls(String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !calls.toString().equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, calls.toString());
    }
}
