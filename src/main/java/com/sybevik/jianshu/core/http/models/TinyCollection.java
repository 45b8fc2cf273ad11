/*
 * Compact collection record: owner, identity fields, cover image, response timing, subscriber and
 * note counts, and contribution flags.
 */
package com.sybevik.jianshu.core.http.models;

public class TinyCollection {

    public UserRB owner;
    public long id;
    public String title;
    public String slug;
    public String image;
    public long average_response_time;
    public long last_responded_at;
    public int subscribers_count;
    public int notes_count;
    public boolean audit_contribute;
    public boolean can_contribute;
}
