/*
 * Mutable settings holder for the lucky-prize feature. It covers display texts (title, subtitle,
 * back and item-reward descriptions), the required finish count and reward delay, the ad queue
 * check and request intervals, the request batch size, a new-cache-ad policy, the item reward
 * number and a fill-ad switch. Every field has a plain getter and setter with no checks, so values
 * are stored exactly as given. Unset ints read as 0 and unset strings as null.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

public class LuckyPrizeConfig {

    /**
     * The finish count and the reward delay are kept as strings, not ints, so any arithmetic on
     * them needs parsing first.
     */
    private String needFinishLuckyPrizeCount;
    private String luckyPrizeTitle;
    private String luckyPrizeSubtitle;
    private String luckyPrizeRewardDelay;
    private String backDescription;
    private String adItemRewardDescription;
    /**
     * This class fixes no unit for these two intervals; they are bare ints, and a reader sees zero
     * if they were never set.
     */
    private int checkAdQueueDelay ; //检测缓存队列时间间隔
    private int requestAdDataDelay;//请求数据时间间隔
    /**
     * A zero or negative batch size is accepted without complaint.
     */
    private int requestAdDataSize; //一次拉取的广告数据
    /**
     * The policy and fillAdOpen are int codes whose values this class does not interpret.
     */
    private int newCacheAdPolicy;//新建广告素材使用策略
    private int adItemRewardNum;
    private int fillAdOpen;

    public String getNeedFinishLuckyPrizeCount() {
        return needFinishLuckyPrizeCount;
    }

    public String getLuckyPrizeTitle() {
        return luckyPrizeTitle;
    }

    public String getLuckyPrizeSubtitle() {
        return luckyPrizeSubtitle;
    }

    public String getLuckyPrizeRewardDelay() {
        return luckyPrizeRewardDelay;
    }

    public String getBackDescription() {
        return backDescription;
    }

    public String getAdItemRewardDescription() {
        return adItemRewardDescription;
    }

    public int getCheckAdQueueDelay() {
        return checkAdQueueDelay;
    }

    public int getRequestAdDataDelay() {
        return requestAdDataDelay;
    }

    public int getRequestAdDataSize() {
        return requestAdDataSize;
    }

    public int getNewCacheAdPolicy() {
        return newCacheAdPolicy;
    }

    public int getAdItemRewardNum() {
        return adItemRewardNum;
    }

    public int getFillAdOpen() {
        return fillAdOpen;
    }

    public void setNeedFinishLuckyPrizeCount(String needFinishLuckyPrizeCount) {
        this.needFinishLuckyPrizeCount = needFinishLuckyPrizeCount;
    }

    public void setLuckyPrizeTitle(String luckyPrizeTitle) {
        this.luckyPrizeTitle = luckyPrizeTitle;
    }

    public void setLuckyPrizeSubtitle(String luckyPrizeSubtitle) {
        this.luckyPrizeSubtitle = luckyPrizeSubtitle;
    }

    public void setLuckyPrizeRewardDelay(String luckyPrizeRewardDelay) {
        this.luckyPrizeRewardDelay = luckyPrizeRewardDelay;
    }

    public void setBackDescription(String backDescription) {
        this.backDescription = backDescription;
    }

    public void setAdItemRewardDescription(String adItemRewardDescription) {
        this.adItemRewardDescription = adItemRewardDescription;
    }

    public void setCheckAdQueueDelay(int checkAdQueueDelay) {
        this.checkAdQueueDelay = checkAdQueueDelay;
    }

    public void setRequestAdDataDelay(int requestAdDataDelay) {
        this.requestAdDataDelay = requestAdDataDelay;
    }

    public void setRequestAdDataSize(int requestAdDataSize) {
        this.requestAdDataSize = requestAdDataSize;
    }

    public void setNewCacheAdPolicy(int newCacheAdPolicy) {
        this.newCacheAdPolicy = newCacheAdPolicy;
    }

    public void setAdItemRewardNum(int adItemRewardNum) {
        this.adItemRewardNum = adItemRewardNum;
    }

    public void setFillAdOpen(int fillAdOpen) {
        this.fillAdOpen = fillAdOpen;
    }
}
