package com.sybevik.jianshu.ui.user.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.obrovan.haruki.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import apiserver.ApiServer;

/** A user's subscriptions screen lists the collections the user follows, from the server. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeCollectionsAndNotebooksActivityTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void listsSubscribedCollection() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "13800000001";
        account.password = "password1";
        UserRB me = HttpClientManager.getApiService().signIn(account).blockingFirst();
        UserSessionManager.getInstance().updateUser(me);
        HttpClientManager.getApiService().subscribeCollection("reading").blockingFirst();

        SubscribeCollectionsAndNotebooksActivity activity = Robolectric.buildActivity(SubscribeCollectionsAndNotebooksActivity.class,
                new Intent().putExtra("userId", String.valueOf(me.id))).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("读书", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("已关注", ((TextView) list.getChildAt(0).findViewById(R.id.toggle_subscribe)).getText().toString());
    }

    @Test
    public void tappingTheEndFooterOpensNothing() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");
        HttpClientManager.getApiService().subscribeCollection("reading").blockingFirst();

        SubscribeCollectionsAndNotebooksActivity activity = Robolectric.buildActivity(SubscribeCollectionsAndNotebooksActivity.class,
                new Intent().putExtra("userId", String.valueOf(UserSessionManager.getInstance().getCurrentUser().id))).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // one subscription and, under it, the list's end footer
        PayFixture.idleUntil(() -> list.getChildCount() == 2 && list.getChildAt(1).getHeight() > 0);
        assertTrue(PayFixture.touch(list.getChildAt(1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // the list shows the row pressed, then clicks it
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
