/*
 * Plain data holder for one collection in search results: id, title, slug, image, counts, and
 * contribution and response-time fields.
 */
package com.sybevik.jianshu.entity;

public class SimpleSearchCollection {
    public boolean audit_contribute;
    public long average_response_time;
    public boolean can_contribute;
    public long id;
    public long last_responded_at;
    public String title;
    public String slug;
    public String image;
    public int notes_count;
    public int subscribers_count;
}
