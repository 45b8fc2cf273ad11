/*
 * Collection search request: query, paging values, and a sort-order string.
 */
package com.sybevik.jianshu.api.entity;

public class SearchCollectionRequestModel extends RequestBean {
    public String q;
    public int page;
    public int count;
    public String order_by;
}
