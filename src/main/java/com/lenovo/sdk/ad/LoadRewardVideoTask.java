/*
 * Runnable that RewardVideoAd2.loadAD posts to the UI thread. It destroys and clears any earlier
 * reward ad, then asks DMAdSdk to load a reward template ad for the request's posId, with the
 * RewardVideoAd2 itself receiving the load callbacks.
 */
package com.lenovo.sdk.ad;

import com.domob.sdk.common.config.DMAdConfig;
import com.domob.sdk.platform.DMAdSdk;

/**
 * 加载视频任务
 */
public class LoadRewardVideoTask implements Runnable {
    public final RewardVideoAd2 rewardVideoAd;

    public LoadRewardVideoTask(RewardVideoAd2 rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }

    @Override
    public void run() {
        if (rewardVideoAd.rewardAd != null) {
            rewardVideoAd.rewardAd.destroy();
            rewardVideoAd.rewardAd = null;
        }
        DMAdConfig dailyReportAdConfig = new DMAdConfig()
                .setCodeId(rewardVideoAd.request.posId);
        DMAdSdk.getInstance().loadRewardVideoAdTemplate(rewardVideoAd.activity, dailyReportAdConfig, rewardVideoAd);
    }
}
