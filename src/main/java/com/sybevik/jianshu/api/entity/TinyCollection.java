/*
 * Plain data holder with public fields for a collection summary, including its owner, contribution
 * flags, timing values and counts of notes and subscribers.
 */
package com.sybevik.jianshu.api.entity;

public class TinyCollection {

    public long id;
    public String slug;
    public UserRB owner;
    public boolean can_contribute;
    public long average_response_time;
    public long last_responded_at;
    public boolean audit_contribute;
    public int notes_count;
    public int subscribers_count;
    public String image;
    public String title;
}
