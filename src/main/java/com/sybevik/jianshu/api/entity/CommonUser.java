/*
 * Deprecated serializable model of a user profile returned by the API. It inherits id and message
 * from BaseResponData and adds name, avatar, intro, counters and follow/block flags.
 */
package com.sybevik.jianshu.api.entity;

import java.io.Serializable;

@Deprecated
public class CommonUser extends BaseResponData {
    private static final long serialVersionUID = 1L;

    /**
     * 名字
     */
    public String name;

    /**
     * 昵称
     */
    public String nickname;

    /**
     * slug
     */
    public String slug;

    /**
     * 头像
     */
    public String avatar;

    /**
     * 简介(原始)
     */
    public String intro;

    /**
     * 简介(编译后的)
     */
    public String intro_compiled;

    /**
     * 总字数
     */
    public int total_wordage;

    /**
     * 获得点赞总数
     */
    public int total_likes_received;

    /**
     * 是否正在关注
     */
    public boolean is_following;

    /**
     * 是否被关注
     */
    public boolean is_followed;

    /**
     * 是否签约作者
     */
    public boolean is_signed_author;

    /**
     * 是否屏蔽该用户
     */
    public boolean is_blocking_user;

    /**
     * 是否关注该用户
     */
    public boolean is_following_user;

    /**
     * sns昵称
     */
    public SNS_Nicknames sns_nicknames;

    /**
     * This is a non-static inner class, so each instance holds its enclosing CommonUser, and Java
     * serialization writes that user along with it.
     */
    public class SNS_Nicknames implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 新浪微博昵称
         */
        public String weibo;
    }
}
