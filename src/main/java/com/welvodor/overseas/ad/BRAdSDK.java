/*
 * Log tag constants that the ad code passes when calling Trace.d.
 */
package com.welvodor.overseas.ad;

public class BRAdSDK {
    /**
     * 广告日志Debug调试模式
     */
    public static final String SDK_TAG = "ad_ad_lm";

    public static final String SDK_TAG_LM = "ad_ad_lm";

    public static final String SDK_REPORT_TAG = "ad_report_ad";
}
