/*
 * Bookmark record pairing a Note with its created_at time.
 */
package com.sybevik.jianshu.core.http.models;

public class Bookmark extends ResponseBean {
    public Note note;
    public long created_at;
}
