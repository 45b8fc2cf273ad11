/*
 * Holds one third-party ad: the vendor name, the vendor-specific payload behind the IADEntity
 * interface, and the recorded click coordinates. Every accessor after the plain getters and
 * setters forwards to adData. When no payload is set, each returns a fixed fallback instead of
 * throwing: an empty string for text such as impression id, image, title, description, link and
 * display image; null for the tracker lists, deep link, package name, app name, ext and video url;
 * false for the type checks; and 0 for the timing values. The string constants give vendor
 * identifiers, but nothing in this class compares vendor against them.
 */
package com.sybevik.jianshu.core.http.models.ad;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 接入第三方广告实体
 */
public class ThirdPartyAD implements Serializable {

    public static final String UNKNOWN = "unknown";
    public static final String MEDIAFULL = "mifu";
    public static final String XUNFEI = "xunfei";
    public static final String YOUDAO = "youdao";
    public static final String BEIYE = "beiye";

    /// 广告提供商名称
    private String vendor;
    /// 广告的具体数据
    private IADEntity adData;
    /// 点击事件的坐标记录
    private Map<String, Integer> clickLocation;

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public IADEntity getAdData() {
        return adData;
    }

    public void setAdData(IADEntity adData) {
        this.adData = adData;
    }

    public Map<String, Integer> getClickLocation() {
        return clickLocation;
    }

    public void setClickLocation(Map<String, Integer> clickLocation) {
        this.clickLocation = clickLocation;
    }

    /**
     * 获取ImpressionID
     */
    public String getImpId() {
        return adData != null ? adData.getImpId() : "";
    }

    /**
     * 获取图片Url
     */
    public String getImage() {
        return adData == null ? "" : adData.getADMainImage();
    }

    /**
     * 获取标题
     */
    public String getTitle() {
        return adData == null ? "" : adData.getADTitle();
    }

    /**
     * 获取描述
     */
    public String getDesc() {
        return adData == null ? "" : adData.getADDes();
    }

    /**
     * 获取曝光监测链接
     */
    public List<String> getImpTracker() {
        // Unlike the text getters, this returns null rather than an empty list when no payload is
        // set, so callers that iterate the trackers must check for null first.
        return adData == null ? null : adData.getADImpTracker();
    }

    /**
     * 获取DeepLink
     */
    public String getDeepLink() {
        // Null, not empty, without a payload; in that case isDeepLink is false.
        return adData == null ? null : adData.getADDeepLink();
    }

    /**
     * 获取Url
     */
    public String getLink() {
        return adData == null ? "" : adData.getADLink();
    }

    /**
     * 是否为下载类广告
     */
    public boolean isDownloadAD() {
        // False without a payload, so a missing ad counts as neither a download ad nor a landing
        // ad.
        return !(adData == null) && adData.isDownloadAD();
    }

    /**
     * 是否为落地页广告
     */
    public boolean isLandingAD() {
        return !(adData == null) && adData.isLandingAD();
    }

    /**
     * 获取展示图片
     */
    public String getDisplayImage() {
        return adData == null ? "" : adData.getADDisplayImage();
    }

    public boolean isDeepLink() {
        return !(adData == null) && adData.isADDeepLink();
    }

    public List<String> getDeepTracker() {
        return adData == null ? null : adData.getADDeepTracker();
    }

    public List<String> getClickTracker() {
        return adData == null ? null : adData.getADClickTracker();
    }

    public long getResponseTime() {
        // Both timing getters return 0 without a payload, so a duration taken from them comes out
        // as 0 rather than failing.
        return adData == null ? 0 : adData.getADResponseTime();
    }

    public long getReadyTime() {
        return adData == null ? 0 : adData.getADReadyTime();
    }

    public String getPackageName() {
        // Download-specific fields return null, not an empty string, when there is no payload.
        return adData != null ? adData.getPackageNameOfDownloadAD() : null;
    }

    public String getAppName() {
        return adData != null ? adData.getAppNameOfDownloadAD() : null;
    }

    public ADExt getADExt() {
        return adData != null ? adData.getADExt() : null;
    }

    public String getADVideoUrl() {
        return adData != null ? adData.getADVideoUrl() : null;
    }

}
