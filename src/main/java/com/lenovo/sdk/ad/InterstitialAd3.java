/*
 * Wraps two Ks SDK ad kinds behind one interstitial adapter and picks between them by
 * request.adType: type 1 uses KsInterstitialAd, and any other value uses KsFullScreenVideoAd.
 * loadAD parses posId into a KsScene, clears both ad fields and starts one SDK load with a
 * listener that holds this instance. showAD, getECPM and the bidding callbacks read whichever
 * field is filled. The static setters let code outside the instance store a loaded ad and use it
 * in the same expression.
 */
package com.lenovo.sdk.ad;

import android.app.Activity;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

/**
 * 快手  插屏
 */
public class InterstitialAd3 extends BaseInterstitialAd {
    /**
     * Filled only for adType 1 loads; loadAD nulls both fields before each load, so at most one is
     * expected to be set after a load.
     */
    public KsInterstitialAd interstitialAd;
    public KsFullScreenVideoAd fullScreenAd;

    public InterstitialAd3(Activity activity, AdRequest request) {
        super(activity, request);
        // The SDK is initialised with the application context and adId at construction, before any
        // load call can reach KsAdSDK.
        KsSdkInit.init(activity.getApplicationContext(), request.adId);
    }

    /**
     * Returns its argument so a caller can assign the field and keep using the ad in one
     * expression.
     */
    public static KsFullScreenVideoAd setFullScreenAd(InterstitialAd3 ad, KsFullScreenVideoAd fullScreenAd) {
        ad.fullScreenAd = fullScreenAd;
        return fullScreenAd;
    }

