package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class MyRecentlySubmittedCollectionsListResp implements Serializable {
    private String collection_note_state;

    public String getCollection_note_state() {
        return collection_note_state;
    }

    public void setCollection_note_state(String collection_note_state) {
        this.collection_note_state = collection_note_state;
    }
    private long id;

    public long getId() {
        return id;
    }
    private String image;

    public String getImage() {
        return image;
    }
    private int notes_count;

    public int getNotes_count() {
        return notes_count;
    }
    private long submitted_at;

    public long getSubmitted_at() {
        return submitted_at;
    }
    private int subscribers_count;

    public int getSubscribers_count() {
        return subscribers_count;
    }
    private String title;

    public String getTitle() {
        return title;
    }
}
