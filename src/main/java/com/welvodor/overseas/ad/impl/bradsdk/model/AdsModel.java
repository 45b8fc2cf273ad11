package com.welvodor.overseas.ad.impl.bradsdk.model;

import com.welvodor.overseas.ad.impl.bradsdk.BRConstant;

/**
 * ADX 返回的一条广告
 */
public class AdsModel {
    private String adId;
    private String seat;
    /**
     * 素材类型: BRConstant.MODE_*
     */
    private int crType;
    /**
     * 交互类型: BRConstant.INTERACTION_LANDING or INTERACTION_APP
     */
    private int interactType;
    private int price;
    private String encryptedPrice;
    private boolean biddingSuccess;
    private boolean rewardVideo;
    private int progress;
    private BRCreative creative;
    private BRReportLink reportLink;
    private String landpageUrl;
    private String deeplink;
    private String downloadUrl;
    private String packageName;
    private int packageSize;
    private String appName;
    private String appVersion;
    private String publisher;
    private String introduceUrl;
    private String privacyUrl;
    private String permisson;
    private String permissionList;

    public String getAdId() {
        return adId;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public int getCrType() {
        return crType;
    }

    public int getInteractType() {
        return interactType;
    }

    /**
     * 下载类广告
     */
    public boolean isDownloadType() {
        return interactType == BRConstant.INTERACTION_APP;
    }

    public int getPrice() {
        return price;
    }

    public String getEncryptedPrice() {
        return encryptedPrice;
    }

    public boolean isBiddingSuccess() {
        return biddingSuccess;
    }

    public boolean isRewardVideo() {
        return rewardVideo;
    }

    public int getProgress() {
        return progress;
    }

    public BRCreative getCreative() {
        return creative;
    }

    public BRReportLink getReportLink() {
        return reportLink;
    }

    public String getLandpageUrl() {
        return landpageUrl;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(int packageSize) {
        this.packageSize = packageSize;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getIntroduceUrl() {
        return introduceUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getPermisson() {
        return permisson;
    }

    public String getPermissionList() {
        return permissionList;
    }
}
