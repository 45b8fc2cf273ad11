/*
 * Reports an ad's request, fetch, click and exposure events to LogInfoHelper for one ad position
 * item. Click and exposure go through geneLog with type codes. Fetch events go through
 * adFetchActionLog with the cached ad and a category taken from the ad position.
 */
package com.welvodor.overseas.ad.statistics;

import com.welvodor.overseas.AdSdkInitializer;
import com.welvodor.overseas.ad.cache.CachedAd;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;

import java.security.MessageDigest;

/**
 * <br> ClassName:   OptimizeTrackImpl
 * <br> Description: 打点实现类
 */
public class OptimizeTrackImpl implements OptimizeTrack {


    private AdInfoBean.AdPosItem adPosItem;
    private final String requestId;
    private CachedAd cachedAd;

    public OptimizeTrackImpl(AdInfoBean.AdPosItem adPosItem, CachedAd cachedAd) {
        this.adPosItem = adPosItem;
        this.cachedAd = cachedAd;
        String packageName = AdSdkInitializer.getInstance().getApplication().getPackageName();
        long time = System.currentTimeMillis();
        // The id is the MD5 hex of the package name plus the current time in milliseconds, so two
        // trackers built in the same millisecond share it.
        requestId = getFileMD5((packageName + time).getBytes());
    }

    /**
     * 功能描述:  获取md5码
     */
    public static String getFileMD5(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer("");
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes, 0, bytes.length);
            byte[] mdBytes = messageDigest.digest();
            for (int i = 0; i < mdBytes.length; i++) {
                int v = mdBytes[i];
                // Java bytes are signed, so adding 256 maps -1 to 255, which prints as ff. The
                // zero pad turns 5 into 05, so each byte gives exactly two hex digits.
                if (v < 0) {
                    v += 256;
                }
                if (v < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(v));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any digest failure yields null, the same result as null input.
            return null;
        }
        return stringBuffer.toString();
    }

    private void onEvent(String key, String type) {
        LogInfoHelper.getInstance().geneLog(adPosItem, key, type);
    }


    @Override
    public void onAdClick() {
        onEvent("ad_click", "2");
    }

    @Override
    public void onAdExposure() {
        onEvent("ad_exposure", "1");
    }

    @Override
    public void onAdMisTouch() {
        // A mis-touch logs the same key and type as a real click, so the two cannot be told apart
        // in the log.
        onEvent("ad_click", "2");
    }

    @Override
    public void onFetchFail(String result, String msg) {
        onEvent("ad_fetch_fail", result, msg);
    }

    @Override
    public void onFetchSuccess() {
        onEvent("ad_fetch_success");
    }

    @Override
    public void onRequestAd() {
        onEvent("ad_fetch");
    }

    private void onEvent(String key) {
        onEvent(key, "", "");
    }


    private void onEvent(String key, String type, String detail) {
        // adPosItem must be non-null here, because its getAdPos value picks the category.
        // onRequestAd and onFetchSuccess pass an empty type and detail.
        LogInfoHelper.getInstance().adFetchActionLog(
                adPosItem, cachedAd, key, LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), type, detail);
    }

}
