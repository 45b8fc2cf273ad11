/*
 * Holds one advertiser's ad expiry setting: the advertiser id, an int flag for whether expiry
 * applies and a duration in minutes, through plain getters and setters with no checks.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

public class AdExpiredConfig {
    private int advertiserId;
    private int isUseExpired;
    private int minutes;

    public int getAdvertiserId() {
        return advertiserId;
    }

    public int getIsUseExpired() {
        return isUseExpired;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setAdvertiserId(int advertiserId) {
        this.advertiserId = advertiserId;
    }

    public void setIsUseExpired(int isUseExpired) {
        this.isUseExpired = isUseExpired;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
