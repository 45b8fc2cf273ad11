/*
 * User search request holding a query string plus page and count.
 */
package com.sybevik.jianshu.api.entity;

public class SearchCommonUserRequestModel extends RequestBean {
    public String q;
    public int page;
    public int count;
}
