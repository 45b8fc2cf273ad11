/*
 * Paging request with a page number and a count per page.
 */
package com.sybevik.jianshu.core.http.models;

public class BlackListRequestModel extends RequestBean {
    public int page;
    public int count;
}
