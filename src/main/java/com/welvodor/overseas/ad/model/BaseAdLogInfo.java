/*
 * Supplies the trace id and user id shared by ad log records; both are @Expose-marked, so subclass
 * serializers that exclude unexposed fields still write ad_trace_id and ad_user_id.
 */
package com.welvodor.overseas.ad.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseAdLogInfo {

    /**
     * 广告追踪ID
     */
    @Expose
    @SerializedName("ad_trace_id")
    private String adTraceId;
    @Expose
    @SerializedName("ad_user_id")
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setAdTraceId(String adTraceId) {
        this.adTraceId = adTraceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
