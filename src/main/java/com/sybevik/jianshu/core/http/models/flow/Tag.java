package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

public class Tag implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
