/*
 * Profile summary of a user: id, nickname, slug, avatar, total wordage and likes received.
 */
package com.sybevik.jianshu.entity;

/**
 * 与其他用户最爱互动用户
 */

public class MostInteractedUser {

    public long id;
    public String nickname;
    public String slug;
    public String avatar;
    public long total_wordage;
    public long total_likes_received;

}
