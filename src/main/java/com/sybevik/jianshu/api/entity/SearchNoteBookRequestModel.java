/*
 * Notebook search request: query, sort-order string, page number and count.
 */
package com.sybevik.jianshu.api.entity;

public class SearchNoteBookRequestModel extends RequestBean {
    public String q;
    public String order_by;
    public int page;
    public int count;
}
