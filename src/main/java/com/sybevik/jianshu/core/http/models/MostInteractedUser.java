/*
 * Summary of a user: nickname, id, avatar, slug, total word count and total likes received.
 */
package com.sybevik.jianshu.core.http.models;

public class MostInteractedUser {
    public String nickname;
    public long id;
    public String avatar;
    public long total_wordage;
    public long total_likes_received;
    public String slug;
}
