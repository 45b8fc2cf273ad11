package com.sybevik.jianshu.ui.messages.submission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The submission requests page lists the collections the signed-in user edits, from the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubmissionRequestActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");
    }

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void editorSeesTheCollectionsWaitingForThem() throws Exception {
        SubmissionRequestActivity activity = Robolectric.buildActivity(SubmissionRequestActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.article_recycler);
        for (int i = 0; i < 500 && list.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the first row is the "all pending submissions" entry
        assertEquals("读书", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }
}
