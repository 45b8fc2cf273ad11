/*
 * Recommendation entry whose source is a user profile.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.List;

public class RecommendUser {
    public long id;
    public long last_updated_at;
    public String source_type;
    public Source source;

    /**
     * Profile of the recommended user: follow state, long totals, compiled intro text and a list
     * of recent notes.
     */
    public static class Source {
        public long id;
        public String nickname;
        public String avatar;
        public String slug;
        public boolean is_following_user;
        public long total_wordage;
        public long total_likes_received;
        public String intro_compiled;
        public List<TinyNote> recent_notes;
    }

    /**
     * Smallest note form used in recent_notes: only an id, a title and first_shared_at.
     */
    public static class TinyNote {
        public long id;
        public String title;
        public long first_shared_at;
    }
}
