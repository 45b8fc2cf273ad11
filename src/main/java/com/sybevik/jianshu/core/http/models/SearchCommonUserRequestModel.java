/*
 * User search request: page, count and query q, with no ordering field.
 */
package com.sybevik.jianshu.core.http.models;

public class SearchCommonUserRequestModel extends RequestBean {
    public int page;

    public int count;

    public String q;

}
