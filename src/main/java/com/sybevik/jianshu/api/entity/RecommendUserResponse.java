/*
 * Response entry for a recommended user: follow state in both directions, profile fields, and
 * totals of likes and words.
 */
package com.sybevik.jianshu.api.entity;

public class RecommendUserResponse extends BaseResponData {

    public boolean is_following_user;
    public String collection_name;
    public String avatar;
    public boolean is_followed_by_user;
    public String slug;
    public String nickname;
    public int total_likes_received;
    public int total_wordage;
}
