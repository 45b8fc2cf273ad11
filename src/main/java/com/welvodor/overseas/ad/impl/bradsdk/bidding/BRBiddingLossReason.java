package com.welvodor.overseas.ad.impl.bradsdk.bidding;

/**
 * 竞败原因
 */
public interface BRBiddingLossReason {
    /**
     * 价格太低
     */
    int LOW_PRICE = 1;

    /**
     * 超时
     */
    int TIME_OUT = 2;

    /**
     * 无广告，没有填充
     */
    int NO_AD = 3;
    /**
     * 广告请求请求参数错误，未检测到配置参数
     */
    int AD_DATA_ERROR = 4;

    /**
     * 未参与竞败
     */
    int NOT_COMPETITION = 101;

    /**
     * 其他
     */
    int OTHER = 10001;
}
