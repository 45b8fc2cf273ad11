/*
 * User entry within a collection, with counts, follow flags, a type and a creator flag.
 */
package com.sybevik.jianshu.core.http.models;

/**
 * 用户专题，区别于常用的专题用户的概念
 */

public class CollectionTinyUser {
    public String nickname;
    public long id;
    public String avatar;
    public String slug;
    public int total_wordage;
    public int total_likes_received;
    public boolean is_followed_by_user;
    public boolean is_following_user;
    public int type;
    /**
     * False by default, so it must be set to mark the creator.
     */
    public boolean isCreator = false;


    @Override
    public String toString() {
        // Shows only nickname and id, e.g. "nickname x , id 7".
        return "nickname " + nickname + " , id " + id;
    }
}
