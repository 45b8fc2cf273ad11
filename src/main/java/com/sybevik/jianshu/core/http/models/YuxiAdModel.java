package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * The ad slot that answers a like.
 */
public class YuxiAdModel implements Serializable {
    private String key;

    public String getKey() {
        return key;
    }
}
