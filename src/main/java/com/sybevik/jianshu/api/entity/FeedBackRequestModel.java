/*
 * Request body carrying a feedback message and a contact string.
 */
package com.sybevik.jianshu.api.entity;

public class FeedBackRequestModel extends RequestBean {

    public String content;
    public String contact;
}
