/*
 * Holds the integer loss-reason codes for Baidu bid reports; the shown wrappers send only
 * BIDDING_FAIL (203).
 */
package com.welvodor.overseas.ad.impl.bd;

public class BaiduBiddingS2SUtils {

    public interface BaiduBiddingLossReason {

        /**
         * 超时
         */
        int TIME_OUT = 100;

        /**
         * 竞价失败
         */
        int BIDDING_FAIL = 203;

        /**
         * 是低于最小保价
         */
        int LOW_PRICE = 202;

        int MISS_PRICE = 201;

        int OTHER = 900;

        /**
         * 媒体流量纰漏
         */
        int MEDIA_PCKZ = 301;

        /**
         * 媒体上游以更高的价格完成售卖
         */
        int MEDIA_AD_WL = 302;

        /**
         * 后续流程cpm降低（JP)
         */
        int MEDIA_JP = 303;
    }
}
