package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

public class FlowGroupNotebook implements Serializable {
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
    private String name;

    public String getName() {
        return name;
    }
}
