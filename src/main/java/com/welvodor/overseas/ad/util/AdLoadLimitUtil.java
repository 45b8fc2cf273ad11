/*
 * Throttles ad loads per platform code: each call counts one load attempt for that platform. Once
 * more than 100 attempts fall within 20 seconds of the platform's window start, further calls
 * return true and log a stop event on the ad position. The counters and window starts live in the
 * singleton, so every caller in the process shares them.
 */
package com.welvodor.overseas.ad.util;

import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;

public class AdLoadLimitUtil {

    private static AdLoadLimitUtil sInstance;
    /**
     * Each platform has a counter and a window start in milliseconds. A start of 0 means no window
     * is open, and the next check opens one.
     */
    private int mBdLoadNum;
    private long mBdStartTime;
    private int mKsLoadNum;
    private long mKsStartTime;
    private int mCsjLoadNum;
    private long mCsjStartTime;
    private int mGdtLoadNum;
    private long mGdtStartTime;
    private int mVivoLoadNum;
    private long mVivoStartTime;

    /**
     * Marks the ad position as limited, recording the fixed limit 100 and the count reached,
     * before logging, so the log entry carries why the fetch stopped.
     */
    private void adStopFetchLog(AdInfoBean.AdPosItem adPosItem, int adLoadLimitFrequency, int adLoadCurrentFrequency) {
        adPosItem.adCodeLoadLimit = 91;
        adPosItem.adLoadLimitFrequency = adLoadLimitFrequency;
        adPosItem.adLoadCurrentFrequency = adLoadCurrentFrequency;
        LogInfoHelper.getInstance().adStopFetchLog(adPosItem, "ad_fetch_stop");
    }

    private AdLoadLimitUtil() {

    }

    public static AdLoadLimitUtil getInstance() {
        if (sInstance == null) {
            synchronized (AdLoadLimitUtil.class) {
                if (sInstance == null) {
                    sInstance = new AdLoadLimitUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns true when the load must be stopped. For code 1, the first call sets the start time
     * and count 1, and the 101st call within 20000 ms returns true. Later calls in that window
     * keep counting and returning true. The first call after 20000 ms that finds the count above
     * 100 resets both values to 0 and returns false, and the next call opens a new window. Codes
     * missing from the switch are never counted or limited.
     */
    public boolean checkAdLoadLimitState(int adPlatform, AdInfoBean.AdPosItem adPosItem) {
        switch (adPlatform) {
            case 1:
                if (mBdStartTime == 0) {
                    mBdStartTime = System.currentTimeMillis();
                }
                long currentTime = System.currentTimeMillis();
                mBdLoadNum++;
                // The window age is checked only after the count passes 100, so slow loading is
                // never blocked. For example, 101 calls spread over a minute end in a reset, not a
                // stop.
                if (mBdLoadNum > 100) {
                    if (currentTime - mBdStartTime > 20000L) {
                        mBdLoadNum = 0;
                        mBdStartTime = 0;
                    } else {
                        adStopFetchLog(adPosItem, 100,mBdLoadNum);
                        return true;
                    }
                }
                break;
            case 8:
                if (mGdtStartTime == 0) {
                    mGdtStartTime = System.currentTimeMillis();
                }
                long currentTimeMillis = System.currentTimeMillis();
                mGdtLoadNum++;
                if (mGdtLoadNum > 100) {
                    if (currentTimeMillis - mGdtStartTime > 20000L) {
                        mGdtLoadNum = 0;
                        mGdtStartTime = 0;
                    } else {
                        adStopFetchLog(adPosItem, 100,mGdtLoadNum);
                        return true;
                    }
                }
                break;
            case 16:
                if (mVivoStartTime == 0) {
                    mVivoStartTime = System.currentTimeMillis();
                }
                long currentTimeMillis2 = System.currentTimeMillis();
                mVivoLoadNum++;
                if (mVivoLoadNum > 100) {
                    if (currentTimeMillis2 - mVivoStartTime > 20000L) {
                        mVivoLoadNum = 0;
                        mVivoStartTime = 0;
                    } else {
                        adStopFetchLog(adPosItem, 100,mVivoLoadNum);
                        return true;
                    }
                }
                break;
            case 4:
                if (mCsjStartTime == 0) {
                    mCsjStartTime = System.currentTimeMillis();
                }
                long currentTimeMillis3 = System.currentTimeMillis();
                mCsjLoadNum++;
                if (mCsjLoadNum > 100) {
                    if (currentTimeMillis3 - mCsjStartTime > 20000L) {
                        mCsjLoadNum = 0;
                        mCsjStartTime = 0;
                    } else {
                        adStopFetchLog(adPosItem, 100,mCsjLoadNum);
                        return true;
                    }
                }
                break;
            case 2048:
                if (mKsStartTime == 0) {
                    mKsStartTime = System.currentTimeMillis();
                }
                long currentTimeMillis4 = System.currentTimeMillis();
                mKsLoadNum++;
                if (mKsLoadNum > 100) {
                    if (currentTimeMillis4 - mKsStartTime > 20000L) {
                        mKsLoadNum = 0;
                        mKsStartTime = 0;
                    } else {
                        adStopFetchLog(adPosItem, 100,mKsLoadNum);
                        return true;
                    }
                }
                break;
        }
        return false;
    }
}
