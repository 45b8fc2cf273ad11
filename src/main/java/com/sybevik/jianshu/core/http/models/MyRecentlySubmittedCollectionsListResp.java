package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * A collection the user recently submitted a note to, and how the submission stands.
 */
public class MyRecentlySubmittedCollectionsListResp implements Serializable {
    private long id;
    private String title;
    private String image;
    private int notes_count;
    private int subscribers_count;
    private long submitted_at;
    private String collection_note_state;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getNotes_count() {
        return notes_count;
    }

    public int getSubscribers_count() {
        return subscribers_count;
    }

    public long getSubmitted_at() {
        return submitted_at;
    }

    public String getCollection_note_state() {
        return collection_note_state;
    }

    public void setCollection_note_state(String collection_note_state) {
        this.collection_note_state = collection_note_state;
    }
}
