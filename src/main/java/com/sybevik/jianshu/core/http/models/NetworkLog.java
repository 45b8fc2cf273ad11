package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * One HTTP call as the debug network log lists it.
 */
public class NetworkLog implements Serializable {
    private long date;
    private double duration;
    private String errorClientDesc;
    private String headers;
    private String postData;
    private String requestType;
    private String responseCode;
    private String responseData;
    private String url;

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setErrorClientDesc(String errorClientDesc) {
        this.errorClientDesc = errorClientDesc;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
