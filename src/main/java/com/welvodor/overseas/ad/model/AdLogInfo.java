/*
 * Models one ad event record for logging and turns it into a JSON string. Callers fill fields
 * through the setters, then call buildAdLog. It serializes every @Expose-marked field under its
 * @SerializedName key. That includes the trace and user ids inherited from BaseAdLogInfo and the
 * ad_code_id field declared at the end of the class. Only a handful of fields have getters; the
 * rest reach the outside only through the built JSON.
 */
package com.welvodor.overseas.ad.model;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class AdLogInfo extends BaseAdLogInfo {

    /**
     * 流量组ID(测试参数)
     */
    @Expose
    @SerializedName("group_id")
    private int groupId;

    /**
     * 广告来源 id
     */
    @Expose
    @SerializedName("source_id")
    private int sourceId;

    /**
     * 广告来源名称--合并type与source_id
     */
    @Expose
    @SerializedName("adn_name")
    private String adnName;

    /**
     * 网络位id--代码位id--对广告平台网络位id,代码位id, admob：rit_id自定义广告位 pangle: code_id媒体广告位id gdt：pos_id 广告位 id
     */
    @Expose
    @SerializedName("network_rit_id")
    private String networkRitId;

    /**
     * 获取到网络请求还是缓存
     */
    @Expose
    @SerializedName("ad_code_flag")
    private int adCodeFlag;

    /**
     * 获取缓存原因
     */
    @Expose
    @SerializedName("ad_code_reason")
    private String adCodeReason;

    /**
     * 广告错误码
     */
    @Expose
    @SerializedName("ad_code_error_code")
    private String adCodeErrorCode;

    /**
     * 广告平台
     */
    @Expose
    @SerializedName("platform_name")
    private String platformName;

    /**
     * 广告主id
     */
    @Expose
    @SerializedName("ad_advertiser_id")
    private int advertiserId;

    /**
     * 广告标题
     */
    @Expose
    @SerializedName("ad_title")
    private String adTitle;

    /**
     * 广告描述
     */
    @Expose
    @SerializedName("ad_desc")
    private String adDesc;

    /**
     * 广告类型
     */
    @Expose
    @SerializedName("ad_type")
    private String adType;

    /**
     * 广告价格
     */
    @Expose
    @SerializedName("ad_price")
    private double price;

    /**
     * 广告图片地址
     */
    @Expose
    @SerializedName("ad_image")
    private String adImage;

    /**
     * 广告图片list
     */
    @Expose
    @SerializedName("ad_image_list")
    private List<String> adImageList;

    /**
     * 当前加载次数
     */
    @Expose
    @SerializedName("ad_lode_current_frequency")
    private int adLoadCurrentFrequency;

    /**
     * 限制加载次数
     */
    @Expose
    @SerializedName("ad_lode_limit_frequency")
    private int adLoadLimitFrequency;

    /**
     * 广告错误信息
     */
    @Expose
    @SerializedName("ad_code_error_msg")
    private String adCodeErrorMsg;

    /**
     * 广告位 id
     */
    @Expose
    @SerializedName("ad_pos_id")
    private int adPos;

    /**
     * 触发广告请求的页面分类
     */
    @Expose
    @SerializedName("ad_page_category")
    private String pageCategory;
    /**
     * 广告ecpm
     */
    @Expose
    @SerializedName("ad_ecpm")
    private double adECPM;

    /**
     * 广告样式
     */
    @Expose
    @SerializedName("lp_banner_style_ad")
    private String lpBannerStyle;

    /**
     * Returns the record as compact JSON text, or an empty string if any step throws. Gson skips
     * null fields by default, so unset String and List fields are absent while unset numbers still
     * appear as zero. For example, a fresh record with only adnName set yields that name plus zero
     * values for groupId, sourceId, price and the other numeric keys.
     */
    @Nullable
    public String buildAdLog() {
        try {
            // A new Gson is built on each call, and excludeFieldsWithoutExposeAnnotation hides
            // every field lacking @Expose, so a newly added field must carry @Expose to be logged.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            String jsonData = gson.toJson(this);
            // The Gson text is parsed into an org.json JSONObject and printed again, so the
            // returned string is produced by org.json's serializer; a parse failure lands in the
            // catch below.
            return new JSONObject(jsonData).toString();
        } catch (Throwable e) {
            // Catching Throwable covers Gson's IllegalArgumentException for a NaN or infinite
            // price or adECPM, which default Gson rejects, as well as org.json parse errors. In
            // each case the stack trace is printed and the method falls through to the
            // empty-string return.
            e.printStackTrace();
        }
        return "";
    }

    public int getAdCodeFlag() {
        return adCodeFlag;
    }

    public String getAdCodeReason() {
        return adCodeReason;
    }

    public double getAdECPM() {
        return adECPM;
    }

    public int getAdLoadCurrentFrequency() {
        return adLoadCurrentFrequency;
    }

    public int getAdLoadLimitFrequency() {
        return adLoadLimitFrequency;
    }

    public String getAdnName() {
        return adnName;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getLpBannerStyle() {
        return lpBannerStyle;
    }

    public String getNetworkRitId() {
        return networkRitId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public int getSourceId() {
        return sourceId;
    }

    /**
     * The error code and message have setters but no getters in this class, so once set they
     * surface only in buildAdLog output.
     */
    public void setAdCodeErrorCode(String adCodeErrorCode) {
        this.adCodeErrorCode = adCodeErrorCode;
    }

    public void setAdCodeErrorMsg(String adCodeErrorMsg) {
        this.adCodeErrorMsg = adCodeErrorMsg;
    }

    public void setAdCodeFlag(int adCodeFlag) {
        this.adCodeFlag = adCodeFlag;
    }

    public void setAdCodeId(String adCodeId) {
        this.adCodeId = adCodeId;
    }

    public void setAdCodeReason(String adCodeReason) {
        this.adCodeReason = adCodeReason;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public void setAdECPM(double adECPM) {
        this.adECPM = adECPM;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public void setAdImageList(List<String> adImageList) {
        this.adImageList = adImageList;
    }

    public void setAdLoadCurrentFrequency(int adLoadCurrentFrequency) {
        this.adLoadCurrentFrequency = adLoadCurrentFrequency;
    }

    public void setAdLoadLimitFrequency(int adLoadLimitFrequency) {
        this.adLoadLimitFrequency = adLoadLimitFrequency;
    }

    public void setAdPos(int adPos) {
        this.adPos = adPos;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdnName(String adnName) {
        this.adnName = adnName;
    }

    public void setAdvertiserId(int advertiserId) {
        this.advertiserId = advertiserId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setLpBannerStyle(String lpBannerStyle) {
        this.lpBannerStyle = lpBannerStyle;
    }

    public void setNetworkRitId(String networkRitId) {
        this.networkRitId = networkRitId;
    }

    public void setPageCategory(String pageCategory) {
        this.pageCategory = pageCategory;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * 广告代码位id
     */
    @Expose
    @SerializedName("ad_code_id")
    private String adCodeId;


}
