/*
 * Response data for a user shown as a subscription source: profile fields, likes received, follow
 * state in both directions, and recent notes.
 */
package com.sybevik.jianshu.subscribe.add_subscribe.entities;

import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.TinyNote;

import java.util.List;

public class UserSource extends BaseResponData {

    public int total_likes_received;
    public String nickname;
    public String intro_compiled;
    public String avatar;
    public String slug;
    public boolean is_followed_by_user;
    public boolean is_following_user;
    public List<TinyNote> recent_notes;

}
