/*
 * Wraps ad data from different vendors behind one model: a vendor name plus an IADEntity. Almost
 * every getter forwards to that entity and returns a fallback when it is null: most strings become
 * "", lists and a few strings become null, times 0, flags false and the ad type -1. Click
 * location, vendor code id and a TTFeedAd are stored alongside and set separately. Gson goes
 * through VendorAdModelSerializer, which keeps only the vendor.
 */
package com.sybevik.jianshu.core.http.models.ad;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 聚合广告的model。将各家的AdModel转换为这个model，方便处理数据
 */
@JsonAdapter(VendorAdModelSerializer.class)
public class VendorAdModel implements Serializable {
    /**
     * Fixed value for this reward video type; getRewardVideoType(JIANSHU) would instead give
     * "jianshu_video".
     */
    public static final String JIANSHU_REWARD_VIDEO_TYPE = "splash_screen";
    private String vendor;
    private IADEntity adData;
    private Map<String, Integer> clickLocation;

    /**
     * Held apart from adData, set only through setTtFeedAd, and never written by the serializer.
     */
    private TTFeedAd ttFeedAd;

    public static final String JIANSHU = "jianshu";
    public static final String LAN_REN = "lanren";
    public static final String YOUDAO = "youdao";
    public static final String UNKNOWN = "unknown";

    /**
     * Only stored and returned; no other method here reads it.
     */
    private String vendorCodeID;

    /**
     * Leaves every field null, so each forwarding getter returns its fallback until setAdData is
     * called.
     */
    public VendorAdModel() {

    }

    /**
     * Appends "_video" to the vendor, e.g. "youdao" gives "youdao_video"; a null vendor gives
     * "null_video" by string concatenation.
     */
    public static String getRewardVideoType(String vendor) {
        return vendor + "_video";
    }

    public ADExt getADExt() {
        return adData != null ? adData.getADExt() : null;
    }

    public VendorAdModel(String vendor, IADEntity adData) {
        this.vendor = vendor;
        this.adData = adData;
    }

    /**
     * Reads only "vendor", so adData stays null and every forwarding getter returns its fallback.
     * If the key is absent, JsonObject.get returns null and getAsString throws
     * NullPointerException.
     */
    public VendorAdModel(JsonObject json) {
        this.vendor = json.get("vendor").getAsString();
    }


    public String getADVideoUrl() {
        return adData != null ? adData.getADVideoUrl() : null;
    }

    public TTFeedAd getTtFeedAd() {
        return ttFeedAd;
    }

    public void setTtFeedAd(TTFeedAd ttFeedAd) {
        this.ttFeedAd = ttFeedAd;
    }

    public IADEntity getAdData() {
        return adData;
    }

    public void setAdData(IADEntity adData) {
        this.adData = adData;
    }

    public List<String> getClickTracker() {
        if (adData == null) {
            return null;
        }
        return adData.getADClickTracker();
    }

    public String getDeepLink() {
        return adData == null ? null : adData.getADDeepLink();
    }

    /**
     * Impression id plus "_deeplink", e.g. "abc" gives "abc_deeplink"; without ad data it returns
     * "" while getDeepLink returns null.
     */
    public String getDeepLinkId() {
        if (adData != null) {
            return adData.getImpId() + "_deeplink";
        }
        return "";
    }

    public List<String> getDeepTracker() {
        return adData != null ? adData.getADDeepTracker() : null;
    }

    /**
     * Empty string when adData is null, whereas getAppName and getPackageName return null in that
     * case.
     */
    public String getAdvertiser() {
        return adData != null ? adData.getAdvertiser() : "";
    }

    public String getAppName() {
        return adData != null ? adData.getAppNameOfDownloadAD() : null;
    }

    /**
     * Same scheme as getDeepLinkId with a "_click" suffix, e.g. "abc" gives "abc_click".
     */
    public String getClickId() {
        if (adData != null) {
            return adData.getImpId() + "_click";
        }
        return "";
    }

    public Map<String, Integer> getClickLocation() {
        return clickLocation;
    }

    public String getDesc() {
        return adData == null ? "" : adData.getADDes();
    }

    public String getDisplayImage() {
        return adData == null ? "" : adData.getADDisplayImage();
    }

    public String getImage() {
        if (adData != null) {
            return adData.getADMainImage();
        } else {
            return "";
        }
    }

    public String getImpId() {
        return adData != null ? adData.getImpId() : "";
    }

    public List<String> getImpTracker() {
        return adData == null ? null : adData.getADImpTracker();
    }

    public String getLink() {
        return adData == null ? "" : adData.getADLink();
    }

    public long getReadyTime() {
        return adData == null ? 0 : adData.getADReadyTime();
    }

    public long getResponseTime() {
        return adData == null ? 0 : adData.getADResponseTime();
    }

    public String getTitle() {
        return adData == null ? "" : adData.getADTitle();
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isDeepLink() {
        return adData != null && adData.isADDeepLink();
    }


    public boolean isDownloadAD() {
        if (adData != null) {
            return adData.isDownloadAD();
        }
        return false;
    }

    public String getPackageName() {
        return adData != null ? adData.getPackageNameOfDownloadAD() : null;
    }


    public boolean isLandingAD() {
        if (adData != null) {
            return adData.isLandingAD();
        }
        return false;
    }

    public void setClickLocation(Map<String, Integer> clickLocation) {
        this.clickLocation = clickLocation;
    }


    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setVendorCodeID(String vendorCodeID) {
        this.vendorCodeID = vendorCodeID;

    }

    public String getVendorCodeID() {
        return this.vendorCodeID;
    }

    /**
     * Falls back to -1 when adData is null.
     */
    public int getAdType() {
        if (adData != null) {
            return adData.getFlowAdType();
        }
        return -1;
    }

    public List<AdImage> getAdImages() {
        if (adData != null) {
            return adData.getADImages();
        }
        return null;
    }
}
