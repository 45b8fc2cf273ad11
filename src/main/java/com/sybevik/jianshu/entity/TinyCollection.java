/*
 * Plain public-field holder for a collection summary: identity, display text, counts, contribution
 * flags, response timing and owner.
 */
package com.sybevik.jianshu.entity;

public class TinyCollection {

    public long id;
    public String slug;
    public String title;
    public String image;

    public int notes_count;

    public int subscribers_count;

    public long average_response_time;
    public boolean can_contribute;
    public boolean audit_contribute;
    public long last_responded_at;
    public UserRB owner;
}
