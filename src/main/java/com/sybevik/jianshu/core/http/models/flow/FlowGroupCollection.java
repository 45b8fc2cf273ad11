package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

public class FlowGroupCollection implements Serializable {
    private boolean followed;

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
    private long id;

    public long getId() {
        return id;
    }
    private String image;

    public String getImage() {
        return image;
    }
    private String title;

    public String getTitle() {
        return title;
    }
}
