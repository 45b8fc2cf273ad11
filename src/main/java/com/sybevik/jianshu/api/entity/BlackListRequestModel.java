/*
 * Paging parameters, page and count, for a blacklist list request.
 */
package com.sybevik.jianshu.api.entity;

public class BlackListRequestModel extends RequestBean {
    public int page;
    public int count;
}
