package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

/**
 * Ad card of feed type 10: a large image with title, link and app deep link.
 */
public class FlowAd10 implements Serializable {
    private String title;
    private String image;
    private String url;
    private String deep_url;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getDeep_url() {
        return deep_url;
    }
}
