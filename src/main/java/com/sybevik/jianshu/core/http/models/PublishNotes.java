package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * What publishing a note answers: the note, and whether to confirm or tell the user something.
 */
public class PublishNotes implements Serializable {
    private long noteId;
    private String noteName;
    private String toastMessage;
    private boolean shared;
    private boolean paidBook;
    private NoteBean note;

    public long getNoteId() {
        return noteId;
    }

    public String getNoteName() {
        return noteName;
    }

    public String getToastMessage() {
        return toastMessage;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isPaidBook() {
        return paidBook;
    }

    public NoteBean getNote() {
        return note;
    }

    /**
     * The published note: shared or not, and its notebook.
     */
    public static class NoteBean implements Serializable {
        private boolean shared;
        private Notebook notebook;

        public boolean isShared() {
            return shared;
        }

        public Notebook getNotebook() {
            return notebook;
        }
    }
}
