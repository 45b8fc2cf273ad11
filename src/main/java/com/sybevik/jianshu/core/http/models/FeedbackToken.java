package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class FeedbackToken implements Serializable {
    private String key;

    public String getKey() {
        return key;
    }
    private String token;

    public String getToken() {
        return token;
    }
}
