/*
 * Response model for a user in the subscribe list, with profile text, recent notes, likes and both
 * follow directions; DefaultFragment changes is_following_user on follow events.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.entities;

import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.TinyNote;

import java.util.List;

public class UserSource extends BaseResponData {
    public List<TinyNote> recent_notes;
    public String intro_compiled;
    public int total_likes_received;
    public String slug;
    public String nickname;
    public String avatar;
    public boolean is_following_user;
    public boolean is_followed_by_user;
}
