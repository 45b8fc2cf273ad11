/*
 * Collection entry with pending and unread counts. mRendingType defaults to TYPE_NORMAL_ITEM (2),
 * and the other value is TYPE_VIEW_ALL (1).
 */
package com.sybevik.jianshu.api.entity;

public class SubmissionCollection extends BaseResponData {

	public String image;

	public String title;

	public String slug;

	public int pending_submissions_count;

	public String latest_contribute_note_title;

	public int unread_notifications_count;


	public int mRendingType = TYPE_NORMAL_ITEM;

	public static final int TYPE_VIEW_ALL = 1;

	public static final int TYPE_NORMAL_ITEM = 2;

}
