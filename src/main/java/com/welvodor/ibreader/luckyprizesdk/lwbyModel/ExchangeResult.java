/*
 * Mutable holder for an exchange outcome, pairing a total reward number with the count of finished
 * ads.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

public class ExchangeResult {

    /**
     * No validation: any int, negative ones included, is stored as given.
     */
    private int totalRewardNum;
    private int currentFinishAdCount;

    public int getTotalRewardNum() {
        return totalRewardNum;
    }

    public int getCurrentFinishAdCount() {
        return currentFinishAdCount;
    }

    public void setTotalRewardNum(int totalRewardNum) {
        this.totalRewardNum = totalRewardNum;
    }

    public void setCurrentFinishAdCount(int currentFinishAdCount) {
        this.currentFinishAdCount = currentFinishAdCount;
    }
}
