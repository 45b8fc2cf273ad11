/*
 * Splash adapter. onPreload and onRetry both request a splash template from DMAdSdk, with a
 * SplashAdLoadListener wrapping this adapter. showSplash puts splashAd into the base container
 * only when the adapter is active and the ad reports ready. The adapter is also the splash ad's
 * listener. It turns the show callback into events 103 and 104, the click into 105 and the close
 * into 114, each tagged with the request. Bid outcomes are forwarded to splashAd, and destroy
 * releases it.
 */
package com.lenovo.sdk.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.domob.sdk.common.code.DMAdBiddingCode;
import com.domob.sdk.common.config.DMAdConfig;
import com.domob.sdk.platform.DMAdSdk;
import com.domob.sdk.platform.interfaces.ad.DMTemplateAd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏适配
 */
public class SplashAdapter extends BaseSplashAd implements DMTemplateAd.SplashAdListener {
    /**
     * Null after destroy. Every method here checks for null before using it.
     */
    public DMTemplateAd splashAd;
    public AdEventListener downloadListener;

    public SplashAdapter(Activity activity, AdRequest request, ViewGroup container,
                         View skip, boolean alwaysUpdateCountDown,
                         AdEventListener listener) {
        super(activity, request, container, skip, alwaysUpdateCountDown, listener);
        AdLog.d("#48 splash ----aid >>>" + this.request.aid + " pid >>>" + this.request.pid);
    }

    @Override
    public void notifyBidSuccess(int currentECPM, int nextECPM) {
        if (this.splashAd != null) {
            this.splashAd.biddingSuccess(currentECPM);
        }
    }

    @Override
    public void notifyBidFailed(int nextECPM, int errCode, String errMsg) {
        if (this.splashAd != null) {
            // The next price goes to the SDK with the floor-price reason. errCode and errMsg are
            // not passed on.
            this.splashAd.biddingFailed(nextECPM, DMAdBiddingCode.FLOOR_PRICE_OVERSHOOT);
        }
    }

    @Override
    public void reportDownloadInfo(AdAction action) {
        JSONObject object = new JSONObject();
        try {
            object.put("ret", 1);
            object.put("msg", "no download apk info");
        } catch (JSONException e) {
            // ignore
        }
    }


    @Override
    public void showSplash() {
        // The base class's showSplash runs even when the checks below end the call early.
        super.showSplash();
        // Showing needs an active adapter, a loaded ad and a ready flag from the SDK. When any of
        // these is missing, the call only logs.
        if (!super.active || this.splashAd == null || !this.splashAd.isReady()) {
            AdLog.i("#48 splash ----> 广告渲染成功,但是未准备好,展示失败");
            return;
        }
        // With a null container nothing is shown and no error is raised.
        if (this.splashAd != null && super.container != null) {
            this.splashAd.showSplashAd(super.container);
        }
    }

    @Override
    public void onPreload() {
        super.onPreload();
        loadSplashTemplate();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // A retry sends a fresh SDK request with the same placement id and a new listener.
        loadSplashTemplate();
    }

    public final void loadSplashTemplate() {
        DMAdConfig config = new DMAdConfig()
                .setTemplateViewSize(0, 0)
                .setCodeId(this.request.pid);
        DMAdSdk.getInstance().loadSplashAdTemplate(this.activity, config,
                new SplashAdLoadListener(this));
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing active after the base destroy makes any later showSplash return early.
        this.active = false;
        if (this.splashAd != null) {
            this.splashAd.destroy();
            this.splashAd = null;
        }
    }

    @Override
    public int getECPM() {
        if (this.splashAd != null) {
            return (int) this.splashAd.getBidPrice();
        }
        return 0;
    }

    @Override
    public void onAdShow() {
        AdLog.i("#48 splash present----> ");
        // A single show callback yields events 103 and then 104, each carrying the request.
        if (super.listener != null) {
            super.listener.onEvent(new AdEvent.Builder(
                    103)
                    .setRequest(this.request)
                    .build());
        }
        AdLog.i("#48 splash show----> ");
        if (super.listener != null) {
            super.listener.onEvent(new AdEvent.Builder(
                    104)
                    .setRequest(this.request)
                    .build());
        }
    }

    @Override
    public void onAdClick() {
        AdLog.i("#48 splash click----> ");
        if (super.listener != null) {
            super.listener.onEvent(new AdEvent.Builder(
                    105)
                    .setRequest(this.request)
                    .build());
        }
    }

    @Override
    public void onAdClose() {
        AdLog.i("#48 splash close----> ");
        if (super.listener != null) {
            super.listener.onEvent(new AdEvent.Builder(
                    114)
                    .setRequest(this.request)
                    .build());
        }
    }

    @Override
    public void setDownloadConfirmListener(AdEventListener listener) {
        this.downloadListener = listener;
    }
}