    public static KsInterstitialAd setInterstitialAd(InterstitialAd3 ad, KsInterstitialAd interstitialAd) {
        ad.interstitialAd = interstitialAd;
        return interstitialAd;
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void onBiddingSuccess(int ecpm, int eCPMLevel) {
        // Both fields are checked because either ad kind may be the one held; each non-null ad
        // reports the same price and level.
        if (interstitialAd != null) {
            AdReporter.report(interstitialAd, ecpm, eCPMLevel);
        }
        if (fullScreenAd != null) {
            AdReporter.report(fullScreenAd, ecpm, eCPMLevel);
        }
    }

    @Override
    public void onBiddingFailed(int failedType, int eCPMLevel, String message) {
        if (interstitialAd != null) {
            // failedType is mapped through AdReporter.toKsErrorCode before it reaches the SDK, and
            // the first argument is always 1.
            interstitialAd.reportAdExposureFailed(1, AdReporter.toKsErrorCode(failedType));
        }
        if (fullScreenAd != null) {
            fullScreenAd.reportAdExposureFailed(1, AdReporter.toKsErrorCode(failedType));
        }
    }

    @Override
    public void reportDownloadInfo(AdAction adAction) {
        // do  nothing
    }

    public final void showFullScreenAd(Activity activity) {
        // Unlike the interstitial path, the full-screen ad must also report isAdEnable; otherwise
        // only a log line is written and no event is sent.
        if (fullScreenAd == null || activity == null || !fullScreenAd.isAdEnable()) {
            AdLog.i("#5 interstitial full screen 请加载广告后再进行展示 ！ ");
            return;
        }
        // The listener is attached just before showing, so play callbacks reach this instance.
        fullScreenAd.setFullScreenVideoAdInteractionListener(new FullScreenInteractionListener(this));
        // Sound is on only when AudioUtil reports the device is not muted.
        KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder().videoSoundEnable(!AudioUtil.isMuted()).build();
        fullScreenAd.showFullScreenVideoAd(activity, playConfig);
    }


    public final void showInterstitialAd(Activity activity) {
        if (interstitialAd == null || activity == null) {
            AdLog.i("#5 interstitial 请加载广告后再进行展示 ！ ");
            return;
        }
        interstitialAd.setAdInteractionListener(new InterstitialInteractionListener(this));
        KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder().videoSoundEnable(!AudioUtil.isMuted()).build();
        interstitialAd.showInterstitialAd(activity, playConfig);
    }

    @Override
    public void close() {
        // Only a log line; this platform path closes nothing.
        AdLog.i("#5 interstitial 该平台暂不支持此方法---->");
    }

    @Override
    public void destroy() {
        super.destroy();
        // References are only dropped; no SDK method is called on either ad.
        if (fullScreenAd != null) {
            this.fullScreenAd = null;
        }
        if (interstitialAd != null) {
            this.interstitialAd = null;
        }
    }

    @Override
    public int getECPM() {
        // adType 1 reads the interstitial price, any other type reads the full-screen price, and
        // either gives 0 when nothing is loaded.
        if (request.adType == 1) {
            // 插屏
            return interstitialAd != null ? interstitialAd.getECPM() : 0;
        }
        return fullScreenAd != null ? fullScreenAd.getECPM() : 0;
    }

    @Override
    public void loadAD() {
        long posIdLong;
        try {
            // A null or non-numeric posId, such as "abc", throws here; event 102 with error 20009
            // is sent and no load starts.
            posIdLong = Long.parseLong(request.posId);
        } catch (Exception e) {
            if (eventListener != null) {
                eventListener.onAdEvent(new AdEvent.Builder(102)
                        .setRequest(request)
                        .setError(20009, "广告位id错误: ")
                        .build());
            }
            return;
        }

        // Extra data is built only when the SDK version is strictly newer than 3.3.23: "3.3.24"
        // gives 24 - 23 = 1 > 0, while "3.3.23" gives 0 and skips it. Because of the &&, the
        // reflective instance is created only after the version check passes.
        Object customAdExtraData = null;
        // 设置extraData
        if (compareVersion(KsAdSDK.getSDKVersion(), "3.3.23") > 0
                && (customAdExtraData = ReflectUtil.createInstance("com.kwad.sdk.api.model.SplashAdExtraData")) != null) {
            // 关闭摇一摇
            ReflectUtil.invoke(customAdExtraData.getClass(), customAdExtraData, "setDisableShakeStatus", new Class[]{boolean.class}, true);
        }
        // Held as Object so it can go through ReflectUtil.invoke; it is cast back to
        // KsScene.Builder before build().
        Object sceneBuilder = new KsScene.Builder(posIdLong);
        if (customAdExtraData != null) {
            ReflectUtil.invoke(KsScene.Builder.class, sceneBuilder, "setSplashExtraData", new Class[]{customAdExtraData.getClass()}, customAdExtraData);
        }
        KsScene mKsScene = ((KsScene.Builder) sceneBuilder).build();

        // Old ads are cleared before the new load, so a failed load leaves nothing for showAD or
        // getECPM to use.
        if (interstitialAd != null) {
            this.interstitialAd = null;
        }
        if (fullScreenAd != null) {
            this.fullScreenAd = null;
        }
        if (request.adType == 1) {
            // 插屏
            AdLog.d("#5 interstitial ----aid >>>" + request.adId + " pid >>>" + request.posId);
            KsAdSDK.getLoadManager().loadInterstitialAd(mKsScene, new InterstitialLoadListener2(this));
        } else {
            // 全屏视频
            AdLog.d("#5 interstitial full screen ----aid >>>" + request.adId + " pid >>>" + request.posId);
            KsAdSDK.getLoadManager().loadFullScreenVideoAd(mKsScene, new FullScreenLoadListener(this));
        }
    }

    @Override
    public void setDownloadConfirmListener(AdEventListener listener) {
        super.setDownloadConfirmListener(listener);
    }

    @Override
    public void showAD() {
        // Uses the activity held by the base class.
        showAD(activity);
    }

    @Override
    public void showAD(Activity activity) {
        if (request.adType == 1) {
            showInterstitialAd(activity);
        } else {
            showFullScreenAd(activity);
        }
    }

    /**
     * Returns the difference of the first unequal numeric segment; only its sign is meaningful. A
     * missing segment counts as 0, so "3.3" equals "3.3.0".
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = versionPart(x, i) - versionPart(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        // Drops everything from the first non-digit onward: "23-beta" becomes 23, and "rc1"
        // becomes empty and counts as 0.
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
