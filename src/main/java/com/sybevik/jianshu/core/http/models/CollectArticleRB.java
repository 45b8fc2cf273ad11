/*
 * Response wrapping a single Note.
 */
package com.sybevik.jianshu.core.http.models;

public class CollectArticleRB extends ResponseBean {

    private static final long serialVersionUID = 1L;
    public Note note;
}
