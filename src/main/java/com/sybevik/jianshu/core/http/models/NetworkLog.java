package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class NetworkLog implements Serializable {
    private long date;

    public void setDate(long date) {
        this.date = date;
    }
    private double duration;

    public void setDuration(double duration) {
        this.duration = duration;
    }
    private String errorClientDesc;

    public void setErrorClientDesc(String errorClientDesc) {
        this.errorClientDesc = errorClientDesc;
    }
    private String headers;

    public void setHeaders(String headers) {
        this.headers = headers;
    }
    private String postData;

    public void setPostData(String postData) {
        this.postData = postData;
    }
    private String requestType;

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }
    private String responseCode;

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
    private String responseData;

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
