package com.welvodor.overseas.ad;

/**
 *
 * 竞价广告失败：
 *      1：未参与竞价
 *      2：第三方竞价
 *      3：BR ADX竞价
 *      4：我方竞价
 *
 */
public interface BRBiddingLossADNID {
    /**
     * These values are the adnid codes that BRBiddingLossReason refers to.
     */
    int LOSS_ADN_YOUR_NOT_BIDDING = 1;
    int LOSS_ADN_THIRD = 2;

    int LOSS_ADN_BR_ADX = 3;
    int LOSS_ADN_YOUR_BIDDING = 4;

}
