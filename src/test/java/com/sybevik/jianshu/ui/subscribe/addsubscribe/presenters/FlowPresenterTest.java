package com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.flow.Flow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apiserver.ApiServer;

/** The hot-note feed of the follow tab (signed out) against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlowPresenterTest {

    private ApiServer server;
    private final StringBuilder calls = new StringBuilder();
    private final FlowView view = new FlowView() {
        @Override public void refreshAds() { }
        @Override public void showFlows(boolean stayPositionOnEmpty, List<Flow> flows) { calls.append("shown ").append(titles(flows)); }
        @Override public void insertFlows(List<Flow> flows) { calls.append("inserted "); }
        @Override public void appendFlows(List<Flow> flows) { calls.append("appended ").append(titles(flows)); }
        @Override public void hideLoading() { calls.append("hide "); }
        @Override public void showLoading() { calls.append("loading "); }
        @Override public void showError() { calls.append("error "); }
    };

    @Before
    public void setUp() throws Exception {
        server = PayFixture.started();
    }

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void showsTheServersHotNotesThenAppendsTheNextPage() throws Exception {
        FlowPresenter presenter = new FlowPresenter(view);
        presenter.start();
        awaitCalls("loading shown 城南旧事,春日读书记 hide ");
        presenter.loadMoreFlows();
        awaitCalls("loading shown 城南旧事,春日读书记 hide loading appended  hide ");   // the shown notes (seen_ids) stay out
    }

    @Test
    public void aFailedFirstPageShowsTheErrorAndTheNextStartMayRequestAgain() throws Exception {
        server.stop();
        FlowPresenter presenter = new FlowPresenter(view);
        presenter.start();
        awaitCalls("loading error hide ");
        presenter.start();
        awaitCalls("loading error hide loading error hide ");
    }

    private static String titles(List<Flow> flows) {
        StringBuilder s = new StringBuilder();
        for (Flow f : flows) s.append(s.length() == 0 ? "" : ",").append(f.getFlowObject().getFlowNote().getTitle());
        return s.append(' ').toString();
    }

    private void awaitCalls(String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !calls.toString().equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, calls.toString());
    }
}
