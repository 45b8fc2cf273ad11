/*
 * Captures a page-exposure event, made of its open source and page category. It renders the event
 * as JSON through Gson limited to @Expose fields, then re-emits that JSON through org.json.
 */
package com.welvodor.overseas.ad.model;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * 页面曝光
 */
public class ViewExposure {

    /**
     * 打开来源
     */
    @Expose
    @SerializedName("open_source")
    private String openSource;

    /**
     * 触发广告请求的页面分类
     */
    @Expose
    @SerializedName("ad_page_category")
    private String pageCategory;

    /**
     * Returns an empty string on any exception. Both fields are Strings and Gson skips nulls by
     * default, so a fresh instance yields {}.
     */
    @Nullable
    public String buildLog() {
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

    public void setOpenSource(String openSource) {
        this.openSource = openSource;
    }

    public void setPageCategory(String pageCategory) {
        this.pageCategory = pageCategory;
    }
}
