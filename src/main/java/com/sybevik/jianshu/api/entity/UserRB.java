/*
 * Deprecated model of the signed-in user's full account. It extends CommonUser with contact data,
 * many content and social counters, and push settings. It also holds lists of linked third-party
 * accounts (Accesses) and public social profiles (Snses), and an Accesses entry nests its own
 * Snses. Two static arrays name the supported providers, and a static helper compares users by
 * identity or id.
 */
package com.sybevik.jianshu.api.entity;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class UserRB extends CommonUser {
    private static final long serialVersionUID = 1L;

    /**
     * email
     */
    public String email;

    /**
     * mobile_number
     */
    public String mobile_number;

    /**
     * mobile_token
     */
    public String mobile_token;

    /**
     * 用户的主页地址
     */
    public String homepage;

    /**
     * 是否是刚注册的用户
     */
    public boolean is_newly_registered;

    /**
     * 文集数量
     */
    public int notebooks_count;

    public int editable_collections_count;

    public int owned_collections_count;

    /**
     * 公开的文章数量
     */
    public int public_notes_count;

    public int notes_count;

    /**
     * 喜欢文章数量
     */
    public int liked_notes_count;

    /**
     * 私密的文章数量
     */
    public int private_notes_count;

    /**
     * 正在关注的人的数量
     */
    public int following_count;

    public int subscribing_collections_count;

    /**
     * 订阅用户数量
     */
    public int subscriptions_count;

    /**
     * 关注者数量
     */
    public int followers_count;

    public int bookmarks_count;

    /**
     * 是否使用用户昵称作为slug
     */
    public boolean is_nickname_slug;

    /**
     * 是否允许订阅用户的推送
     */
    public boolean enable_subscription_push;

    /**
     * 是否被该用户关注
     */
    public boolean is_followed_by_user;

    /**
     * 默认是否开启订阅推送
     */
    public boolean default_subscription_push;

    /**
     * 公开的微社区(SNS)的信息
     */
    public List<Snses> public_snses;

    /**
     * 可用的sns账户体系
     */
    public List<Accesses> accesses;

    /**
     * 圈子
     */
    public class Accesses implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Accesses is a non-static inner class, so deserializing or serializing it involves an
         * enclosing UserRB instance.
         */
        public int id;
        public String provider;
        public String name;
        public String uid;
        public String username;
        public String email;
        public List<Snses> snses;
    }

    /**
     * 微社区
     */
    public class Snses implements Serializable {
        private static final long serialVersionUID = 1L;

        public int id;
        public String name;
        public String nickname;
        public String homepage;
        public boolean is_public;
    }

    /**
     * Parallel to snsNames: both arrays hold five entries, and index i in one pairs with index i
     * in the other. The two arrays match everywhere except index 3, where the provider name and
     * the social-network name differ.
     */
    public static String[] providers = new String[]{"weibo", "qq_connect", "douban", "google_oauth2", "wechat"};
    public static String[] snsNames = new String[]{"weibo", "qq_connect", "douban", "google_plus", "wechat"};

    /**
     * 同一对象或者id相同，就OK
     */
    public static boolean equals(UserRB u1, UserRB u2) {
        // This also covers two nulls, which count as equal.
        if (u1 == u2) {
            return true;
        }
        if (u1 == null || u2 == null) {
            return false;
        }
        // Only id is compared, so two snapshots of the same user with different counts or names
        // are equal.
        return (u1.id == u2.id);
    }

}
