package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * Upload token and file key for a feedback attachment.
 */
public class FeedbackToken implements Serializable {
    private String token;
    private String key;

    public String getToken() {
        return token;
    }

    public String getKey() {
        return key;
    }
}
