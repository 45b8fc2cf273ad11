/*
 * Note search request with query, sort order, paging, and since/max timestamps as long values.
 */
package com.sybevik.jianshu.api.entity;

public class SearchNoteRequestModel extends RequestBean {
    public String q;
    public String order_by;
    public int page;
    public int count;
    public long since_timestamp;
    public long max_timestamp;
}
