package com.welvodor.overseas.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.sun.net.httpserver.HttpServer;
import com.sybevik.jianshu.jspay.PayFixture;
import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.callback.IVideoAdCallback;
import com.welvodor.overseas.ad.impl.bd.BaiduNativeAd;
import com.welvodor.overseas.ad.impl.bradsdk.AdRequestParamsManager;
import com.welvodor.overseas.ad.impl.bradsdk.ad.BRADViewWrapper;
import com.welvodor.overseas.ad.impl.bradsdk.ad.IViewEventCallback;
import com.welvodor.overseas.ad.impl.bradsdk.bloc.BRNativeAdBloc;
import com.welvodor.overseas.ad.impl.bradsdk.download.BRAPkDownLoadManger;
import com.welvodor.overseas.ad.impl.bradsdk.download.DownloadDBHelper;
import com.welvodor.overseas.ad.impl.bradsdk.download.OnApkDownloadListener;
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel;
import com.welvodor.overseas.ad.impl.bradsdk.model.ApkInfo;
import com.welvodor.overseas.ad.impl.bradsdk.notification.LanDownLoadAd;
import com.welvodor.overseas.ad.impl.bradsdk.notification.LanDownLoadAdListener;
import com.welvodor.overseas.ad.impl.bradsdk.report.core.ExposureHandler;
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.IFeedReport;
import com.welvodor.overseas.ad.impl.bradsdk.report.core.impl.FeedReport;
import com.welvodor.overseas.ad.impl.bradsdk.splash.BRSplashAd;
import com.welvodor.overseas.ad.impl.flad.FlSplashCacheAd;
import com.welvodor.overseas.ad.impl.gdt.GDTSplashCacheAd;
import com.welvodor.overseas.ad.impl.jdad.JDSplashCacheAd;
import com.welvodor.overseas.ad.impl.lxad.LenovoSplashCacheAd;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.splash.ISplashResultCallback;
import com.welvodor.overseas.ad.splash.SplashADHelper;
import com.welvodor.overseas.ad.splash.SplashCacheAd;
import com.welvodor.overseas.ad.util.AdLoadLimitUtil;
import com.welvodor.overseas.ad.util.AppUtils;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;
import com.welvodor.overseas.adView.AdCardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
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

    /** A priced level with no sub-levels still ends the fetch: the splash hears there is no ad. */
    @Test
    public void splashWithAnEmptyPricedLevelFallsThroughToTheApp() throws Exception {
        String config = "{\"adInfoList\":[{\"adPos\":1,\"totalRequestTimeout\":2000,\"levels\":{\"priceLevel\":{\"subLevels\":[]}}}]}";
        BKAdDataManager.getInstance().saveAdData(ToolsGsonCommon.GsonToBean(config, AdInfoBean.class));
        AtomicReference<String> error = new AtomicReference<>();

        SplashADHelper.getInstance().loadSplashAd(activity, new FrameLayout(activity), new ISplashResultCallback() {
            @Override
            public void fetchAdError(int errorCode, String message, AdInfoBean.AdPosItem item) {
                error.set(message);
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClose() {
            }
        });

        assertEquals("所有层级以及代码位都进行请求完毕，且没有返回广告", await(error::get));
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

    @Test
    public void aBaiduFeedAdCardShowsTheAdsTitleAboveItsDescription() {
        AdCardView card = new AdCardView(activity);

        card.bindAd(activity, new BaiduNativeAd(baiduFeedResponse("Ad title", "Ad description"), item(19, 2, 1)));

        assertEquals("Ad title", ((TextView) card.findViewById(R.id.title_view)).getText().toString());
        assertEquals("Ad description", ((TextView) card.findViewById(R.id.title_desc_view)).getText().toString());
    }

    /** What the Baidu SDK hands back for a feed ad with this title and description, and nothing else. */
    private static NativeResponse baiduFeedResponse(String title, String desc) {
        return (NativeResponse) Proxy.newProxyInstance(NativeResponse.class.getClassLoader(), new Class<?>[]{NativeResponse.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getTitle")) {
                        return title;
                    }
                    if (method.getName().equals("getDesc")) {
                        return desc;
                    }
                    Class<?> type = method.getReturnType();
                    return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
                });
    }

    @Test
    public void adRequestsCarryTheOperatorAsCarrierAndTheNetworkAsConnectionType() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        AdRequestParamsManager.getInstance().initNetworkInfo();

        // 3 is China Telecom; 1 is wifi.
        assertEquals("{\"carrier\":3,\"connectionType\":1}", AdRequestParamsManager.getInstance().getNetworkInfo());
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

    /**
     * A BR ad listener that records each call: the method's name, then the id of each ad passed
     * to it ("onDeeplinkStart a1").
     */
    static <T> T brAdCalls(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            StringBuilder call = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof AdsModel) call.append(' ').append(((AdsModel) arg).getAdId());
            }
            calls.add(call.toString());
            return null;
        }));
    }

    /** Two deeplink ads clicked within a second are each reported, for the ad that was clicked. */
    @Test
    public void deeplinkAdsClickedWithinASecondAreEachReported() {
        ComponentName shop = new ComponentName("com.example.shop", "com.example.shop.ItemActivity");
        IntentFilter opens = new IntentFilter(Intent.ACTION_VIEW);
        opens.addCategory(Intent.CATEGORY_DEFAULT);
        opens.addDataScheme("shop");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(shop);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(shop, opens);
        AdsModel first = ToolsGsonCommon.GsonToBean("{\"adId\":\"d1\",\"deeplink\":\"shop://item\"}", AdsModel.class);
        AdsModel second = ToolsGsonCommon.GsonToBean("{\"adId\":\"d2\",\"deeplink\":\"shop://item\"}", AdsModel.class);
        FrameLayout adView = new FrameLayout(activity);
        BRADViewWrapper wrapper = new BRADViewWrapper();
        wrapper.wrapper(adView, null, first, null);
        List<String> reports = new ArrayList<>();
        BRNativeAdBloc bloc = new BRNativeAdBloc(brAdCalls(IFeedReport.class, reports));

        bloc.onViewClick(wrapper, first, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        bloc.onViewClick(wrapper, second, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(Arrays.asList("onDeeplinkStart d1", "onDeeplinkStart d2"), reports);
    }

    /** An ad's APK from a server that sends no length (chunked) is downloaded whole. */
    @Test
    public void anAdApkFromAServerWithoutLengthIsDownloadedWhole() throws Exception {
        byte[] apk = new byte[10000];
        Arrays.fill(apk, (byte) 7);
        HttpServer apkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        apkServer.createContext("/whole.apk", exchange -> {
            // Serves the asked range (bytes=from-[to], "to" inclusive), as a range-aware server does.
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = apk.length - 1;
            if (range != null) {
                String[] bounds = range.substring("bytes=".length()).split("-", -1);
                from = Integer.parseInt(bounds[0]);
                if (!bounds[1].isEmpty()) to = Math.min(to, Integer.parseInt(bounds[1]));
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, 0);
            exchange.getResponseBody().write(apk, from, to - from + 1);
            exchange.close();
        });
        apkServer.start();
        try {
            ApkInfo info = new ApkInfo();
            info.setDownloadUrl("http://127.0.0.1:" + apkServer.getAddress().getPort() + "/whole.apk");
            info.setFileName("whole.apk");
            info.setPackageName("com.example.whole");
            List<String> calls = new ArrayList<>();
            new BRAPkDownLoadManger(new DownloadDBHelper(activity), brAdCalls(OnApkDownloadListener.class, calls)).start(info);

            assertNotNull(await(() -> calls.contains("downloadFinish") || calls.contains("downloadFail") ? calls : null));
            assertTrue(calls.toString(), calls.contains("downloadFinish"));
            assertEquals(apk.length, new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "whole.apk").length());
        } finally {
            apkServer.stop(0);
        }
    }

    /** A download that the system download manager failed is an error: no installer opens on the file it left. */
    @Test
    public void aFailedNotificationDownloadIsAnErrorAndNotInstalled() throws Exception {
        File partial = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "partial.apk");
        partial.getParentFile().mkdirs();
        new FileOutputStream(partial).close();
        List<String> calls = new ArrayList<>();
        LanDownLoadAd download = new LanDownLoadAd();
        download.setApkUrl("http://127.0.0.1/partial.apk");
        download.setAdListener(brAdCalls(LanDownLoadAdListener.class, calls));
        download.downLoadApk(activity, true);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id;
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            for (id = -1; cursor.moveToNext(); ) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
            }
        }
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(((ShadowDownloadManager) Shadow.extract(manager)).getRequest(id));
        request.setStatus(DownloadManager.STATUS_FAILED);
        activity.getApplicationContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onStart", "onError"), calls);
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals("application/vnd.android.package-archive", started.getType());
        }
    }

    /** An ad that loses window focus for a moment while its exposure is pending is reported shown once. */
    @Test
    public void aBrieflyUnfocusedAdIsReportedShownOnce() {
        FrameLayout adView = new FrameLayout(activity);
        activity.setContentView(adView, new FrameLayout.LayoutParams(200, 200));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        ExposureHandler exposure = new ExposureHandler(adView, brAdCalls(IViewEventCallback.class, calls));
        exposure.onAttachedToWindow();
        exposure.onPreDraw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        exposure.onWindowFocusChanged(false);
        exposure.onWindowFocusChanged(true);
        exposure.onPreDraw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(1, Collections.frequency(calls, "onViewShow"));
    }

    /** A skipped splash ad ends once, its countdown does not close it again; a clicked one still ends with it. */
    @Test
    public void aSplashAdEndsOnceWhenSkippedAndWithItsCountdownWhenClicked() {
        List<String> skippedCalls = new ArrayList<>();
        BRSplashAd skipped = new BRSplashAd(activity, "s1", ToolsGsonCommon.GsonToBean("{\"adId\":\"s1\",\"creative\":{}}", AdsModel.class));
        skipped.setSplashInteractionListener(brAdCalls(BRSplashAd.SplashInteractionListener.class, skippedCalls));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(skipped.getSplashAdView());
        skipped.getSplashAdView().findViewById(R.id.skipView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, Collections.frequency(skippedCalls, "onAdSkip"));
        assertEquals(0, Collections.frequency(skippedCalls, "onAdClose"));

        List<String> clickedCalls = new ArrayList<>();
        BRSplashAd clicked = new BRSplashAd(activity, "s2", ToolsGsonCommon.GsonToBean("{\"adId\":\"s2\",\"creative\":{}}", AdsModel.class));
        clicked.setSplashInteractionListener(brAdCalls(BRSplashAd.SplashInteractionListener.class, clickedCalls));
        container.removeAllViews();
        container.addView(clicked.getSplashAdView());
        clicked.getSplashAdView().findViewById(R.id.splashImage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, Collections.frequency(clickedCalls, "onAdClick"));
        assertEquals(1, Collections.frequency(clickedCalls, "onAdClose"));
    }

    /** Binds a splash with no ad and counts the closes its callback gets in the 10 s after. */
    private int closesOfASplashBoundWithNoAd(SplashCacheAd splash) {
        AtomicInteger closes = new AtomicInteger();
        splash.bindSplashView(activity, new FrameLayout(activity), 1, new ISplashAdCallback() {
            @Override
            public void onAdClose() {
                closes.incrementAndGet();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return closes.get();
    }

    /** The app goes on once when a GDT splash has no ad, not again when the splash's timeout runs out. */
    @Test
    public void gdtSplashWithNoAdClosesOnce() {
        assertEquals(1, closesOfASplashBoundWithNoAd(new GDTSplashCacheAd(item(1, 1, 8))));
    }

    /** The app goes on once when a JD splash has no view, not again 7 s later. */
    @Test
    public void jdSplashWithNoViewClosesOnce() {
        assertEquals(1, closesOfASplashBoundWithNoAd(new JDSplashCacheAd(item(1, 1, 1024))));
    }

    /** A Kuaishou code the SDK cannot read ends its interstitial, reward and full-screen requests in a failure. */
    @Test
    public void kuaishouRequestsWithAnUnreadableCodeEndInFailure() throws Exception {
        // A new process has no load count: an earlier test may have used up Kuaishou's 100 loads.
        Field loadLimit = AdLoadLimitUtil.class.getDeclaredField("sInstance");
        loadLimit.setAccessible(true);
        loadLimit.set(null, null);
        AtomicReference<String> interstitial = new AtomicReference<>();
        AtomicReference<String> reward = new AtomicReference<>();
        AtomicReference<String> fullScreen = new AtomicReference<>();

        AdWrapper.getInstance().fetchInterstitialFullAd(activity, item(47, 4, 2048), new NativeCallback(interstitial));
        AdWrapper.getInstance().attachVideoAd(activity, item(382, 6, 2048), true, new IVideoAdCallback() {
            @Override
            public void onFailed(int code, String msg, AdInfoBean.AdPosItem item) {
                reward.set(msg);
            }
        });
        AdWrapper.getInstance().attachVideoAd(activity, item(382, 5, 2048), true, new IVideoAdCallback() {
            @Override
            public void onFailed(int code, String msg, AdInfoBean.AdPosItem item) {
                fullScreen.set(msg);
            }
        });

        assertEquals("ksad_fetchInterstitialFullAd 异常", await(interstitial::get));
        assertEquals("ksad_fetchRewardVideoAd 异常", await(reward::get));
        assertEquals("ksad_fetchFullScreenVideoAd 异常", await(fullScreen::get));
    }

    /** The app goes on once when a Lenovo splash has no ad, not again 7 s later. */
    @Test
    public void lenovoSplashWithNoAdClosesOnce() {
        assertEquals(1, closesOfASplashBoundWithNoAd(new LenovoSplashCacheAd(item(1, 1, 256))));
    }

    /** The app goes on once when a Maplehaze splash has no ad, not again 7 s later. */
    @Test
    public void maplehazeSplashWithNoAdClosesOnce() {
        assertEquals(1, closesOfASplashBoundWithNoAd(new FlSplashCacheAd(item(1, 1, 32))));
    }
}
