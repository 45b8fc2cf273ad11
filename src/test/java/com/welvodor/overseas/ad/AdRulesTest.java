package com.welvodor.overseas.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.sybevik.jianshu.jspay.PayFixture;
import com.welvodor.overseas.ad.cache.CachedAd;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.cache.InterstitialAdCache;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.impl.csj.BKCsjAdImpl;
import com.welvodor.overseas.ad.impl.ks.KSRewardVideoAd;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.util.AdLoadLimitUtil;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;
import com.welvodor.overseas.manager.NativeAdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;

/**
 * Rules the ad layer rests on: how a position's config marks its codes, which cached ad is served
 * first and for how long, how often a network may be asked, and which SDK a code goes to.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = PayFixture.started();
    }

    @After
    public void tearDown() throws Exception {
        AdJobsTest.forgetDeviceId();
        PayFixture.stop(server);
    }

    private static AdInfoBean.AdPosItem item(String json) {
        return ToolsGsonCommon.GsonToBean(json, AdInfoBean.AdPosItem.class);
    }

    @Test
    public void savedConfigMarksBiddingBottomAndLastPriceGroup() {
        String config = "{\"adInfoList\":[{\"adPos\":19,\"levels\":{"
                + "\"priceLevel\":{\"subLevels\":[{\"ads\":[{\"adnCodeId\":\"p1\",\"price\":90},{\"adnCodeId\":\"p2\",\"price\":80}]},"
                + "{\"ads\":[{\"adnCodeId\":\"p3\",\"price\":40}]}]},"
                + "\"biddingLevel\":{\"ads\":[{\"adnCodeId\":\"b1\"}]},"
                + "\"bottomLevel\":{\"ads\":[{\"adnCodeId\":\"f1\"}]}}}]}";
        BKAdDataManager.getInstance().saveAdData(ToolsGsonCommon.GsonToBean(config, AdInfoBean.class));

        AdInfoBean.AdConfigLevel levels = BKAdDataManager.getInstance().getAdInfoWrapper(19).getLevels();
        assertFalse(levels.getPriceLevel().getSubLevels().get(0).isLastAdSubPrice());
        assertTrue(levels.getPriceLevel().getSubLevels().get(1).isLastAdSubPrice());
        assertTrue(levels.getBiddingLevel().getAds().get(0).isBiddingAdPosItem());
        assertTrue(levels.getBottomLevel().getAds().get(0).isBottomAdPosItem());
        assertFalse(levels.getPriceLevel().getSubLevels().get(0).getAds().get(0).isBiddingAdPosItem());
        assertEquals("p1", BKAdDataManager.getInstance().getAdPosItemData(19).getAdnCodeId());

        // Removed levels leave the position with nothing to serve.
        BKAdDataManager.getInstance().removeAdPositionData(19);
        assertNull(BKAdDataManager.getInstance().getAdPosItemData(19));
    }

    @Test
    public void savedConfigIsOnDiskForTheNextStart() throws Exception {
        String config = "{\"adInfoList\":[{\"adPos\":21,\"levels\":{"
                + "\"priceLevel\":{\"subLevels\":[{\"ads\":[{\"adnCodeId\":\"k1\",\"price\":50}]}]}}}]}";
        BKAdDataManager.getInstance().saveAdData(ToolsGsonCommon.GsonToBean(config, AdInfoBean.class));

        File saved = RuntimeEnvironment.getApplication().getFileStreamPath("new_ad_data_info");
        assertEquals(Boolean.TRUE, AdJobsTest.await(() -> saved.exists() ? Boolean.TRUE : null));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("k1"));
    }

    @Test
    public void cacheServesHighestPriceFirstAndOnlyWithinItsCacheTime() {
        PriorityBlockingQueue<CachedAd> queue = new PriorityBlockingQueue<>();
        KSRewardVideoAd cheap = new KSRewardVideoAd(null, item("{\"price\":10,\"cacheTime\":1}"));
        KSRewardVideoAd dear = new KSRewardVideoAd(null, item("{\"price\":30}"));
        queue.offer(cheap);
        queue.offer(dear);
        assertSame(dear, queue.poll());

        assertTrue(cheap.adAvailableByCacheTime());
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 61_000);
        // cheap may be kept 1 minute, dear the default 30 minutes.
        assertFalse(cheap.adAvailableByCacheTime());
        assertTrue(dear.adAvailableByCacheTime());
    }

    @Test
    public void aNetworkIsAskedAtMost100TimesIn20Seconds() {
        AdInfoBean.AdPosItem posItem = item("{\"adnCodeId\":\"ks\"}");
        int calls = 0;
        boolean limited = false;
        while (!limited && calls < 200) {
            calls++;
            limited = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(2048, posItem);
        }
        assertTrue(limited);
        assertTrue(calls <= 101);
        assertEquals(91, posItem.adCodeLoadLimit);
        assertEquals(100, posItem.adLoadLimitFrequency);
    }

    @Test
    public void aCodeGoesToTheSdkOfItsAdvertiser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> csj = new AtomicReference<>();
        AtomicReference<String> none = new AtomicReference<>();
        AtomicReference<String> notNative = new AtomicReference<>();

        AdWrapper.getInstance().fetchNativeAd(activity, item("{\"adType\":2,\"advertiserId\":4}"), new Result(csj));
        AdWrapper.getInstance().fetchNativeAd(activity, item("{\"adType\":2,\"advertiserId\":0}"), new Result(none));
        AdWrapper.getInstance().fetchNativeAd(activity, item("{\"adType\":1,\"advertiserId\":4}"), new Result(notNative));

        assertEquals("no ad", AdJobsTest.await(csj::get));
        assertTrue(AdWrapper.mAdImplList.get(4) instanceof BKCsjAdImpl);
        assertEquals("AD_SDK_NOT_INIT_FINISH_ADVERTISER_ID_0", none.get());
        assertEquals("posItem.adType != AdConstant.Type.NATIVE", notNative.get());
    }

    @Test
    public void anInterstitialIsPreloadedAgainOnceFiveSecondsHavePassed() {
        AtomicInteger interstitialLoads = new AtomicInteger();
        InterstitialAdCache cache = new InterstitialAdCache() {
            @Override
            public void preloadAdByAdPosition(int adPosition) {
                interstitialLoads.incrementAndGet();
            }
        };

        cache.preloadInterstitialAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, interstitialLoads.get());

        cache.preloadInterstitialAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, interstitialLoads.get());
    }

    @Test
    public void theArticleAdStaysOffOnceItsPositionHasNoLevelLeft() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BKAdDataManager.getInstance().saveAdData(ToolsGsonCommon.GsonToBean("{\"adInfoList\":[{\"adPos\":5,\"levels\":{"
                + "\"bottomLevel\":{\"ads\":[{\"adnCodeId\":\"f1\"}]}}}]}", AdInfoBean.class));
        NativeAdManager.getInstance().init(activity, null);
        assertTrue(NativeAdManager.getInstance().canShowAd());

        BKAdDataManager.getInstance().saveAdData(ToolsGsonCommon.GsonToBean(
                "{\"adInfoList\":[{\"adPos\":5,\"levels\":{}}]}", AdInfoBean.class));
        NativeAdManager.getInstance().init(activity, null);
        assertFalse(NativeAdManager.getInstance().canShowAd());
        NativeAdManager.getInstance().cancelRefreshTimer();
    }

    private static class Result implements INativeAdCallback {
        private final AtomicReference<String> result;

        Result(AtomicReference<String> result) {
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
}
