package com.sybevik.jianshu.core.http.models.novel;

import java.io.Serializable;

public class NovelCoverModel implements Serializable {
    private String key;

    public String getKey() {
        return key;
    }
    private String token;

    public String getToken() {
        return token;
    }
}
