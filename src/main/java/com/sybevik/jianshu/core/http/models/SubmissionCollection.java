/*
 * Response bean for a collection with pending submissions; mRendingType lets a single list hold
 * both collection rows and a view-all row.
 */
package com.sybevik.jianshu.core.http.models;

public class SubmissionCollection extends ResponseBean{
    public static final int TYPE_VIEW_ALL = 1;
    public static final int TYPE_NORMAL_ITEM = 2;

    public String image;

    public String title;

    public String slug;

    public int pending_submissions_count;

    public int unread_notifications_count;

    public String latest_contribute_note_title;

    // 1: View all button, 2: Normal collection item
    public int mRendingType = TYPE_NORMAL_ITEM;
}
