/*
 * Push subscription list: global push flags, total unread count and one PushingEntity per
 * subscribed source.
 */
package com.sybevik.jianshu.entity;

import java.util.List;

public class PushingListEntity {
	
	public boolean default_subscription_push;
	public boolean enable_subscription_push;
	public int total_unread_count;
	
	public List<PushingEntity> subscriptions;
	
	
	
	/**
	 * One subscribed source with its name, icon, unread count, push flag and latest note title.
	 */
	public static class PushingEntity {
		
		public static final int TYPE_FRIENDS_NEWS = 1;//friends news
		public static final int TYPE_VIEW_ALL = 2;// view all
		public static final int TYPE_NORMAL_ITEM = 3;//normal item
		public static final int TYPE_EMPTY_CONTENT = 4 ;//empty view
		public static final int TYPE_DIVIDER = 5;//view divider
		
		public long id;
		public long source_id;
		public String source_type;
		public String source_identity;
		
		public String name;
		public String image;//：icon
		public int unread_count;//：未读数
		public boolean enable_push;//：是否接受推送
		public long last_updated_at;//：更新时间
		public String latest_note_title;//：最新推送的文章标题

		/**
		 * Chooses the row layout among the TYPE_ constants; it defaults to a normal item, so
		 * entries show as ordinary rows unless it is changed.
		 */
		public int myItemType = TYPE_NORMAL_ITEM;//自定义布局

	}

}
