/*
 * Paged search request: query text q plus page and count.
 */
package com.sybevik.jianshu.core.http.models;

public class GetSearchPushingListRequestModel extends RequestBean {
    public String q;
    public int page;
    public int count;
}
