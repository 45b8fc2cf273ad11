package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * What publishing a note answers: the note, and whether to confirm or tell the user something.
 */
public class PublishNotes implements Serializable {
    private long note_id;
    private String note_name;
    private String toast_message;
    private boolean shared;
    private boolean paid_book;
    private NoteBean note;

    public long getNoteId() {
        return note_id;
    }

    public String getNoteName() {
        return note_name;
    }

    public String getToastMessage() {
        return toast_message;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isPaidBook() {
        return paid_book;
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
