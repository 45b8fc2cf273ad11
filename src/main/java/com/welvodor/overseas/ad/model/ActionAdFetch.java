package com.welvodor.overseas.ad.model;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Log record of one ad fetch action (start, success or failure of a request to an ad network).
 */
public class ActionAdFetch extends BaseAdLogInfo {

    /**
     * 广告位 id
     */
    @Expose
    @SerializedName("ad_pos_id")
    private int adPos;

    /**
     * 广告代码位id
     */
    @Expose
    @SerializedName("ad_code_id")
    private String adCodeId;

    @Expose
    @SerializedName("ad_price")
    private double price;

    @Expose
    @SerializedName("ad_advertiser_id")
    private int advertiserId;

    @Expose
    @SerializedName("ad_type")
    private String adType;

    @Expose
    @SerializedName("source_id")
    private int sourceId;

    @Expose
    @SerializedName("group_id")
    private int groupId;

    /**
     * 从开始拉取到本次动作的耗时
     */
    @Expose
    @SerializedName("ad_fetch_delay")
    private long adFetchDelay;

    @Expose
    @SerializedName("error_code")
    private String errorCode;

    @Expose
    @SerializedName("error_msg")
    private String errorMsg;

    /**
     * 触发广告请求的页面分类
     */
    @Expose
    @SerializedName("ad_page_category")
    private String pageCategory;

    @Nullable
    public String buildAdLog() {
        try {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            String jsonData = gson.toJson(this);
            return new JSONObject(jsonData).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setAdPos(int adPos) {
        this.adPos = adPos;
    }

    public void setAdCodeId(String adCodeId) {
        this.adCodeId = adCodeId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setAdvertiserId(int advertiserId) {
        this.advertiserId = advertiserId;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setAdFetchDelay(long adFetchDelay) {
        this.adFetchDelay = adFetchDelay;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setPageCategory(String pageCategory) {
        this.pageCategory = pageCategory;
    }
}
