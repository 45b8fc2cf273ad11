package com.sybevik.jianshu.ui.user.userinfo.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.CollectionAndNotebookListRsp;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.user.userinfo.UserListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** The "my follows" tabs ask the server for one kind of subscription each; page 1 replaces the list. */
@RunWith(RobolectricTestRunner.class)
public class CommonFollowedPresenterServerTest {

    private ApiServer server;
    private final List<CollectionAndNotebookListRsp> shown = new ArrayList<>();
    private boolean refreshed;

    private final UserListView view = new UserListView() {
        public void showLoading() { }
        public void hideLoading() { }
        public void showEmpty() { }
        public void showCollections(List<CollectionAndNotebookListRsp> data, boolean feed) { shown.addAll(data); refreshed = feed; }
        public void showUsers(List<UserRB> data, boolean feed) { }
    };

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        if (UserSessionManager.getInstance().getCurrentUser() != null) UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void notebookTabListsOnlyFollowedNotebooks() throws Exception {
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "13800000001";
        account.password = "password1";
        UserRB me = HttpClientManager.getApiService().signIn(account).blockingFirst();
        UserSessionManager.getInstance().updateUser(me);
        HttpClientManager.getApiService().subscribeNotebook("4").blockingFirst();
        HttpClientManager.getApiService().subscribeCollection("reading").blockingFirst();

        new CommonFollowedPresenter(view, me.id).requestCommonFollowedListData(1, 1003);
        for (int i = 0; i < 500 && shown.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, shown.size());
        assertEquals("notebook", shown.get(0).subscription_type);
        assertEquals("读书笔记", shown.get(0).name);
        assertTrue(refreshed);
    }
}
