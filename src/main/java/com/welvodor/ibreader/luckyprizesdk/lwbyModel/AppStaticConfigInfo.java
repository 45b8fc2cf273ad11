/*
 * Groups the static app config: per-advertiser ad expiry settings, ad list data, the lucky prize
 * config and the lucky prize order list, plus a version number. Each getter returns exactly what
 * its setter stored, so lists are shared with the caller rather than copied and are null until
 * set.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

import java.util.List;

public class AppStaticConfigInfo {
    /**
     * One AdExpiredConfig per entry; no ordering or uniqueness by advertiser is enforced here.
     */
    private List<AdExpiredConfig> adExpiredDurationList;
    private AdListDataConfig adListDataConfig;
    private LuckyPrizeConfig luckyPrizeConfig;
    private List<LuckyPrizeOrder> luckyPrizeOrderList;
    /**
     * Has no accessor in this class and keeps its default of 0 unless set by other means.
     */
    private int version;

    public List<AdExpiredConfig> getAdExpiredDurationList() {
        return adExpiredDurationList;
    }

    public AdListDataConfig getAdListDataConfig() {
        return adListDataConfig;
    }

    public LuckyPrizeConfig getLuckyPrizeConfig() {
        return luckyPrizeConfig;
    }

    public List<LuckyPrizeOrder> getLuckyPrizeOrderList() {
        return luckyPrizeOrderList;
    }

    public void setAdExpiredDurationList(List<AdExpiredConfig> adExpiredDurationList) {
        this.adExpiredDurationList = adExpiredDurationList;
    }

    public void setAdListDataConfig(AdListDataConfig adListDataConfig) {
        this.adListDataConfig = adListDataConfig;
    }

    public void setLuckyPrizeConfig(LuckyPrizeConfig luckyPrizeConfig) {
        this.luckyPrizeConfig = luckyPrizeConfig;
    }

    public void setLuckyPrizeOrderList(List<LuckyPrizeOrder> luckyPrizeOrderList) {
        this.luckyPrizeOrderList = luckyPrizeOrderList;
    }
}
