package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

/**
 * A user inside a recommended group.
 */
public class FlowGroupUser implements Serializable {
    private long id;
    private String nickname;
    private String avatar;
    private boolean followed;

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
