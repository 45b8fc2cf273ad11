/*
 * Maps an ad position's advertiser id to the longest time, in milliseconds, that a cached ad may
 * still be used; canUseExpiredAd returns false for every input.
 */
package com.welvodor.overseas.ad;

import com.welvodor.overseas.ad.model.AdInfoBean;

/**
 * 过期广告帮助类，聚合不同广商ISDK允许使用过期广告的策略
 */
public class ExpiredAdHelper {

    // 头条穿山甲营销版
    public static final int CSJ_M_AD_CACHE_DURATION = 60 * 60 * 1000;
    // 广点通
    public static final int GDT_AD_CACHE_DURATION = 40 * 60 * 1000;
    // 百度
    public static final int BD_AD_CACHE_DURATION = 30 * 60 * 1000;
    // 快手
    public static final int KS_AD_CACHE_DURATION = 60 * 60 * 1000;
    // 华为
    public static final int HW_AD_CACHE_DURATION = 60 * 60 * 1000;
    // 默认缓存失效时间,半小时
    public static final int DEFAULT_AD_CACHE_DURATION = 30 * 60 * 1000;

    /**
     * Ids 4, 2048, 4096 and 16384 get 3,600,000 ms and id 8 gets 2,400,000 ms. Any other id falls
     * to DEFAULT_AD_CACHE_DURATION, 1,800,000 ms; for example, getDefaultAdExpired(8) returns 40 *
     * 60 * 1000 = 2,400,000.
     */
    public static long getDefaultAdExpired(int adCorporation) {
        long cacheExpired;
        switch (adCorporation) {
            case 4:
            case 2048:
            case 4096:
            case 16384:
                // 一小时
                cacheExpired = 60 * 60 * 1000L;
                break;
            case 8:
                // 四十分钟
                cacheExpired = 40 * 60 * 1000L;
                break;
            default:
                cacheExpired = DEFAULT_AD_CACHE_DURATION;
                break;
        }
        return cacheExpired;
    }

    /**
     * 获取缓存广告允许超时的时长
     *
     * @param adPosItem 广告位
     * @return 该广告位剋使用的最大过期时长
     */
    public static long getCacheAdMaxExpiredDuration(AdInfoBean.AdPosItem adPosItem) {
        // Only the advertiser id is read and every other field is ignored; a null adPosItem throws
        // NullPointerException.
        return getDefaultAdExpired(adPosItem.getAdvertiserId());
    }

    /**
     * 过期广告是否能用
     *
     * @param adPosItem 当前得到的广告信息
     * @return 是否可用
     */
    public static boolean canUseExpiredAd(AdInfoBean.AdPosItem adPosItem) {
        return false;
    }

}
