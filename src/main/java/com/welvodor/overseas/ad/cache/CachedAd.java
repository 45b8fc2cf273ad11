/*
 * Base for a cached ad that holds its position config in adPosItem and stamps its creation time
 * with SystemClock.elapsedRealtime(), so every age check counts time since boot and is not
 * affected by wall-clock changes. That age feeds three separate tests: adAvailableByCacheTime
 * against the config's cache minutes, its overload against a limit the caller passes in
 * milliseconds, and isCacheAdExpired against a limit from ExpiredAdHelper. Subclasses supply
 * adAvailable and may override the empty lifecycle, price and bidding-report hooks. compareTo
 * sorts ads by price from highest to lowest, using bid eCPM times a factor when both ads are
 * bidding positions.
 */
package com.welvodor.overseas.ad.cache;

import android.os.SystemClock;

import com.sybevik.jianshu.core.http.models.ad.IADEntity;
import com.welvodor.overseas.ad.ExpiredAdHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CachedAd extends IADEntity implements Comparable<CachedAd> {

    /**
     * Only the no-argument adAvailableByCacheTime uses this, and only when the config's
     * getCacheTime() returns 0.
     */
    private static final int DEFAULT_MAX_CACHE_TIME = 30;//默认缓存时间的分钟数

    /**
     * Public and replaceable through setAdPosItem; the null checks below treat a missing item as
     * not available, not of any type, or advertiser id -1.
     */
    public AdInfoBean.AdPosItem adPosItem;

    /**
     * Set once in the constructor; every age computation subtracts it from a later elapsedRealtime
     * reading, so it must never be compared with System.currentTimeMillis values.
     */
    protected long mCreateTime;//广告创建时间


    private boolean mIsShow;
    private boolean bannerStyleAd;


    protected CachedAd(@NotNull AdInfoBean.AdPosItem adPosItem) {
        this.adPosItem = adPosItem;
        mCreateTime = SystemClock.elapsedRealtime();
    }

    public abstract boolean adAvailable();

    /**
     * 依据当前时间和创建时间判断广告是否有效
     */
    public boolean adAvailableByCacheTime() {
        if (adPosItem == null) {
            return false;
        }
        int cacheTime = adPosItem.getCacheTime();
        // Example: a config value of 5 gives 5 * 60 * 1000 = 300000 ms, while 0 falls back to 30
        // minutes, which is 1800000 ms.
        if (cacheTime == 0) {
            cacheTime = DEFAULT_MAX_CACHE_TIME;
        }
        // The long literal makes only the last multiplication long; cacheTime * 60 is still
        // computed in int first.
        long maxCacheTime = cacheTime * 60 * 1000l;
        // The comparison is strict, so an ad whose age equals the limit counts as unavailable.
        return maxCacheTime > SystemClock.elapsedRealtime() - mCreateTime;
    }

    /**
     * 依据当前时间和创建时间判断广告是否有效
     */
    public boolean adAvailableByCacheTime(long maxCacheTime) {
        if (adPosItem == null) {
            return false;
        }

        // Here zero means no limit, unlike the no-argument overload, where zero means the
        // 30-minute default.
        if (maxCacheTime == 0) {
            return true;
        }

        return maxCacheTime > SystemClock.elapsedRealtime() - mCreateTime;
    }

    public boolean isSplashAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdType() == 1;
    }

    public boolean isNativeFeedAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdType() == 2 || adPosItem.getAdType() == 8;
    }

    public boolean isRewardAd() {
        if (adPosItem == null) {
            return false;
        }

        return adPosItem.getAdType() == 6;
    }

    public void adResume() {

    }

    public void adPause() {

    }

    public void adDestroy() {

    }

    /**
     * 获取所属广告商ID，如百度
     */
    public int getAdvertiserId() {
        if (adPosItem != null) {
            return adPosItem.getAdvertiserId();
        }
        // -1 stands for no config and never comes from a present adPosItem unless the config
        // itself holds it.
        return -1;
    }

    /**
     * 获取广告的单价信息
     */
    public double getECPM() {
        // A subclass that does not override this is priced at 0 when compareTo ranks bidding ads.
        return 0;
    }

    /**
     * 广告的价格分级
     *
     * @return 返回广告的价格分级代码
     */
    @Nullable
    public String getECPMLevel() {
        return null;
    }

    public @Nullable
    String getRealCodeId() {
        if (adPosItem != null) {
            return adPosItem.getAdnCodeId();
        }
        return null;
    }

    /**
     * 获取缓存时间
     */
    public long cachedSeconds() {
        long currentTime = SystemClock.elapsedRealtime();
        // Integer division truncates, so an age of 1999 ms reports 1 second.
        return (currentTime - mCreateTime) / 1000;
    }

    /**
     * 设置是否正在展示
     *
     * @param isShow
     */
    public void setIsShow(boolean isShow) {
        mIsShow = isShow;
    }

    /**
     * 缓存的广告是否已经过期
     */
    public boolean isExpired() {
        // This checks the ExpiredAdHelper limit, not the cache-time limit used by
        // adAvailableByCacheTime.
        return isCacheAdExpired();
    }

    public boolean isShow() {
        return mIsShow;
    }

    public boolean isBannerStyleAd() {
        return bannerStyleAd;
    }

    public void setBannerStyleAd(boolean bannerStyleAd) {
        this.bannerStyleAd = bannerStyleAd;
    }

    public void setAdPosItem(AdInfoBean.AdPosItem adPosItem) {
        this.adPosItem = adPosItem;
    }

    public void setBidECPM(int bidPrice){

    }

    public boolean isCanUseExpired() {
        return ExpiredAdHelper.canUseExpiredAd(adPosItem);
    }

    /**
     * 缓存广告是否已经过期
     */
    public boolean isCacheAdExpired() {
        // Expired only when the age in milliseconds strictly exceeds the helper's duration for
        // this position.
        return SystemClock.elapsedRealtime() - mCreateTime > ExpiredAdHelper.getCacheAdMaxExpiredDuration(adPosItem);
    }

    public long cachedExpiredSeconds() {
        if (isCacheAdExpired()) {
            long duration = (SystemClock.elapsedRealtime() - mCreateTime - ExpiredAdHelper.getCacheAdMaxExpiredDuration(adPosItem)) / 1000;
            // Floored at 1 so an expired ad never reports 0: being 500 ms over the limit divides
            // to 0, which becomes 1.
            return duration > 1 ? duration : 1;
        } else {
            return 0;
        }
    }

    /**
     * 获取缓存广告已缓存的时间（分钟）
     */
    public long getCacheAdRealExpiredTime() {
        long duration = (SystemClock.elapsedRealtime() - mCreateTime) / 1000;
        // Example: 45 s returns 1, 150 s returns 2, and an age of exactly 0 s returns 0.
        if (duration > 0 && duration < 60) {
            return 1;
        }

        return duration / 60;
    }

    public void reportBiddingWinResult(double clientBid, double win_price){
    }

    public void reportBiddingLossResult(double clientBid,int lossReason,int winnerAdnId){

    }

    /**
     * 按价格从高到低排序
     */
    @Override
    public int compareTo(CachedAd other) {
        // Missing data makes the pair compare as equal rather than throwing.
        if (other == null || adPosItem == null || other.adPosItem == null) {
            return 0;
        }
        double otherPrice = 0;
        double currentPrice = 0;
        // Bid prices are used only when both sides are bidding positions; a mixed pair compares
        // the configured prices instead.
        if(adPosItem.isBiddingAdPosItem() && other.adPosItem.isBiddingAdPosItem()){
            otherPrice = other.getECPM() * other.adPosItem.getEcpmFactor();
            currentPrice = getECPM() * adPosItem.getEcpmFactor();
        }else {
            otherPrice = other.adPosItem.getPrice();
            currentPrice = adPosItem.getPrice();
        }
        // Subtracting this ad's price from the other's gives descending order: the other at 5.0
        // and this at 3.0 give a diff of 2, so the method returns 1 and this ad sorts after the
        // other.
        double diff = otherPrice - currentPrice;
        if (diff > 0) {
            return 1;
        }
        if (diff == 0) {
            return 0;
        }
        if (diff < 0) {
            return -1;
        }
        return (int) diff;
    }
}
