/*
 * Describes what a purchase covers: one note's id and price and, optionally, the paid book that
 * contains it with the book's price and note count. Three static factories build it from an audio
 * model with its book, from note extra info, or from article details. The last two fill the book
 * fields only when the source reports a paid book or paid serial, and leave them zero otherwise.
 * getDiscounts compares buying each note singly against buying the book.
 */
package com.sybevik.jianshu.core.http.models.pay;

import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;

public class BuyModel {
    public BuyModel() {

    }

    /**
     * Unlike the other factories, this one copies the book fields unconditionally, so a null book
     * throws a NullPointerException.
     */
    public static BuyModel toBuyModel(AudioModel article, BookRespModel book) {
        BuyModel payBookModel = new BuyModel(article.getNoteId(), article.getNotePrice());
        payBookModel.setPaidBookId(book.id);
        payBookModel.setPaidBookPrice(book.getRetail_price());
        payBookModel.setPaidBookNotesCount(book.getNotes_count());
        return payBookModel;
    }

    public static BuyModel toBuyModel(NoteExtraInfoModel noteExtraInfoModel) {
        BuyModel buyModel = new BuyModel(noteExtraInfoModel.getNotebookId(), noteExtraInfoModel.getNoteRentailPrice());
        if (noteExtraInfoModel.isPaidBook()) {
            buyModel.setPaidBookId(noteExtraInfoModel.getBookId());
            buyModel.setPaidBookPrice(noteExtraInfoModel.getBookReatilPrice());
            buyModel.setPaidBookNotesCount(noteExtraInfoModel.getNotesCount());
        }
        return buyModel;
    }

    public static BuyModel toBuyModel(ArticleDetailModel articleDetailModel) {
        BuyModel buyModel = new BuyModel(articleDetailModel.getId(), articleDetailModel.getRetail_price());
        if (articleDetailModel.isPaidSerial()) {
            buyModel.setPaidBookId(articleDetailModel.getBook().id);
            buyModel.setPaidBookPrice(articleDetailModel.getBook().getRetail_price());
            buyModel.setPaidBookNotesCount(articleDetailModel.getBook().getNotes_count());
        }
        return buyModel;
    }

    /**
     * The book fields start at zero. A zero note count is what makes getDiscounts return the
     * negated book price, which is 0 for a standalone note.
     */
    public BuyModel(long noteId, long price) {
        this.noteId = noteId;
        this.notePrice = price;
    }

    private long noteId;
    private long notePrice;

    private long paidBookId;
    private long paidBookPrice;
    private int paidBookNotesCount;

    /**
     * Saving from buying the book rather than each note: notePrice × paidBookNotesCount −
     * paidBookPrice. For example, 200 × 10 − 1500 = 500. With no paid book, both count and price
     * are zero, so the result is 0.
     */
    public long getDiscounts() {
        return notePrice * paidBookNotesCount - paidBookPrice;
    }

    public long getNoteId() {
        return noteId;
    }

    public long getNotePrice() {
        return notePrice;
    }

    public long getPaidBookId() {
        return paidBookId;
    }

    public int getPaidBookNotesCount() {
        return paidBookNotesCount;
    }

    public long getPaidBookPrice() {
        return paidBookPrice;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setNotePrice(long notePrice) {
        this.notePrice = notePrice;
    }

    public void setPaidBookId(long paidBookId) {
        this.paidBookId = paidBookId;
    }

    public void setPaidBookNotesCount(int paidBookNotesCount) {
        this.paidBookNotesCount = paidBookNotesCount;
    }

    public void setPaidBookPrice(long paidBookPrice) {
        this.paidBookPrice = paidBookPrice;
    }
}
