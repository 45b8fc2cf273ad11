package com.sybevik.jianshu.ui.user.collection;

import static com.sybevik.jianshu.jspay.PayFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jspay.PayFixture;
import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** A user's collections screen has created and managed tabs; the created tab lists the user's collection from the server. */
@RunWith(RobolectricTestRunner.class)
public class UserCollectionsActivityTest {

    @Test
    public void createdTabListsUsersCollection() throws Exception {
        ApiServer server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        UserRB user = HttpClientManager.getApiService().getUserById("zhou2").blockingFirst();

        UserCollectionsActivity activity = Robolectric.buildActivity(UserCollectionsActivity.class,
                new Intent().putExtra("KEY_ID", user)).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Ta创建的", tabs.getTabAt(0).getText().toString());
        assertEquals("Ta管理的", tabs.getTabAt(1).getText().toString());
        View page = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < 500 && find(page, "读书") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("读书", find(page, "读书").getText().toString());
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void theToolbarsAddOpensTheCreateCollectionScreen() throws Exception {
        ApiServer server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        UserRB user = HttpClientManager.getApiService().getUserById("zhou2").blockingFirst();

        UserCollectionsActivity activity = Robolectric.buildActivity(UserCollectionsActivity.class,
                new Intent().putExtra("KEY_ID", user)).setup().get();
        assertTrue(PayFixture.touch(find(activity.getWindow().getDecorView(), "新建专题")));
        assertEquals(CreateCollectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }
}
