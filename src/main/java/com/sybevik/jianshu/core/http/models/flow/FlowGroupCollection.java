package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

/**
 * A collection inside a recommended group.
 */
public class FlowGroupCollection implements Serializable {
    private long id;
    private String title;
    private String image;
    private boolean followed;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
