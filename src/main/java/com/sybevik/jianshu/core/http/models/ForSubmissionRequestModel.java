/*
 * Paging request, with page and count, for the submissions of one collection id.
 */
package com.sybevik.jianshu.core.http.models;

public class ForSubmissionRequestModel extends RequestBean {
    public int count;
    public int page;
    public long collection_id;
}
