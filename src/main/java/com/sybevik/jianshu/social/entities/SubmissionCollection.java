/*
 * Response data for one collection in a submission list, with a local rendering type that marks
 * the entry as a normal row or a view-all row.
 */
package com.sybevik.jianshu.social.entities;

import com.sybevik.jianshu.entity.BaseResponData;

public class SubmissionCollection extends BaseResponData {

    public static final int TYPE_VIEW_ALL = 1;
    public static final int TYPE_NORMAL_ITEM = 2;
    /**
     * Starts as TYPE_NORMAL_ITEM unless set to TYPE_VIEW_ALL.
     */
    public int mRendingType = TYPE_NORMAL_ITEM;

    public String latest_contribute_note_title;
    public String title;
    public String slug;
    public String image;

    public int unread_notifications_count;
    public int pending_submissions_count;
}
