/*
 * Adapts a Domob interstitial template ad to the BaseInterstitialAd contract. loadAD posts an
 * InterstitialLoadTask to the UI thread. Its listener stores the returned DMTemplateAd in
 * templateAd, registers this object for the ad's interaction callbacks and starts rendering. Those
 * callbacks are turned into numeric AdEvent codes for eventListener. Bidding results, eCPM,
 * showing and destroy are passed to templateAd only when it exists, and close only logs.
 */
package com.lenovo.sdk.ad;

import android.app.Activity;

import com.domob.sdk.common.code.DMAdBiddingCode;
import com.domob.sdk.platform.interfaces.ad.DMTemplateAd;

public class InterstitialAd2 extends BaseInterstitialAd implements DMTemplateAd.AdInteractionListener {

    /**
     * Null until a load succeeds, and cleared again by destroy or by the next load; each use in
     * this class checks for null first.
     */
    public DMTemplateAd templateAd;

    public InterstitialAd2(Activity activity, AdRequest data) {
        super(activity, data);
    }

    @Override
    public void onBiddingSuccess(int winEcpm, int secondEcpm) {
        if (templateAd != null){
            templateAd.biddingSuccess(winEcpm);
        }
    }

    @Override
    public void onBiddingFailed(int winEcpm, int secondEcpm, String reason) {
        if (templateAd != null){
            // The loss reason string is not passed on; the SDK gets the winning price with the
            // floor-price-overshoot code.
            templateAd.biddingFailed(winEcpm, DMAdBiddingCode.FLOOR_PRICE_OVERSHOOT);
        }
    }

    @Override
    public void close() {
        AdLog.info("#48 interstitial 该平台暂不支持此方法---->");
    }

    @Override
    public void destroy() {
        super.destroy();
        if (templateAd != null){
            templateAd.destroy();
            templateAd = null;
        }
    }

    @Override
    public int getECPM() {
        // The SDK bid price is truncated to int, and with no loaded ad the price is 0.
        return templateAd != null ? (int) templateAd.getBidPrice() : 0;
    }

    @Override
    public void loadAD() {
        super.loadAD();
        AdLog.debug("#48 interstitial ----aid >>>"
                + adRequest.appId + " pid >>>" + adRequest.placementId);
        // The load runs through the activity's UI thread, so activity must be non-null here.
        activity.runOnUiThread(new InterstitialLoadTask(this));
    }

    public void onAdClick() {
        AdLog.info("#48 interstitial click---->");
        if (eventListener != null) {
            eventListener.onEvent(new AdEvent.Builder(105).setRequest(adRequest).build());
        }
    }

    public void onAdClose() {
        AdLog.info("#48 interstitial close---->");
        if (eventListener != null) {
            eventListener.onEvent(new AdEvent.Builder(106).setRequest(adRequest).build());
        }
    }

    /**
     * One show callback emits two events, 113 and then 104, each only when a listener is set.
     */
    public void onAdShow() {
        AdLog.info("#48 interstitial open---->");
        if (eventListener != null) {
            eventListener.onEvent(new AdEvent.Builder(113).setRequest(adRequest).build());
        }
        AdLog.info("#48 interstitial expose---->");
        if (eventListener != null) {
            eventListener.onEvent(new AdEvent.Builder(104).setRequest(adRequest).build());
        }
    }

    public void onRenderFail(int code, String message) {
        AdLog.info("#48 interstitial render fail----> code->" + code + " msg->" + message);
        if (eventListener != null) {
            // A render failure uses the same event code 102 that the load listener sends for a
            // load failure, with the SDK's code and message attached.
            eventListener.onEvent(new AdEvent.Builder(102).setError(code, message).setRequest(adRequest).build());
        }
    }

    public void onRenderSuccess() {
        AdLog.debug("#48 interstitial render success---->");
    }

    @Override
    public void showAD() {
        showAD(activity);
    }

    @Override
    public void showAD(Activity activity) {
        if (templateAd != null && activity != null){
            templateAd.showInteractionAd(activity);
        }else {
            AdLog.info("#48 interstitial 请加载广告后再进行展示 ！ " );
        }
    }
}
