package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

public class FlowAd11 implements Serializable {
    public static class UserBean implements Serializable {
    }
    private String deep_url;

    public String getDeep_url() {
        return deep_url;
    }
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
    private FlowAd11.UserBean user;

    public FlowAd11.UserBean getUser() {
        return user;
    }
}
