package com.sybevik.jianshu.core.http.models;

import com.sybevik.jianshu.core.http.models.flow.Flow;

import java.io.Serializable;
import java.util.List;

/**
 * What one search answers: notes, users, collections, notebooks and serials.
 */
public class SearchingResult implements Serializable {
    public List<Flow> notes;
    public List<CommonUser> users;
    public List<Collection> collections;
    public List<Notebook> notebooks;
    private List<SearchBook> books;

    public List<SearchBook> getBooks() {
        return books;
    }
}
