/*
 * Maps notification kind strings from the server to seven display categories and sums unread
 * counts per category. Most kind strings have the form source-event-target, the same shape
 * TimelineRB.getNotifyCombineName builds, so a timeline entry is classified with the same lists
 * the count parser uses. The static block fills one list per category once, at class load, and the
 * methods here only read those lists. No string sits in two lists, so a kind falls in at most one
 * category and the order of the checks never changes a result.
 */
package com.sybevik.jianshu.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTypes {
	
	/**
	 * The only kind without dashes; no timeline entry produces it, so it is reached as a key in
	 * count responses or through a Chat object in getNotificationType.
	 */
	public static String type_chat_message = "chat_message";//聊天信息
	
	/********* 评论 ********/
	public static String type_user_comment_on_note_comment = "user-comment_on_note-comment";//评论
	/**
	 * A mention of a user in a comment is counted with comments, not as a category of its own.
	 */
	public static String type_comment_mention_somebody_user = "comment-mention_somebody-user";//@
	
	
	/********* 赞 ********/
	public static String type_user_like_something_note = "user-like_something-note";//喜欢
	/**
	 * Liking a note or a comment counts as LIKE, while liking a user (next group) counts as
	 * FOLLOW.
	 */
	public static String type_user_like_something_comment = "user-like_something-comment";//喜欢
	
	/********* 关注 ********/
	public static String type_user_like_something_user = "user-like_something-user";//关注
	
	/********* 投稿请求 ********/
	public static String type_collection_contribute_note_collectionsubmission = "collection-contribute_note-collectionsubmission";
	
	/********* 金钱相关的 ********/
	public static String type_user_got_reward_lineitem = "user-got_reward-lineitem";
	/**
	 * Both money kinds end in a lowercased TimelineRB.TYPE name (lineitem, prominvitationreg), the
	 * targets of got_reward and got_prom_invitation_bonus events.
	 */
	public static String type_user_got_prom_invitation_bonus_prominvitationreg = "user-got_prom_invitation_bonus-prominvitationreg";
	
	
	
	/********* 别人关注了各种收藏 ********/
	public static String type_user_like_something_collection = "user-like_something-collection";
	
	/********* 别人关注了各种文集，notebook ********/
	public static String type_user_like_something_notebook = "user-like_something-notebook";
	
	/********* 首页推荐 ByEditor ********/
	public static String type_note_recommend_by_editor = "note-recommend_by_editor";
	
	/********* 投稿通过 ********/
	public static String type_collection_approve_note_collectionsubmission = "collection-approve_note-collectionsubmission";
	
	
	/********* 投稿被拒绝 ********/
	public static String type_collection_decline_note_collectionsubmission = "collection-decline_note-collectionsubmission";
	
	/********* 收藏被改编 ********/
	public static String type_collection_add_editor_user = "collection-add_editor-user";
	public static String type_collection_remove_editor_user = "collection-remove_editor-user";
	
	
	/********* 文章被编辑锁定 ********/
	public static String type_note_locked_by_editor = "note-locked_by_editor";
	/**
	 * The collectionnote part is the lowercased TYPE.CollectionNote, whose object converts to
	 * CollectionNoteObj.
	 */
	public static String type_collection_add_note_collectionnote = "collection-add_note-collectionnote";
	
	
	/** 评论 */
	public static ArrayList<String> typeComment;
	/** 点赞 */
	public static ArrayList<String> typeLike;
	/** 关注 */
	public static ArrayList<String> typeFollow;
	/** 请求 投稿 请求*/
	public static ArrayList<String> typeRequest;
	/** 其他 */
	public static ArrayList<String> typeOther;
	/** 信件 */
	public static ArrayList<String> typeMessage;
	/** 金钱 */
	public static ArrayList<String> typeMoney;

	static {
		// Initial capacities are only starting sizes; each list grows as kinds are added.
		typeComment = new ArrayList<String>(2);
		typeComment.add(NotificationTypes.type_user_comment_on_note_comment);
		typeComment.add(NotificationTypes.type_comment_mention_somebody_user);//@
		
		typeLike = new ArrayList<String>(1);
		typeLike.add(NotificationTypes.type_user_like_something_note);
		typeLike.add(NotificationTypes.type_user_like_something_comment);
		
		typeFollow = new ArrayList<String>(1);
		typeFollow.add(NotificationTypes.type_user_like_something_user);
		
		typeRequest = new ArrayList<String>(1);
		typeRequest.add(NotificationTypes.type_collection_contribute_note_collectionsubmission);
		
		typeMoney = new ArrayList<String>(2);
		typeMoney.add(NotificationTypes.type_user_got_reward_lineitem);
		typeMoney.add(NotificationTypes.type_user_got_prom_invitation_bonus_prominvitationreg);
		
		
		// Nine kinds with no category of their own, from collection follows to a note added to a
		// collection.
		typeOther = new ArrayList<String>(10);
		typeOther.add(NotificationTypes.type_user_like_something_collection);
		typeOther.add(NotificationTypes.type_user_like_something_notebook);
		typeOther.add(NotificationTypes.type_note_recommend_by_editor);//首页推荐 ByEditor
		typeOther.add(NotificationTypes.type_collection_approve_note_collectionsubmission);//通知-通过
		typeOther.add(NotificationTypes.type_collection_decline_note_collectionsubmission);//通知-拒绝
		
		// 收藏被改编
		typeOther.add(NotificationTypes.type_collection_add_editor_user);
		typeOther.add(NotificationTypes.type_collection_remove_editor_user);
		
		typeOther.add(NotificationTypes.type_note_locked_by_editor);
		typeOther.add(NotificationTypes.type_collection_add_note_collectionnote);//已加入专题!!
		
		typeMessage = new ArrayList<String>(1);
		typeMessage.add(NotificationTypes.type_chat_message);
		
	}
	
	/**
	 * Categories returned by getType and used as keys of the count map; a category with no
	 * matching key in a response is absent from the map, not zero.
	 */
	public static enum TYPES {
		COMMENT,
		LIKE,
		FOLLOW,
		REQUEST,
		OTHER,
		MESSAGE,
		MONEY
	}
	
	/**
	 * Reads a flat JSON object of kind to unread count and sums the counts per category; for
	 * example {user-like_something-note: 3, user-like_something-comment: 2, chat_message: 1} gives
	 * LIKE=5 and MESSAGE=1. Keys found in no list are skipped. A malformed body, or a value that
	 * cannot be read as an int, stops the loop; the exception is printed and the map built so far
	 * is returned, possibly empty.
	 */
	public static HashMap<TYPES, Integer> parseNotificationCount(String responData) {
		HashMap<TYPES, Integer> notifyCount = new HashMap<TYPES, Integer>();
		try {
			JSONObject json = new JSONObject(responData);
			Iterator<String> iterator = json.keys();
			while(iterator.hasNext()) {
				String item  = iterator.next();
				int count = json.getInt(item);
				if(typeMessage.contains(item)) {
					// Adds to the count already stored, because several keys can map to one
					// category.
					Integer pre = notifyCount.get(TYPES.MESSAGE);
					if(pre != null)
						count += pre;
					notifyCount.put(TYPES.MESSAGE, count);
					continue;
				}
				if(typeLike.contains(item)) {
					Integer pre = notifyCount.get(TYPES.LIKE);
					if(pre != null)
						count += pre;
					notifyCount.put(TYPES.LIKE, count);
					continue;
				}
				if(typeFollow.contains(item)) {
					Integer pre = notifyCount.get(TYPES.FOLLOW);
					if(pre != null)
						count += pre;
					notifyCount.put(TYPES.FOLLOW, count);
					continue;
					
				}
				if(typeRequest.contains(item)) {
					Integer pre = notifyCount.get(TYPES.REQUEST);
					if(pre != null)
						count += pre;
					notifyCount.put(TYPES.REQUEST, count);
					continue;
					
				}
				if(typeComment.contains(item)) {
					Integer pre = notifyCount.get(TYPES.COMMENT);
					if(pre != null)
						count += pre;
					notifyCount.put(TYPES.COMMENT, count);
					continue;
					
				}
				if(typeOther.contains(item)) {
					Integer pre = notifyCount.get(TYPES.OTHER);
					if(pre != null)
						count += pre;
					notifyCount.put(TYPES.OTHER, count);
					continue;
					
				}
				if(typeMoney.contains(item)) {
					Integer pre = notifyCount.get(TYPES.MONEY);
					if(pre != null)
						count += pre;
					notifyCount.put(TYPES.MONEY, count);
					continue;
					
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notifyCount;
	}
	
	/**
	 * A TimelineRB is classified by its combined kind name and a Chat is always MESSAGE; a null
	 * argument, a null object or any other object type gives null.
	 */
	public static TYPES getNotificationType(NotificationRB notificationRB) {
		if(notificationRB != null) {
			Object object = notificationRB.notifiable.getObject();
			if(object != null) {
				if(object instanceof TimelineRB) {
					return getNotificationType((TimelineRB)object);
				} else if(object instanceof Chat) {
					return TYPES.MESSAGE;//信息
				}
			}
		}
		return null;
		
	}
	
	/**
	 * Builds the source-event-target name, for example user-comment_on_note-comment for a User
	 * source, a comment_on_note event and a Comment target, then looks it up with getType.
	 */
	public static TYPES getNotificationType(TimelineRB timelineRB) {
		//赞  评论  关注
		String typeStr = timelineRB.getNotifyCombineName();
		
		return getType(typeStr);
	}

	/**
	 * Returns the category whose list holds typeStr, or null for an unknown kind or a null input.
	 */
	public static TYPES getType(String typeStr) {
		if(typeLike.contains(typeStr)) {
			return TYPES.LIKE;
		} else if(typeFollow.contains(typeStr)) {
			return TYPES.FOLLOW;
		} else if(typeRequest.contains(typeStr)) {
			return TYPES.REQUEST;
		} else if(typeComment.contains(typeStr)) {
			return TYPES.COMMENT;
		} 
		else if(typeOther.contains(typeStr)) {
			return TYPES.OTHER;
		} 
		else if(typeMessage.contains(typeStr)) {
			return TYPES.MESSAGE;
		} 
		else if(typeMoney.contains(typeStr)) {
			return TYPES.MONEY;
		}
		return null;
	}
}
