/*
 * Collection summary with owner, counts, subscription flag and a list of recent notes.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.List;

public class CollectionSource extends ResponseBean {
    public String title;
    public String slug;
    public UserRB owner;
    public String description;
    public String image;
    public int notes_count;
    public int subscribers_count;
    public boolean is_subscribed;
    public List<RecentNotesBean> recent_notes;

    /**
     * Static nested entry giving an int id, title and slug for each recent note.
     */
    public static class RecentNotesBean {
        public int id;
        public String title;
        public String slug;
    }
}
