/*
 * Query string plus paging values for a search list request.
 */
package com.sybevik.jianshu.api.entity;

public class GetSearchPushingListRequestModel extends RequestBean {
    public String q;
    public int page;
    public int count;
}
