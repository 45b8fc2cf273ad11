/*
 * Carries the ad code id passed to the ad click and exposure callbacks.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

public class AdResult {

    //广告位id
    private String adCodeId;

    public String getAdCodeId() {
        return adCodeId;
    }

    public void setAdCodeId(String adCodeId) {
        this.adCodeId = adCodeId;
    }
}
