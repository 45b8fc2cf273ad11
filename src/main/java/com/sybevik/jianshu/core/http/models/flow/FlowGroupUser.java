package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

public class FlowGroupUser implements Serializable {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
    private boolean followed;

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
    private int id;

    public int getId() {
        return id;
    }
    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
