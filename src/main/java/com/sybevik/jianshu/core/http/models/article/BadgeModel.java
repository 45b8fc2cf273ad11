package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

public class BadgeModel implements Serializable {
    private int icon;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
    private String image_url;

    public String getImage_url() {
        return image_url;
    }
    private String intro_url;

    public String getIntro_url() {
        return intro_url;
    }
    private String text;

    public String getText() {
        return text;
    }
}
