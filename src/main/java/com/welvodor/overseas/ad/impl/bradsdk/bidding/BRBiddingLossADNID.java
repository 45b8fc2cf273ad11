package com.welvodor.overseas.ad.impl.bradsdk.bidding;

/**
 * 竞败，胜利方ADNID(type=1)
 */
public interface BRBiddingLossADNID {

    /**
     * 竞败，本方ADNID(type=1),不参与竞败
     */
    int LOSS_ADN_YOUR_NOT_BIDDING = 1;

    /**
     * 竞败，胜利方ADNID(type=1),第三方，按照类型填写
     */
    int LOSS_ADN_THIRD = 2;

    /**
     * 竞败，胜利方ADNID(type=1),内部ADX
     */
    int LOSS_ADN_BR_ADX = 3;

    /**
     * 竞败，本方ADNID(type=1),参与竞败
     */
    int LOSS_ADN_YOUR_BIDDING = 4;
}
