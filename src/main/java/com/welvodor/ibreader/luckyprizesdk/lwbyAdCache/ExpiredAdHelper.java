/*
 * Works out, per advertiser, how long a cached ad stays usable and whether an expired ad may still
 * be shown. Both public checks scan the config list from LuckyPrizeSDKConfigManager, and the first
 * entry matching the item's advertiserId decides. If no entry matches, the hard-coded
 * per-advertiser defaults apply.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyAdCache;

import com.welvodor.ibreader.luckyprizesdk.lwbyConfig.LuckyPrizeSDKConfigManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdExpiredConfig;

import java.util.List;

/**
 * Describe:
 * 根据广告主获取缓存广告的过期时间，以及是否可使用过期广告
 * - 广点通 默认40min
 * - 穿山甲 默认1小时
 * - 其他 默认30min
 */

public class ExpiredAdHelper {

    /**
     * Milliseconds: 1000 * 60 * 60 = 3,600,000 (60 minutes).
     */
    public static final int CSJ_M_AD_CACHE_DURATION = 1000 * 60 * 60;   //穿山甲-M广告缓存 默认60min
    public static final int GDT_AD_CACHE_DURATION = 1000 * 60 * 40;     //广点通广告缓存 默认40min
    public static final int DEFAULT_AD_CACHE_DURATION = 1000 * 60 * 30;     //默认缓存过期时间 30min




    /**
     * 判断是否可使用缓存过期广告
     * 没有配置或没有匹配的广告主时默认可用
     */
    public static boolean canUseExpiredAd(AdConfigModel.AdPosItem adPosItem) {
        List<AdExpiredConfig> adExpiredConfigList = LuckyPrizeSDKConfigManager.getInstance().getAdExpiredConfig();
        // A null list, an empty list and a list with no matching advertiser all return true.
        if (adExpiredConfigList == null) {///没有配置 则默认可以使用
            return true;
        }
        final int advertiserId = adPosItem.advertiserId;
        for (AdExpiredConfig config : adExpiredConfigList) {
            if (advertiserId != config.getAdvertiserId()) {
                continue;
            }
            // Only the first matching entry counts; only isUseExpired == 1 allows expired ads.
            return config.getIsUseExpired() == 1;
        }
        return true;
    }

    /***
     * 根据广告类型 获取广告最大可缓存过期时间（毫秒）
     * */
    public static long getCacheAdMaxExpiredDuration(AdConfigModel.AdPosItem adPosItem) {
        List<AdExpiredConfig> adExpiredConfigList = LuckyPrizeSDKConfigManager.getInstance().getAdExpiredConfig();
        if (adExpiredConfigList == null) {
            // Example: advertiserId 8 with no config list returns 2,400,000 ms.
            return getDefaultAdExpired(adPosItem.advertiserId);
        }
        final int advertiserId = adPosItem.advertiserId;
        for (AdExpiredConfig config : adExpiredConfigList) {
            if (advertiserId != config.getAdvertiserId()) {
                continue;
            }
            int minutes = config.getMinutes();
            // A non-positive minutes value skips this entry, so a later entry for the same
            // advertiser may still decide. If none does, the default applies.
            if (minutes <= 0) {
                getDefaultAdExpired(advertiserId);
                continue;
            }
           // Example: minutes 20 gives 20 * 60 * 1000 = 1,200,000 ms.
           return minutes * 60 * 1000;
        }
        return getDefaultAdExpired(advertiserId);
    }

    /**
     * Maps CHUAN_SHAN_JIA (4) to 60 minutes and GUANG_DIAN_TONG (8) to 40 minutes; every other id
     * gets 30 minutes, in milliseconds.
     */
    public static long getDefaultAdExpired(int advertiserId) {
        long expiredMs;
        switch (advertiserId) {
            case AdConstant.AdvertiserId.CHUAN_SHAN_JIA:
                expiredMs = CSJ_M_AD_CACHE_DURATION;
                break;
            case AdConstant.AdvertiserId.GUANG_DIAN_TONG:
                expiredMs = GDT_AD_CACHE_DURATION;
                break;
            default:
                expiredMs = DEFAULT_AD_CACHE_DURATION;
                break;

        }
        return expiredMs;
    }
}
