package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

public class SearchingResult implements Serializable {
    public String collections;
    public String notebooks;
    public List<Object> notes;
    public String users;
    private String books;

    public String getBooks() {
        return books;
    }
}
