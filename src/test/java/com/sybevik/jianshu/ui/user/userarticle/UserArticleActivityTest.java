package com.sybevik.jianshu.ui.user.userarticle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** "My articles" opens on the page the caller asks for, with the public and private tabs. */
@RunWith(RobolectricTestRunner.class)
public class UserArticleActivityTest {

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
    public void opensOnRequestedPageWithBothTabs() {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), UserArticleActivity.class)
                .putExtra("KEY_DATA", UserArticleActivity.CONST_PRIVATE_ARTICLE_PAGE_INDEX);
        UserArticleActivity activity = Robolectric.buildActivity(UserArticleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("我的文章", ((TextView) activity.findViewById(R.id.titlebar_navigation_title)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("公开文章", tabs.getTabAt(0).getText().toString());
        assertEquals("私密文章", tabs.getTabAt(1).getText().toString());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.mutitabs_tab_vp)).getCurrentItem());
    }
}
