/*
 * Response with a user's public summary: avatar, membership, nickname, likes received, compiled
 * intro, recent notes, two follow flags and badges.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.List;

public class UserSource extends ResponseBean {
    public String avatar;
    public MemberBean member;
    public String slug;
    public String nickname;
    public int total_likes_received;
    public String intro_compiled;
    public List<TinyNote> recent_notes;
    public boolean is_followed_by_user;
    public boolean is_following_user;
    public List<BadgesBean> badges;

}
