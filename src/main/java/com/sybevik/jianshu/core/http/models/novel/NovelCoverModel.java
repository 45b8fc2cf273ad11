package com.sybevik.jianshu.core.http.models.novel;

import java.io.Serializable;

/**
 * Upload token and key for a serial's cover image.
 */
public class NovelCoverModel implements Serializable {
    private String key;
    private String token;

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }
}
