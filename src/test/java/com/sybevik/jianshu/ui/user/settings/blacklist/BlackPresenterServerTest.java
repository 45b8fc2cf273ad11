package com.sybevik.jianshu.ui.user.settings.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** The blacklist screen's presenter lists the users the signed-in user has blocked, from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BlackPresenterServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void blockedUserIsListedAndRefreshStops() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");
        HttpClientManager.getApiService().addToBlacklist("2").blockingFirst();

        final List<List<CommonUser>> shown = new ArrayList<>();
        final boolean[] refreshHidden = {false};
        BlackPresenter presenter = new BlackPresenter(new BaseBlackContact.View() {
            public Context getContext() { return RuntimeEnvironment.getApplication(); }
            public void firstDisplayData(List<? extends CommonUser> model) { shown.add(new ArrayList<CommonUser>(model)); }
            public void displayData(List<? extends CommonUser> model) { }
            public void hideRefreshView() { refreshHidden[0] = true; }
            public void showLoadingMoreErrorView() { }
        });
        presenter.requestData();
        for (int i = 0; i < 500 && !refreshHidden[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(refreshHidden[0]);
        assertEquals(1, shown.get(0).size());
        assertEquals("周二", shown.get(0).get(0).nickname);
        assertTrue(presenter.getHeaderText().startsWith("加入黑名单后"));
    }
}
