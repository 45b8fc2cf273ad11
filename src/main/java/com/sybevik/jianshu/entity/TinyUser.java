/*
 * Response data with a user's nickname, slug, avatar, wordage and likes totals.
 */
package com.sybevik.jianshu.entity;

public class TinyUser extends BaseResponData {
    public String nickname;
    public String slug;
    public String avatar;
    public int total_wordage;
    public int total_likes_received;
}
