/*
 * Response entry for a viewed item: slug, title and viewed_at timestamp.
 */
package com.sybevik.jianshu.core.http.models;

public class HistoryRB extends ResponseBean {
    public String slug;
    public long viewed_at;
    public String title;
}
