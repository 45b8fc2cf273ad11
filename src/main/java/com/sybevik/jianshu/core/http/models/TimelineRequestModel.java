/*
 * Request bean for one timeline page, bounded by max_id and since_id, with a count.
 */
package com.sybevik.jianshu.core.http.models;

public class TimelineRequestModel extends RequestBean {
    public String max_id;
    public String since_id;
    public int count;
}
