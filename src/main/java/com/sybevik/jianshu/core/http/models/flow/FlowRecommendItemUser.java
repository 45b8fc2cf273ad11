package com.sybevik.jianshu.core.http.models.flow;

import com.sybevik.jianshu.core.http.models.CommonUser;

import java.io.Serializable;

/**
 * A recommended author, with whether the two users follow each other.
 */
public class FlowRecommendItemUser extends CommonUser implements Serializable {
    private boolean is_followed_by_user;

    public boolean isFollowing_user() {
        return is_following_user;
    }

    public void setFollowing_user(boolean following) {
        this.is_following_user = following;
    }

    public boolean isFollowed_by_user() {
        return is_followed_by_user;
    }
}
