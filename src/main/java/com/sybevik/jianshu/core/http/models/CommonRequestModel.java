/*
 * Generic paging request with page and count.
 */
package com.sybevik.jianshu.core.http.models;

public class CommonRequestModel extends RequestBean {
    public int page;
    public int count;
}
