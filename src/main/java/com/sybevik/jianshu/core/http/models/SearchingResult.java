package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

/**
 * What one search answers: notes, users, collections, notebooks and serials.
 */
public class SearchingResult implements Serializable {
    public List<Note> notes;
    public List<CommonUser> users;
    public List<Collection> collections;
    public List<Notebook> notebooks;
    private List<SearchBook> books;

    public List<SearchBook> getBooks() {
        return books;
    }
}
