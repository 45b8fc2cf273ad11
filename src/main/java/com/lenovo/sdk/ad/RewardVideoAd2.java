/*
 * Reward video adapter over DMAdSdk. loadAD posts a LoadRewardVideoTask to the UI thread, and this
 * instance receives the load and render callbacks as a DMRewardAdListener. After a render
 * succeeds, it registers itself as the ad's RewardAdListener so that click, show, reward, skip,
 * complete and error callbacks arrive. Every callback is forwarded to eventListener as a numbered
 * AdEvent carrying the request. The rewardAd field is shared by the load task, the callbacks,
 * showAD, bidding and destroy.
 */
package com.lenovo.sdk.ad;

import android.app.Activity;
import android.os.Bundle;

import com.domob.sdk.common.code.DMAdBiddingCode;
import com.domob.sdk.platform.interfaces.ad.DMRewardAdListener;
import com.domob.sdk.platform.interfaces.ad.DMTemplateAd;

/**
 * 激励视频
 */
public class RewardVideoAd2 extends BaseRewardAd implements DMRewardAdListener, DMTemplateAd.RewardAdListener {
    /**
     * Set on load success and again on render success; cleared by LoadRewardVideoTask before each
     * new load and by destroy.
     */
    public DMTemplateAd rewardAd;

    public RewardVideoAd2(Activity activity, AdRequest request) {
        super(activity, request);
    }

    @Override
    public void onBiddingSuccess(int i, int i1) {
        if (rewardAd != null) {
            // Only the first argument is passed to the SDK; the second is not used.
            rewardAd.biddingSuccess(i);
        }
    }

    @Override
    public void onBiddingFailed(int i, int i1, String s) {
        if (rewardAd != null) {
            // Always reports DMAdBiddingCode.FLOOR_PRICE_OVERSHOOT as the reason, whatever i1 and
            // s hold.
            rewardAd.biddingFailed(i, DMAdBiddingCode.FLOOR_PRICE_OVERSHOOT);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }
    }

    @Override
    public int getECPM() {
        // The SDK bid price is cast to int; 0 is returned before any ad is loaded.
        return rewardAd != null ? (int) rewardAd.getBidPrice() : 0;
    }

    @Override
    public void loadAD() {
        super.loadAD();
        AdLog.d("#48 reward video----aid >>>" + request.adId + " pid >>>" + request.posId);
        // The SDK load runs on the UI thread through the task, after the base class loadAD has
        // run.
        activity.runOnUiThread(new LoadRewardVideoTask(this));
    }

    @Override
    public void onAdClick() {
        AdLog.i("#48 reward video click---->");
        if (eventListener != null) {
            eventListener.onAdEvent(new AdEvent.Builder(105).setRequest(request).build());
        }
    }

    @Override
    public void onAdClose() {
        AdLog.i("#48 reward video close---->");
        if (eventListener != null) {
            eventListener.onAdEvent(new AdEvent.Builder(106).setRequest(request).build());
        }
    }

    @Override
    public void onAdShow() {
        // One show callback emits two events in a fixed order, 103 then 104.
        AdLog.i("#48 reward video present---->");
        if (eventListener != null) {
            eventListener.onAdEvent(new AdEvent.Builder(103).setRequest(request).build());
        }
        AdLog.i("#48 reward video expose---->");
        if (eventListener != null) {
            eventListener.onAdEvent(new AdEvent.Builder(104).setRequest(request).build());
        }
    }

    @Override
    public void onLoadFail(int code, String message) {
        AdLog.i("#48 reward video error---->" + code + " " + message);
        if (eventListener != null) {
            eventListener.onAdEvent(new AdEvent.Builder(102)
                    .setError(code, message)
                    .setRequest(request)
                    .build());
        }
    }

    @Override
    public void onLoadSuccess(DMTemplateAd dmTemplateAd) {
        // This is stored before rendering, so getECPM and bidding can already use the ad at this
        // point.
        this.rewardAd = dmTemplateAd;
        AdLog.i("#48 reward video loaded---->" + rewardAd);
        if (eventListener != null) {
            eventListener.onAdEvent(new AdEvent.Builder(101)
                    .setRequest(request)
                    .build());
        }
    }

    @Override
    public void onRenderFail(int code, String message) {
        AdLog.i("#48 reward video render error---->" + code + " " + message);
        if (eventListener != null) {
            eventListener.onAdEvent(new AdEvent.Builder(102)
                    .setError(code, message)
                    .setRequest(request)
                    .build());
        }
    }

    @Override
    public void onRenderSuccess(DMTemplateAd dmTemplateAd) {
        this.rewardAd = dmTemplateAd;
        AdLog.d("#48 reward video render success---->" + rewardAd);
        // The reward listener is attached only once rendering succeeds, so show-time callbacks
        // come only for a rendered ad.
        rewardAd.setRewardAdListener(this);
        if (eventListener != null) {
            // Render success sends 201, which is separate from the 101 sent on load.
            eventListener.onAdEvent(new AdEvent.Builder(201)
                    .setRequest(request).build());
        }
    }

    @Override
    public void onRewardArrived(boolean b, Bundle bundle) {
        AdLog.i("#48 reward video reward---->" + b + " " + bundle);
        if (eventListener != null) {
            eventListener.onAdEvent(new AdEvent.Builder(107)
                    .setRequest(request).build());
        }
    }

    @Override
    public void onSkipVideo() {
        AdLog.i("#48 reward video skip---->");
        if (eventListener != null) {
            // Skip sends the same 106 event as close.
            eventListener.onAdEvent(new AdEvent.Builder(106).setRequest(request).build());
        }
    }

    @Override
    public void onVideoComplete() {
        AdLog.i("#48 reward video complete---->");
        if (eventListener != null) {
            eventListener.onAdEvent(new AdEvent.Builder(206)
                    .setRequest(request).build());
        }
    }

    @Override
    public void onVideoError() {
        AdLog.i("#48 reward video error---->");
        if (eventListener != null) {
            // A fixed error code, 50003, is used because this callback gives no code or message.
            eventListener.onAdEvent(new AdEvent.Builder(102)
                    .setError(50003, "视频素材播放错误!")
                    .setRequest(request).build());
        }

    }

    @Override
    public void showAD() {
        showAD(activity);
    }

    @Override
    public void showAD(Activity activity) {
        // The three guards run in order: loaded, activity active, ad ready. Each failure only logs
        // and returns, without sending an event.
        if (rewardAd == null || activity == null) {
            AdLog.i("#48 reward video error----> 请先调用加载");
            return;
        }
        if (!ActivityUtil.isActive(activity)) {
            AdLog.i("#48 reward video error----> 当前Context(Activity)不处于活跃状态");
            return;
        }
        if (!rewardAd.isReady()) {
            AdLog.i("#48 reward video error----> 广告未准备好,展示失败");
            return;
        }
        rewardAd.showRewardVideoAd(activity);
    }
}
