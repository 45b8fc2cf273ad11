package com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.SubscribeRecommendContract;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.SubscribeRecommendView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apiserver.ApiServer;

/** Recommended subscriptions for a user who follows nobody yet, from the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeRecommendPresenterTest {

    private ApiServer server;
    private final StringBuilder calls = new StringBuilder();
    private final SubscribeRecommendView view = new SubscribeRecommendView() {
        @Override public int getPageIndex() { return 10; }
        @Override public int getPageSize() { return 10; }
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public boolean isActive() { return true; }
        @Override public void showProgress() { calls.append("progress "); }
        @Override public void hideProgress() { calls.append("hide "); }
        @Override public void showList(List<DefaultEntity> items) {
            calls.append("list");
            for (DefaultEntity e : items) calls.append(' ').append(e.getType()).append(e.user != null ? ":" + e.user.nickname : "");
            calls.append(' ');
        }
        @Override public void showMoreList(List<DefaultEntity> items) { calls.append("more "); }
        @Override public void showLoadFailure() { calls.append("failure "); }
        @Override public void displayError() { calls.append("error "); }
        @Override public void setPresenter(SubscribeRecommendContract presenter) { }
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
    public void aUserWithoutSubscriptionsGetsTitledRecommendations() throws Exception {
        PayFixture.signIn("13800000001", "password1");
        try {
            new SubscribeRecommendPresenter(view).start();
            // search row, banner, then each source under its title row, divided by type 16
            awaitCalls("progress hide list 32 64 4 1:周二 16 4 1:Haruki 16 8 2 16 8 2 ");
        } finally {
            UserSessionManager.getInstance().clearCurrentUser();
        }
    }

    @Test
    public void withoutSignInTheCheckFailsWithTheErrorView() throws Exception {
        new SubscribeRecommendPresenter(view).start();
        awaitCalls("progress hide error ");
    }

    private void awaitCalls(String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !calls.toString().equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, calls.toString());
    }
}
