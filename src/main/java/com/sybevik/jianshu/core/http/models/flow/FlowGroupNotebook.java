package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

/**
 * A notebook inside a recommended group.
 */
public class FlowGroupNotebook implements Serializable {
    private long id;
    private String name;
    private boolean followed;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
