/*
 * Request fields for a feedback submission: message content plus contact details.
 */
package com.sybevik.jianshu.core.http.models;

public class FeedBackRequestModel extends RequestBean {
    public String content;
    public String contact;
}
