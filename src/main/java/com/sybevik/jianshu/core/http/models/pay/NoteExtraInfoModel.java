package com.sybevik.jianshu.core.http.models.pay;

import java.io.Serializable;

/**
 * Paid-serial facts about a note: its serial, prices and author.
 */
public class NoteExtraInfoModel implements Serializable {
    private long notebookId;
    private long noteRentailPrice;
    private long bookId;
    private long bookReatilPrice;
    private int notesCount;
    private long userId;
    private boolean paidBook;

    public long getNotebookId() {
        return notebookId;
    }

    public long getNoteRentailPrice() {
        return noteRentailPrice;
    }

    public long getBookId() {
        return bookId;
    }

    public long getBookReatilPrice() {
        return bookReatilPrice;
    }

    public int getNotesCount() {
        return notesCount;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isPaidBook() {
        return paidBook;
    }
}
