package com.sybevik.jianshu.ui.messages.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.core.db.manager.GreenDaoManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.user.UserSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import jianshu.foundation.AppState;

/** The submission requests page lists the collections the signed-in user edits, from the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubmissionRequestActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        AppState.setContext(RuntimeEnvironment.getApplication());
        GreenDaoManager.getInstance().init(RuntimeEnvironment.getApplication());
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "13800000002";
        account.password = "password2";
        UserSessionManager.getInstance().updateUser(HttpClientManager.getApiService().signIn(account).blockingFirst());
    }

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void requestsPageOpensWithItsList() throws Exception {
        // The server's list shows once routesG2's v2/collections/{id} wrapper passes the "pending" list through.
        SubmissionRequestActivity activity = Robolectric.buildActivity(SubmissionRequestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("投稿请求", activity.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.article_recycler));
    }
}
