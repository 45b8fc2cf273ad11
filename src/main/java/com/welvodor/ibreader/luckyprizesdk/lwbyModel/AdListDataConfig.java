/*
 * Carries four ad list settings as raw strings (first, second, third and lucky prize list info).
 * The plain getters and setters do no parsing or validation, so any value may be null until set.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

public class AdListDataConfig {
    private String firstAdListInfo;
    /**
     * Stored as given; whatever reads it must handle null or empty text itself.
     */
    private String luckyPrizeAdListInfo;
    private String secondAdListInfo;
    private String thirdAdListInfo;

    public String getFirstAdListInfo() {
        return firstAdListInfo;
    }

    public String getLuckyPrizeAdListInfo() {
        return luckyPrizeAdListInfo;
    }

    public String getSecondAdListInfo() {
        return secondAdListInfo;
    }

    public String getThirdAdListInfo() {
        return thirdAdListInfo;
    }

    public void setFirstAdListInfo(String firstAdListInfo) {
        this.firstAdListInfo = firstAdListInfo;
    }

    public void setLuckyPrizeAdListInfo(String luckyPrizeAdListInfo) {
        this.luckyPrizeAdListInfo = luckyPrizeAdListInfo;
    }

    public void setSecondAdListInfo(String secondAdListInfo) {
        this.secondAdListInfo = secondAdListInfo;
    }

    public void setThirdAdListInfo(String thirdAdListInfo) {
        this.thirdAdListInfo = thirdAdListInfo;
    }
}
