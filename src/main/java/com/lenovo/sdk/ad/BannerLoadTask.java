/*
 * Builds a Domob banner request from the banner's placement ID, with setCloseDislikeDialog(true),
 * and hands the banner's activity, the request and the banner itself to loadBannerAdTemplate.
 */
package com.lenovo.sdk.ad;

import com.domob.sdk.common.config.DMAdConfig;
import com.domob.sdk.platform.DMAdSdk;

public class BannerLoadTask implements Runnable {
    public final DomobBannerAd banner;

    public BannerLoadTask(DomobBannerAd banner) {
        this.banner = banner;
    }

    @Override
    public void run() {
        DMAdConfig dmAdConfig = new DMAdConfig()
                .setCodeId(banner.adRequest.placementId)
                .setCloseDislikeDialog(true);
        DMAdSdk.getInstance().loadBannerAdTemplate(banner.activity, dmAdConfig, banner);
    }
}
