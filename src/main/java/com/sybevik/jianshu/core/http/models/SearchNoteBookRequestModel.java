/*
 * Notebook search request: query q, page, count and order_by.
 */
package com.sybevik.jianshu.core.http.models;

public class SearchNoteBookRequestModel extends RequestBean {

    public String q;
    public int page;
    public int count;
    public String order_by;
}
