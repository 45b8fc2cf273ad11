package com.sybevik.jianshu.core.http.models.pay;

import java.io.Serializable;

public class NoteExtraInfoModel implements Serializable {
    private String bookId;

    public String getBookId() {
        return bookId;
    }
    private int bookReatilPrice;

    public int getBookReatilPrice() {
        return bookReatilPrice;
    }
    private int noteRentailPrice;

    public int getNoteRentailPrice() {
        return noteRentailPrice;
    }
    private String notebookId;

    public String getNotebookId() {
        return notebookId;
    }
    private int notesCount;

    public int getNotesCount() {
        return notesCount;
    }
    private boolean paidBook;

    public boolean isPaidBook() {
        return paidBook;
    }
    private String userId;

    public String getUserId() {
        return userId;
    }
}
