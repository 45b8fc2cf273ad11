/*
 * User summary with follow state in both directions. Unlike RecommendUser.Source, its totals are
 * ints, and it adds collection_name and hobby strings.
 */
package com.sybevik.jianshu.core.http.models;

public class RecommendUserResponse extends ResponseBean {
    public String nickname;
    public String avatar;
    public String slug;
    public boolean is_following_user;
    public boolean is_followed_by_user;
    public int total_wordage;
    public int total_likes_received;
    public String collection_name;
    public String hobby;
}
