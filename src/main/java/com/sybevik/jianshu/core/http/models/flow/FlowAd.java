package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

public class FlowAd implements Serializable {
    private String desc;

    public String getDesc() {
        return desc;
    }
    private String image;

    public String getImage() {
        return image;
    }
    private String title;

    public String getTitle() {
        return title;
    }
    private String url;

    public String getUrl() {
        return url;
    }
    private String userNickName;

    public String getUserNickName() {
        return userNickName;
    }
}
