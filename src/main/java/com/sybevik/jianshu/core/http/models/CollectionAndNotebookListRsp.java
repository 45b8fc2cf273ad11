/*
 * List entry that can be a collection or a notebook, with subscription status, name, image, counts
 * and owner.
 */
package com.sybevik.jianshu.core.http.models;

public class CollectionAndNotebookListRsp extends ResponseBean {
    public boolean is_subscribing;
    public String subscription_type;
    /**
     * Private and reached through is_book() and setIs_book, unlike most fields around it.
     */
    private boolean is_book;
    private boolean paid;
    public String name;
    public String image;
    public long subscribers_count;
    public int public_notes_count;
    public UserRB user;

    public boolean isPaid() {
        return paid;
    }

    public boolean is_book() {
        return is_book;
    }

    public void setIs_book(boolean is_book) {
        this.is_book = is_book;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

}
