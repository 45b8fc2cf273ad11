/*
 * Receives the Domob interstitial load result for one InterstitialLoadTask and updates that task's
 * InterstitialAd2. A failure becomes event 102 carrying the SDK code and message. A success stores
 * the template ad, emits 101, then routes the ad's interaction callbacks back to the interstitial
 * and starts rendering.
 */
package com.lenovo.sdk.ad;

import com.domob.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.domob.sdk.platform.interfaces.ad.DMTemplateAd;

public class InterstitialLoadListener implements DMLoadTemplateAdListener {
    public final InterstitialLoadTask loadTask;

    public InterstitialLoadListener(InterstitialLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    public void onFailed(int code, String message) {
        AdLog.info("#48 interstitial error----> code->" + code + " msg->" + message);
        if (loadTask.interstitial.eventListener != null) {
            loadTask.interstitial.eventListener.onEvent(new AdEvent.Builder(102).setError(code, message)
                    .setRequest(loadTask.interstitial.adRequest).build());
        }
    }

    public void onSuccess(DMTemplateAd dmTemplateAd) {
        AdLog.info("#48 interstitial loaded---->");
        loadTask.interstitial.templateAd = dmTemplateAd;
        if (loadTask.interstitial.eventListener != null) {
            loadTask.interstitial.eventListener.onEvent(new AdEvent.Builder(101).setRequest(loadTask.interstitial.adRequest).build());
        }
        // The listener is registered before startRender so that the render success or failure
        // callbacks can reach the interstitial.
        loadTask.interstitial.templateAd.setTemplateAdListener(loadTask.interstitial);
        loadTask.interstitial.templateAd.startRender();
    }
}
