/*
 * Carries the fields logged for one ad: description, id, position id, type, action type,
 * advertiser id, deep link and extra report info. Plain getters and setters do no checks, so each
 * field keeps its Java default until set.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

public class AdLogInfo {
    //广告描述
    private String adDescription;
    //广告唯一标识id
    private String adId;
    //广告场景id
    private int adPosId;
    //广告类型
    private String adType;
    //广告行为类型（1-下载应用、2-打开网页、3-跳转deeplink）
    private int advertType;
    //广告主id
    private int advertiserId;
    //广告dp跳转url
    private String deepLink;
    //广告拓展信息
    private String reportInfo;

    public String getAdDescription() {
        return adDescription;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdPosId() {
        return adPosId;
    }

    public String getAdType() {
        return adType;
    }

    /**
     * Kept apart from the string adType; it holds the action type, which per the field comment is
     * 1 to download an app, 2 to open a web page or 3 to follow a deeplink.
     */
    public int getAdvertType() {
        return advertType;
    }

    public int getAdvertiserId() {
        return advertiserId;
    }

    public String getDeepLink() {
        return deepLink;
    }

    /**
     * Extra report info is held as one string here, unlike the map form on AdPosItem.
     */
    public String getReportInfo() {
        return reportInfo;
    }

    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdPosId(int adPosId) {
        this.adPosId = adPosId;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdvertType(int advertType) {
        this.advertType = advertType;
    }

    public void setAdvertiserId(int advertiserId) {
        this.advertiserId = advertiserId;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setReportInfo(String reportInfo) {
        this.reportInfo = reportInfo;
    }
}
