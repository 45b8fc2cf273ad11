/*
 * Generic paging request holding only a page number and count.
 */
package com.sybevik.jianshu.api.entity;

public class CommonRequestModel extends RequestBean {
    public int page;
    public int count;
}
