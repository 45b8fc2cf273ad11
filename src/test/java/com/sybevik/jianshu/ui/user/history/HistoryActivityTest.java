package com.sybevik.jianshu.ui.user.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.tabs.TabLayout;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The history screen has today's and earlier tabs; clearing with nothing loaded only says there is no history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void clearingEmptyHistoryAsksNothing() throws Exception {
        ApiServer server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tablayout_history)).getTabCount());

        assertTrue(PayFixture.touch(activity.findViewById(R.id.tv_clear_all)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无浏览历史", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    /** After a rotation, clear-all counts the tabs the pager shows again. */
    @Test
    public void clearingAfterRotationReadsTheShownTabs() throws Exception {
        ApiServer server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        ActivityController<HistoryActivity> page = Robolectric.buildActivity(HistoryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        page.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PayFixture.touch(page.get().findViewById(R.id.tv_clear_all)));
        assertEquals("暂无浏览历史", ShadowToast.getTextOfLatestToast());
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }
}
