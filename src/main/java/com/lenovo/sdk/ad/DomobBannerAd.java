/*
 * Wraps a Domob template ad as a banner inside the host container and turns its callbacks into
 * numbered AdEvents for the listener. startRender posts a BannerLoadTask built from this object to
 * the UI thread. When onSuccess receives a template ad, it stores it, reports 101, registers
 * itself for render and dislike callbacks and starts rendering. onRenderSuccess then places the
 * template view in the container. Load failures report 102, render failures report 102 or 110,
 * shows report 104, clicks report 105, and both close and dislike report 106. Bid results, ECPM
 * and destroy all act on the stored template ad.
 */
package com.lenovo.sdk.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.domob.sdk.common.code.DMAdBiddingCode;
import com.domob.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.domob.sdk.platform.interfaces.ad.DMTemplateAd;

public class DomobBannerAd extends BaseAdContainer implements DMLoadTemplateAdListener
,DMTemplateAd.AdListener,DMTemplateAd.DislikeAdListener{
    public DMTemplateAd templateAd;
    public DomobBannerAd(Activity activity, ViewGroup container, AdRequest request){
        super(activity,container,request);
        // Clears any leftover views so that the container holds only this banner once rendering
        // succeeds.
        if(super.container != null){
            super.container.removeAllViews();
        }
    }
    @Override
    public void onBidSuccess(int winId, int winEcpm) {
        // Bid callbacks that arrive before onSuccess or after destroy find no template ad and do
        // nothing.
        if(templateAd != null){
            templateAd.biddingSuccess(winId);
        }
    }
    @Override
    public void onBidFail(int winId, int winEcpm, String adnId) {
        if(templateAd != null){
            // A loss is always reported with FLOOR_PRICE_OVERSHOOT, whatever winEcpm and adnId
            // hold.
            templateAd.biddingFailed(winId,DMAdBiddingCode.FLOOR_PRICE_OVERSHOOT);
        }
    }

    @Override
    public void onAdEvent(AdAction adAction) {

    }

    @Override
    public void startRender() {
        super.startRender();
        AdLog.info("#48 banner --aid >>>"+info.appId+" pid >>>"+info.posId);
        // The load task is built from this container and runs on the UI thread.
        activity.runOnUiThread(new BannerLoadTask(this));
    }

    /**
     * Shared by onClose and the dislike handler, and sends event 106 without ad info or error.
     */
    public void onBannerClose() {
        AdLog.log("#48 banner close---->");
        if(listener != null)
            listener.onEvent(new AdEvent.Builder(106).build());
    }

    @Override
    public void destroy() {
        // Nulling the field makes getECPM return 0 afterwards and turns bid callbacks and render
        // success into no-ops.
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

    @Override
    public int getECPM() {
        // Gives 0 when no template ad is held, for example before onSuccess or after destroy.
        return templateAd != null ? (int) templateAd.getBidPrice():0;
    }

    @Override
    public void onAdClick() {
        AdLog.log("#48 banner click---->");
        if(listener != null)
            listener.onEvent(new AdEvent.Builder(105).build());
    }

    @Override
    public void onAdShow() {
        AdLog.log("#48 banner expose---->");
        if(listener != null)
            listener.onEvent(new AdEvent.Builder(104).build());
    }

    @Override
    public void onClose() {
        onBannerClose();
    }

    @Override
    public void onFailed(int errCode, String msg) {
        AdLog.log("#48 banner no ad---->"+errCode+" "+msg);
        if(listener != null){
            listener.onEvent(new AdEvent.Builder(102)
                    .withError(errCode,msg)
                    .build());
        }
        // A failed load empties the container, so no earlier banner stays on screen.
        if(super.container != null){
            super.container.removeAllViews();
        }
    }

    @Override
    public void onItemClick(int position, String dislikeReason) {
        AdLog.log("#48 "+" dislike item click: "+dislikeReason);
        // A dislike removes the banner at once, then reports it as closed.
        if(super.container != null){
            super.container.removeAllViews();
        }
        onBannerClose();
    }

    @Override
    public void onRenderFail(int errCode, String msg) {
        AdLog.log("#48 banner render fail---->"+errCode+" "+msg);
        if(listener != null){
            // A render failure reports 102 but leaves the container's contents in place.
            listener.onEvent(new AdEvent.Builder(102)
                    .withError(errCode,msg)
                    .build());
        }
    }

    @Override
    public void onRenderSuccess() {
        // Both are needed: the container to host the view and the template ad to supply it. If
        // either is missing, event 110 with code 50022 is sent instead.
        if(super.container != null && templateAd != null){
            AdLog.log("#48 banner render success---->");
            // Old views are removed before the new one is added, so a repeated render success
            // still leaves a single banner.
            super.container.removeAllViews();
            View view = templateAd.getTemplateView();
            if(view != null){
                super.container.addView(view);
            }
        } else {
            AdLog.log("#48 banner render container fail-->");
            if(listener != null)
                listener.onEvent(new AdEvent.Builder(110)
                        .withError(50022,"\u5e7f\u544a\u6a21\u677f\u6e32\u67d3\u5931\u8d25")
                        .build());
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onSuccess(DMTemplateAd templateAd) {
        // Stored before the null check, so a null result also clears any earlier ad.
        this.templateAd = templateAd;
        if(templateAd == null){
            AdLog.log("#48 banner no ad---->");
            if(listener != null){
                listener.onEvent(new AdEvent.Builder(102)
                        .withError(40013,"\u5e7f\u544a\u8fd4\u56de\u4e3a\u7a7a\uff01")
                        .build());
            }
            return;
        }
        AdLog.log("#48 banner loaded---->");
        if(listener != null)
            listener.onEvent(new AdEvent.Builder(101).build());
        // The listener is registered before startRender so that render callbacks reach this
        // object.
        templateAd.setTemplateAdListener(this);
        try {
            templateAd.startRender();
        } catch (Throwable ignore) {

        }
        templateAd.setDislikeAdListener(this);
    }

    @Override
    public void setDownloadConfirmListener(AdEventListener adListener) {
        super.setDownloadConfirmListener(adListener);
    }

    @Override
    public void setInterval(int interval) {
        super.setInterval(interval);
    }
}
