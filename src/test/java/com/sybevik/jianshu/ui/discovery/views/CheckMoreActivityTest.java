package com.sybevik.jianshu.ui.discovery.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

/** "More" of a flow section: the list at the button's API path comes from the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckMoreActivityTest {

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
    public void showsTheFlowsOfTheRequestedPath() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckMoreActivity.class)
                .putExtra("CHECKMORE_REQUEST_API", "v5/discover/recommend");
        CheckMoreActivity activity = Robolectric.buildActivity(CheckMoreActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 500 && ((HomePagerAdapter) list.getAdapter()).getAllItems().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("用户更多", ((TextView) activity.findViewById(R.id.titlebar_navigation_title)).getText().toString());
        assertEquals(2, ((HomePagerAdapter) list.getAdapter()).getAllItems().size());
    }
}
