package com.welvodor.overseas.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.sybevik.jianshu.jspay.PayFixture;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.callback.IVideoAdCallback;
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel;
import com.welvodor.overseas.ad.impl.bradsdk.report.core.impl.FeedReport;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.splash.ISplashResultCallback;
import com.welvodor.overseas.ad.splash.SplashADHelper;
import com.welvodor.overseas.ad.util.AppUtils;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import apiserver.ApiServer;
import jianshu.foundation.util.DeviceIdUtil;

/**
 * The ad jobs with every vendor SDK answering "no ad": each request ends in the app's own no-ad
 * path, and an ad event is reported to the link the ad data names.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private Activity activity;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The SDKs start only once the user agreed to the privacy policy: the program's start for such a user.
        server = PayFixture.started();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AdWrapper.mAdImplList.clear();
        forgetDeviceId();
        PayFixture.stop(server);
    }

    /** The ad requests read the device id, which foundation keeps for the process: drop it again. */
    static void forgetDeviceId() throws Exception {
        Field cached = DeviceIdUtil.class.getDeclaredField("cachedDeviceId");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    static AdInfoBean.AdPosItem item(int adPos, int adType, int advertiserId) {
        return ToolsGsonCommon.GsonToBean("{\"adPos\":" + adPos + ",\"adType\":" + adType
                + ",\"advertiserId\":" + advertiserId + ",\"adnCodeId\":\"c" + advertiserId + "\"}", AdInfoBean.AdPosItem.class);
    }

    /** Runs the main looper (and its clock) until the result is there or 10 s have passed. */
    static <T> T await(Supplier<T> result) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void splashWithNoAdFallsThroughToTheApp() throws Exception {
        String config = "{\"adInfoList\":[{\"adPos\":1,\"totalRequestTimeout\":2000,\"levels\":{\"priceLevel\":{\"subLevels\":"
                + "[{\"requestTimeout\":1000,\"showPriority\":1,\"ads\":[{\"adPos\":1,\"adType\":1,\"advertiserId\":8,"
                + "\"adnCodeId\":\"gdt-splash\",\"price\":50}]}]}}}]}";
        BKAdDataManager.getInstance().saveAdData(ToolsGsonCommon.GsonToBean(config, AdInfoBean.class));
        FrameLayout container = new FrameLayout(activity);
        AtomicReference<String> error = new AtomicReference<>();
        AtomicBoolean shown = new AtomicBoolean();

        SplashADHelper.getInstance().loadSplashAd(activity, container, new ISplashResultCallback() {
            @Override
            public void fetchAdError(int errorCode, String message, AdInfoBean.AdPosItem item) {
                error.set(message);
            }

            @Override
            public void onAdShow() {
                shown.set(true);
            }

            @Override
            public void onAdClose() {
            }
        });

        assertEquals("所有层级以及代码位都进行请求完毕，且没有返回广告", await(error::get));
        assertEquals(0, container.getChildCount());
        assertFalse(shown.get());
    }

    @Test
    public void feedInterstitialAndRewardRequestsEndInNoAd() throws Exception {
        AtomicReference<String> feed = new AtomicReference<>();
        AtomicReference<String> interstitial = new AtomicReference<>();
        AtomicReference<String> reward = new AtomicReference<>();

        AdWrapper.getInstance().fetchNativeAd(activity, item(19, 2, 4), new NativeCallback(feed));
        AdWrapper.getInstance().fetchInterstitialFullAd(activity, item(47, 4, 8), new NativeCallback(interstitial));
        AdWrapper.getInstance().attachVideoAd(activity, item(5, 6, 1), true, new IVideoAdCallback() {
            @Override
            public void onFetchSuccess(CachedVideoAd ad) {
                reward.set("ad");
            }

            @Override
            public void onFailed(int code, String msg, AdInfoBean.AdPosItem item) {
                reward.set(msg);
            }
        });

        assertEquals("no ad", await(feed::get));
        assertEquals("no ad", await(interstitial::get));
        assertEquals("onAdFailed：no ad", await(reward::get));
    }

    @Test
    public void adEventIsReportedToTheLinkOfTheAd() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicReference<String> received = new AtomicReference<>();
        server.createContext("/ev", exchange -> {
            received.set(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ev?event=__EVENT__&area=__CLICKAREA__&ua=__UA__";
            AdsModel ad = ToolsGsonCommon.GsonToBean("{\"adId\":\"a1\",\"reportLink\":{\"brEventLink\":\"" + url
                    + "\",\"eventTracks\":[]}}", AdsModel.class);

            new FeedReport().onClickViewReport(7, ad);

            String query = await(received::get);
            assertNotNull(query);
            assertTrue(query, query.startsWith("event=" + FeedReport.CLICK_EVENT + "&area=7&ua="));
        } finally {
            server.stop(0);
        }
    }

    private static class NativeCallback implements INativeAdCallback {
        private final AtomicReference<String> result;

        NativeCallback(AtomicReference<String> result) {
            this.result = result;
        }

        @Override
        public void onFetchSucc(CachedNativeAd ad) {
            result.set("ad");
        }

        @Override
        public void onFetchFail(int code, String msg, AdInfoBean.AdPosItem item) {
            result.set(msg);
        }
    }

    /** A downloaded app goes to the installer through the ad layer's file provider (<package>.fileprovider). */
    @Test
    public void aDownloadedAppIsHandedToTheInstallerThroughTheAdLayersProvider() throws Exception {
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();
        AppUtils.installApk(activity, apk);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.obrovan.haruki.fileprovider/download/game.apk", install.getData().toString());
    }
}
