/*
 * Paging request scoped to a single collection by its numeric id.
 */
package com.sybevik.jianshu.api.entity;

public class ForSubmissionRequestModel extends RequestBean {
    public int page;
    public int count;
    public long collection_id;
}
