/*
 * Article preview payload with title, content, notebook, update time and paid flag;
 * schedule_publish_at stays -1 until set, and audio is read only through getAudio.
 */
package com.sybevik.jianshu.core.http.models;

public class ArticlePreviewRB extends ResponseBean {
    public String title;
    private AudioModel audio;
    public String mobile_content;
    public PrivateNoteBook notebook;
    public long content_updated_at;
    public long schedule_publish_at = -1L;
    public boolean paid;

    public AudioModel getAudio() {
        return audio;
    }

    public class PrivateNoteBook extends ResponseBean {
        public String name;
        public boolean is_paid_book;
    }
}
