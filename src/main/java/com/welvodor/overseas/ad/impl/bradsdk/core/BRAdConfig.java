/*
 * Holds the settings for one ad request: the ad slot id and how many ads to request. Values are
 * set through the nested Builder and copied by build into an object with no setters.
 */
package com.welvodor.overseas.ad.impl.bradsdk.core;

import android.text.TextUtils;
import android.util.Log;

import com.welvodor.overseas.ad.impl.bradsdk.BRAdSDK;

/**
 * 请求广告的配置项
 */
public class BRAdConfig {
    private String mAdCodeId;//广告位ID
    private int mAdCount;//广告数量

    public String getAdCodeId() {
        return mAdCodeId;
    }

    public int getAdCount() {
        return mAdCount;
    }

    @Override
    public String toString() {
        return "BRAdConfig{" +
                "mAdCodeId='" + mAdCodeId + '\'' +
                ", mAdCount=" + mAdCount +
                '}';
    }

    /**
     * Setters return the builder so calls can be chained before build.
     */
    public static class Builder {
        private String adCodeId;
        private int adCount;

        public Builder() {

        }

        /**
         * 设置广告位id
         */
        public Builder setAdCodeId(String adCodeId) {
            // Invalid input is only logged; the value is stored anyway, and BRAdNative rejects an
            // empty code when the request is made.
            if (TextUtils.isEmpty(adCodeId)) {
                Log.e(BRAdSDK.SDK_TAG, "传入代码位异常 adCodeId:" + adCodeId);
            }
            this.adCodeId = adCodeId;
            return this;
        }

        /**
         * 设置广告数量
         */
        public Builder setAdCount(int adCount) {
            // A count of 0 or below is logged but kept; BRAdNative raises it to 1 when it sends
            // the request.
            if (adCount <= 0) {
                Log.e(BRAdSDK.SDK_TAG, "传入请求的广告数异常 adCount:" + adCount);
            }
            this.adCount = adCount;
            return this;
        }

        /**
         * Copies the current builder values; if setAdCount was never called, the count is 0.
         */
        public BRAdConfig build() {
            BRAdConfig adConfig = new BRAdConfig();
            adConfig.mAdCodeId = adCodeId;
            adConfig.mAdCount = adCount;
            return adConfig;
        }
    }
}
