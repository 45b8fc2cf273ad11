/*
 * User search result with id, nickname, avatar, slug, like total and word total.
 */
package com.sybevik.jianshu.core.http.models;

public class SimpleSearchUser {
    public long id;

    public String nickname;

    public String avatar;

    public String slug;

    public int total_likes_received;

    public int total_wordage;
}
