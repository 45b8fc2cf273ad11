/*
 * Mutable holder for one event's outcome: a reward number, the current finish count, and an error
 * code and message, all set and read through plain accessors.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

public class EventResult {

    private int rewardNumber;
    private int currentFinishCount;
    /**
     * Ints default to 0, so an unset errorCode cannot be told apart from a code set to 0.
     */
    private int errorCode;
    private String errorMsg;

    public int getRewardNumber() {
        return rewardNumber;
    }

    public int getCurrentFinishCount() {
        return currentFinishCount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setRewardNumber(int rewardNumber) {
        this.rewardNumber = rewardNumber;
    }

    public void setCurrentFinishCount(int currentFinishCount) {
        this.currentFinishCount = currentFinishCount;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
