/*
 * Serializable response model for a notebook: name, intro, cover image, ordering and subscription
 * flags, view and note counts, the next and previous notes, state, paid and price data, and public
 * word count. toBook builds one from a Notebook by copying a few fields, and equals and hashCode
 * both rely only on the id inherited from ResponseBean, so instances can serve as keys in
 * hash-based collections.
 */
package com.sybevik.jianshu.core.http.models.article;

import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.ResponseBean;

import java.io.Serializable;

public class BookRespModel extends ResponseBean implements Serializable {
    private String name;
    private String intro;
    private String image;
    private boolean seq_desc;
    private boolean is_subscribed;
    private int views_count;
    private int notes_count;
    private BookNoteRespModel next_note;
    private BookNoteRespModel prev_note;
    /**
     * Starts as "in_progress" on any instance built through the constructor, so getState returns
     * that value until setState replaces it.
     */
    private String state = "in_progress";
    private long notebook_id;
    private boolean purchased;
    private boolean paid;
    private long retail_price;
    private long public_wordage;

    /**
     * Copies only id, purchased, paid, retail price and name; everything else keeps its default:
     * null strings and notes, zero counts and ids, false flags and state "in_progress".
     */
    public static BookRespModel toBook(Notebook notebook) {
        BookRespModel model = new BookRespModel();
        model.id = notebook.id;
        model.setPurchased(notebook.isPurchased());
        model.setPaid(notebook.isPaid());
        model.setRetail_price(notebook.getRetail_price());
        model.setName(notebook.getName());
        return model;
    }

    /**
     * Two models with the same id are equal even if every other field differs, and a subclass
     * instance can equal a plain BookRespModel.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof BookRespModel)) {
            return false;
        }
        BookRespModel book = (BookRespModel) obj;
        return this.id == book.id;
    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of id so that equal ids give equal hashes, as equals requires;
        // for example id 42 hashes as "42".hashCode().
        return String.valueOf(id).hashCode();
    }

    public String getImage() {
        return image;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public BookNoteRespModel getNext_note() {
        return next_note;
    }

    public long getNotebook_id() {
        return notebook_id;
    }

    public int getNotes_count() {
        return notes_count;
    }

    public BookNoteRespModel getPrev_note() {
        return prev_note;
    }

    public long getPublic_wordage() {
        return public_wordage;
    }

    public long getRetail_price() {
        return retail_price;
    }

    public String getState() {
        return state;
    }

    public int getViews_count() {
        return views_count;
    }

    public boolean isIs_subscribed() {
        return is_subscribed;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isSeq_desc() {
        return seq_desc;
    }

    /**
     * Returns the same field as isIs_subscribed.
     */
    public boolean is_subscribed() {
        return is_subscribed;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIs_subscribed(boolean is_subscribed) {
        this.is_subscribed = is_subscribed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNext_note(BookNoteRespModel next_note) {
        this.next_note = next_note;
    }

    public void setNotebook_id(long notebook_id) {
        this.notebook_id = notebook_id;
    }

    public void setNotes_count(int notes_count) {
        this.notes_count = notes_count;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setPrev_note(BookNoteRespModel prev_note) {
        this.prev_note = prev_note;
    }

    public void setPublic_wordage(long public_wordage) {
        this.public_wordage = public_wordage;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setRetail_price(long retail_price) {
        this.retail_price = retail_price;
    }

    public void setSeq_desc(boolean seq_desc) {
        this.seq_desc = seq_desc;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setViews_count(int views_count) {
        this.views_count = views_count;
    }

    /**
     * Name and slug of a neighbouring note, the type held by next_note and prev_note.
     */
    public static class BookNoteRespModel extends ResponseBean {
        private String name;
        private String slug;

        public String getName() {
            return name;
        }

        public String getSlug() {
            return slug;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }
    }
}
