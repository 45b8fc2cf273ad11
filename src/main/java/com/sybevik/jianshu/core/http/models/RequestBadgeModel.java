/*
 * Paging request: page and page_count are ints that stay 0 until set.
 */
package com.sybevik.jianshu.core.http.models;

public class RequestBadgeModel extends RequestBean{

    public int page;
    public int page_count;
}
