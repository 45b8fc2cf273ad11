/*
 * Base class for a cached ad: it keeps the AdPosItem and a creation time from
 * SystemClock.elapsedRealtime, which does not jump when the wall clock is changed. Age and expiry
 * are measured from that time, and subclasses can override the ECPM level, the expired seconds and
 * isExpired.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.welvodor.ibreader.luckyprizesdk.lwbyAdCache.ExpiredAdHelper;

public abstract class CachedAd {
    public AdConfigModel.AdPosItem adPosItem;
    protected long mCreateTime;

    protected CachedAd(AdConfigModel.AdPosItem adPosItem) {
        this.adPosItem = adPosItem;
        mCreateTime = SystemClock.elapsedRealtime();
    }

    @Nullable
    public String getECPMLevel() {
        return null;
    }

    /**
     * 被缓存的秒数
     */
    public long cachedSeconds() {
        return (SystemClock.elapsedRealtime() - mCreateTime) / 1000;
    }

    /**
     * 被缓存的过期秒数
     */
    public long cachedExpiredSeconds() {
        return 0L;
    }

    /**
     * 真实的缓存时间
     */
    public long getCacheAdRealExpiredTime() {
        // Rounds any age from 1 to 59 seconds up to 1 minute and otherwise divides down. For
        // example, 0 s gives 0, 30 s gives 1 and 150 s gives 2.
        long cacheSeconds = (SystemClock.elapsedRealtime() - mCreateTime) / 1000;
        if(cacheSeconds > 0 && cacheSeconds < 60) {
            return 1L;
        }
        return cacheSeconds / 60;
    }

    @Nullable
    public String getRealCodeId() {
        if(adPosItem != null){
            return adPosItem.adCodeId;
        }
        return null;
    }

    /**
     * 真正的过期
     */
    public boolean isCacheAdExpired() {
        // The age is in milliseconds, so the helper's maximum duration is compared as
        // milliseconds. The item is passed to the helper as is, even when null.
        return SystemClock.elapsedRealtime() - mCreateTime > ExpiredAdHelper.getCacheAdMaxExpiredDuration(adPosItem);
    }

    /**
     * 自身判断是否过期
     */
    public boolean isExpired() {
        return isCacheAdExpired();
    }

    public void setAdPosItem(AdConfigModel.AdPosItem adPosItem) {
        this.adPosItem = adPosItem;
    }

}
