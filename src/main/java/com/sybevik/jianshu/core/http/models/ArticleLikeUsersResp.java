/*
 * One like on an article: when it was made (liked_at) and the user who made it, with plain getters
 * and setters.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;


public class ArticleLikeUsersResp implements Serializable {
    private long liked_at;
    private SimpleUserInfo user;

    public long getLiked_at() {
        return liked_at;
    }

    public SimpleUserInfo getUser() {
        return user;
    }

    public void setLiked_at(long liked_at) {
        this.liked_at = liked_at;
    }

    public void setUser(SimpleUserInfo user) {
        this.user = user;
    }
}
