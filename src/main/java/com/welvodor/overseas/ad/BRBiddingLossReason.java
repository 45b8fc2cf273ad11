package com.welvodor.overseas.ad;

/**
 *
 * 竞价广告失败：
 *      1：未参与竞价
 *      2：第三方竞价
 *      3：BR ADX竞价
 *      4：我方竞价
 *
 *  当竞价广告失败adnid=4的时候：
 *      1、低价
 *      2、超时
 *      3、无广告
 *      4、广告数据错误
 *      10001、其他错误
 *
 *  当竞价广告失败adnid=1的时候：
 *      （本次请求未跟其他渠道进行竞价）
 *      code=101
 */
public interface BRBiddingLossReason {
    /**
     * Codes 1–4 and 10001 apply when adnid is 4; code 101 applies when adnid is 1.
     */
    int LOW_PRICE=1;
    int TIME_OUT=2;
    int NO_AD=3;
    int AD_DATA_ERROR=4;
    int OTHER = 10001;
    int NOT_COMPETITION=101;


}
