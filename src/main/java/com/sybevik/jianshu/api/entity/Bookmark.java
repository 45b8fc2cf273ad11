/*
 * Bookmarked item pairing the saved note with its creation time.
 */
package com.sybevik.jianshu.api.entity;

/**
 * 收藏的item
 */
public class Bookmark extends BaseResponData {
    public Note note;
    public long created_at;
}
