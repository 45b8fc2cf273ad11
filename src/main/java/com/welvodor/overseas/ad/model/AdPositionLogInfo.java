/*
 * Records the outcome of fetching ad position information, namely its delay and any error, and
 * renders it as JSON through the same Gson-then-org.json path as AdLogInfo.
 */
package com.welvodor.overseas.ad.model;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class AdPositionLogInfo {

    /**
     * 广告位信息
     */
    @Expose
    @SerializedName("ad_pos_list")
    private String adPosList;

    /**
     * 请求耗时
     */
    @Expose
    @SerializedName("req_delay")
    private long reqDelay;

    /**
     * 广告位信息请求错误码
     */
    @Expose
    @SerializedName("error_code")
    private String errorCode;

    /**
     * 广告位信息错误信息
     */
    @Expose
    @SerializedName("error_msg")
    private String errorMsg;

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

    public void setAdPosList(String adPosList) {
        this.adPosList = adPosList;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setReqDelay(long reqDelay) {
        this.reqDelay = reqDelay;
    }
}
