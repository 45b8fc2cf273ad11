package com.welvodor.overseas.ad.impl.bradsdk.model;

import java.util.List;

/**
 * ADX 返回的广告数据
 */
public class BRAdModel {
    private String seat;
    private List<AdsModel> ads;

    public String getSeat() {
        return seat;
    }

    public List<AdsModel> getAds() {
        return ads;
    }
}
