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
    private String title;

    /**
     * @param notebookId the chapter (note) that is bought, as BuyModel reads it
     */
    public NoteExtraInfoModel(long notebookId, long noteRentailPrice, int notesCount, long bookId,
                              boolean paidBook, long bookReatilPrice, long userId, String title) {
        this.notebookId = notebookId;
        this.noteRentailPrice = noteRentailPrice;
        this.notesCount = notesCount;
        this.bookId = bookId;
        this.paidBook = paidBook;
        this.bookReatilPrice = bookReatilPrice;
        this.userId = userId;
        this.title = title;
    }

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
