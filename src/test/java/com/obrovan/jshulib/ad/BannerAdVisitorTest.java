package com.obrovan.jshulib.ad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.usertab.manager.UserMiscInfoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import apiserver.ApiServer;

/** The user tab's banner: no vendor serves one, so the request answers "no ad" and the tab goes on to load its info without a banner. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdVisitorTest {
    private final ApiServer server = new ApiServer();

    @After
    public void tearDown() {
        server.stop();
        ApiHost.setCustomHost(null);
    }

    @Test
    public void userTabWithNoBannerAdStillLoadsItsInfo() throws Exception {
        server.start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserMiscInfoManager.Companion.getInstance().setMiscInfo(null);

        assertTrue(PayFixture.touch(((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(4)));
        for (int i = 0; i < 200 && UserMiscInfoManager.Companion.getInstance().getMisInfo() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        assertNotNull(UserMiscInfoManager.Companion.getInstance().getMisInfo());
        assertNull(UserMiscInfoManager.Companion.getInstance().getMisInfo().getBannerAdData());
    }
}
