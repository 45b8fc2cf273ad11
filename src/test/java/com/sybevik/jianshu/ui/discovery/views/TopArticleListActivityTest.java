package com.sybevik.jianshu.ui.discovery.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.flow.HomePagerAdapter;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** The trending screen: three tabs, the one the link names is open, its notes come from the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopArticleListActivityTest {

    private ApiServer server;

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
    public void weeklyLinkOpensTheSevenDayTabWithTrendingNotes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopArticleListActivity.class)
                .putExtra("initial_type", "weekly");
        TopArticleListActivity activity = Robolectric.buildActivity(TopArticleListActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.ranking_viewpager);
        TabLayout tabs = activity.findViewById(R.id.ranking_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("7日热门", tabs.getTabAt(1).getText().toString());

        RecyclerView list = null;
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = findList(pager.getChildAt(pager.getChildCount() > 1 ? 1 : 0));
            if (list != null && list.getAdapter() != null && ((HomePagerAdapter) list.getAdapter()).getAllItems().size() >= 2) break;
            Thread.sleep(10);
        }
        assertEquals(2, ((HomePagerAdapter) list.getAdapter()).getAllItems().size());
    }

    private static RecyclerView findList(android.view.View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findList(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
