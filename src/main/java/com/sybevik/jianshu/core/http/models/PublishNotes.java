package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class PublishNotes implements Serializable {
    private String note;

    public String getNote() {
        return note;
    }
    private long noteId;

    public long getNoteId() {
        return noteId;
    }
    private String noteName;

    public String getNoteName() {
        return noteName;
    }
    private boolean paidBook;

    public boolean isPaidBook() {
        return paidBook;
    }
    private boolean shared;

    public boolean isShared() {
        return shared;
    }
    private String toastMessage;

    public String getToastMessage() {
        return toastMessage;
    }
}
