/*
 * Runnable that InterstitialAd2.loadAD posts to the UI thread. It destroys and clears any previous
 * template ad, then asks the Domob SDK for an interstitial template for the request's placement
 * ID. A fresh InterstitialLoadListener handles the result.
 */
package com.lenovo.sdk.ad;

import com.domob.sdk.common.config.DMAdConfig;
import com.domob.sdk.platform.DMAdSdk;

public class InterstitialLoadTask implements Runnable {

    public final InterstitialAd2 interstitial;

    public InterstitialLoadTask(InterstitialAd2 interstitialAd) {
        this.interstitial = interstitialAd;
    }

    @Override
    public void run() {
        if (interstitial.templateAd != null){
            interstitial.templateAd.destroy();
            interstitial.templateAd = null;
        }
        DMAdConfig dmAdConfig = new DMAdConfig()
                .setCodeId(interstitial.adRequest.placementId);
        DMAdSdk.getInstance().loadInteractionAdTemplate(interstitial.activity, dmAdConfig, new InterstitialLoadListener(this));
    }
}
