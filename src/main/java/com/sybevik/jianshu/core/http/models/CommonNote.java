/*
 * Note summary used both for server notes and local drafts, with counts, flags, a notebook link
 * and a note type string that the markdown helpers read and write.
 */
package com.sybevik.jianshu.core.http.models;

public class CommonNote {
    public long id;
    public long _id; // 本地草稿id
    public String slug;
    public String title;
    public String list_image;
    public long first_shared_at;
    public long schedule_publish_at;
    public long last_compiled_at;
    public long content_updated_at;
    public int likes_count;
    public int total_rewards_count;
    public int comments_count;
    public int views_count;
    public boolean paid;
    public boolean shared;
    public boolean commentable;
    public String note_type;
    public boolean has_audio;
    public boolean locked;
    public boolean is_top;

    public PrivateNoteBook notebook;
    public long notebook_id;
    public long seq_in_nb;

    public boolean isLocalDraft() {
        // Any positive local id marks a local draft, and the default of 0 means it is not one.
        return _id > 0;
    }

    public boolean isMarkdown() {
        // Compares with the constant first, so a null note_type gives false.
        return "markdown".equals(note_type);
    }

    public void setMarkdown(boolean markdown) {
        // Writes "markdown" or "plain", so after setMarkdown(false) isMarkdown returns false.
        note_type = markdown ? "markdown" : "plain";
    }

    /**
     * Non-static inner class, so each instance needs an enclosing CommonNote.
     */
    public class PrivateNoteBook extends ResponseBean {
        public String name;
        public boolean is_paid_book;
    }

}
