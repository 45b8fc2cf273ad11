package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

/**
 * An ad card of the feed, shown with its advertiser's nickname.
 */
public class FlowAd implements Serializable {
    private String title;
    private String desc;
    private String image;
    private String url;
    private String userNickName;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getUserNickName() {
        return userNickName;
    }
}
