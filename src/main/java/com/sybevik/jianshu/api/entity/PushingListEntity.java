/*
 * Subscription list response: push flags, a total unread count and the subscription entries.
 */
package com.sybevik.jianshu.api.entity;

import java.util.List;

public class PushingListEntity {

	public List<PushingEntity> subscriptions;
	public int total_unread_count;
	public boolean enable_subscription_push;
	public boolean default_subscription_push;

	public static class PushingEntity {

		public long id;
		public long source_id;
		public String source_type;
		public String name;
		public String image;
		public boolean enable_push;
		public long last_updated_at;
		public int unread_count;
		public String latest_note_title;
		public String source_identity;
		
		/**
		 * Defaults to 3, which is TYPE_NORMAL_ITEM; the other constants below are the alternative
		 * values.
		 */
		public int myItemType = 3;
		
		public static final int TYPE_FRIENDS_NEWS = 1;
		public static final int TYPE_VIEW_ALL = 2;
		public static final int TYPE_NORMAL_ITEM = 3;
		public static final int TYPE_EMPTY_CONTENT = 4;
		public static final int TYPE_DIVIDER = 5;
		
	}
}
