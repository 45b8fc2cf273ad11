/*
 * User profile summary with names, avatar, counts, follow flags, membership, intro, badges and an
 * avatar widget; avatar thumbnails are derived through ImageUrlUtil.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

import jianshu.foundation.util.ImageUrlUtil;

public class CommonUser extends ResponseBean{
    private static final long serialVersionUID = 1L;

    public String slug;
    public String nickname;
    public String avatar;
    public String name;
    public int total_wordage;
    public int total_likes_received;
    public boolean is_following_user;
    public SNS_Nicknames sns_nicknames;
    public boolean is_following;
    public boolean is_followed;
    public boolean is_signed_author;
    public MemberBean member;
    public String intro;
    public String intro_compiled;
    public String identity_tag;
    public List<BadgesBean> badges;
    public boolean is_blocking_user;
    public String avatar_widget;

    public String getNickname() {
        return nickname;
    }

    public String getAvatarWidget() {
        return avatar_widget;
    }

    public String getAvatar(){
        return avatar;
    }

    public String getAvatar(int w, int h){
        // Passes the raw avatar url with the width and height to ImageUrlUtil.thumbnailUrl.
        return ImageUrlUtil.thumbnailUrl(getAvatar(), w,h);
    }

    public boolean isMember() {
        // Membership is just the presence of a MemberBean; its contents are not checked.
        return member != null;
    }

    /**
     * Non-static inner class holding the weibo nickname; it keeps a reference to its enclosing
     * CommonUser.
     */
    public class SNS_Nicknames implements Serializable {
        private static final long serialVersionUID = 1L;
        public String weibo;
    }

}
