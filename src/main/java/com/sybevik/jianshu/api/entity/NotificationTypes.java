/*
 * Classifies notification type strings from the server into the seven TYPES categories. The static
 * initializer puts each known string into exactly one category list, and every lookup here is a
 * contains check against those lists. parseNotificationCount adds up counts per category from a
 * JSON object keyed by type string. getType and the two getNotificationType overloads classify a
 * single notification, and the TimelineRB overload first builds its string with
 * TimelineRB.getNotifyCombineName. The lists are public, static and not final, so changing their
 * contents changes every later classification.
 */
package com.sybevik.jianshu.api.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTypes {
	
	public static String type_chat_message = "chat_message"; //消息
	
	/**
	 * These strings use the source-event-target form built by TimelineRB.getNotifyCombineName: a
	 * User source, a comment_on_note event and a Comment target give
	 * "user-comment_on_note-comment".
	 */
	public static String type_user_comment_on_note_comment = "user-comment_on_note-comment";	//评论——回复
	public static String type_comment_mention_somebody_user = "comment-mention_somebody-user";  //评论——@
	
	public static String type_user_like_something_note = "user-like_something-note";	//点赞——文章
	public static String type_user_like_something_comment = "user-like_something-comment";	//点赞——评论
	
	/**
	 * Its event is like_something, but this string is only in typeFollow, so it counts as FOLLOW,
	 * not LIKE.
	 */
	public static String type_user_like_something_user = "user-like_something-user";	//关注——点赞

	public static String type_collection_contribute_note_collectionsubmission = "collection-contribute_note-collectionsubmission";	//投稿请求——请求
	
	public static String type_user_got_reward_lineitem = "user-got_reward-lineitem";	//赏析——打赏
	public static String type_user_got_prom_invitation_bonus_prominvitationreg = "user-got_prom_invitation_bonus-prominvitationreg";	//赏析——邀请注册
	
	public static String type_user_like_something_collection = "user-like_something-collection";	//其他——喜欢专题
	public static String type_user_like_something_notebook = "user-like_something-notebook";	//其他——喜欢笔记本
	/**
	 * This string has no target part, so it matches a timeline entry whose target is null: a Note
	 * source gives "note-" followed by the event name.
	 */
	public static String type_note_recommend_by_editor = "note-recommend_by_editor";	//其他——收入专题
	public static String type_collection_approve_note_collectionsubmission = "collection-approve_note-collectionsubmission";	//其他——收录
	public static String type_collection_decline_note_collectionsubmission = "collection-decline_note-collectionsubmission";	//其他——不收录
	public static String type_collection_add_editor_user = "collection-add_editor-user";	//其他——成为专题编辑
	public static String type_collection_remove_editor_user = "collection-remove_editor-user";	//其他——不再成为专题编辑
	public static String type_note_locked_by_editor = "note-locked_by_editor";	//其他——删除
	public static String type_collection_add_note_collectionnote = "collection-add_note-collectionnote";	//其他——直接发布

	public enum TYPES {
		COMMENT,LIKE,FOLLOW,REQUEST,OTHER,MESSAGE,MONEY
	}
	
	public static ArrayList<String> typeComment = new ArrayList<String>(2);
	public static ArrayList<String> typeLike = new ArrayList<String>(1);
	public static ArrayList<String> typeFollow = new ArrayList<String>(1);
	public static ArrayList<String> typeRequest = new ArrayList<String>(1);
	public static ArrayList<String> typeOther = new ArrayList<String>(10);
	public static ArrayList<String> typeMessage = new ArrayList<String>(1);
	public static ArrayList<String> typeMoney = new ArrayList<String>(2);
	
	static{
		typeMessage.add(type_chat_message);
		typeComment.add(type_user_comment_on_note_comment);
		typeComment.add(type_comment_mention_somebody_user);
		typeLike.add(type_user_like_something_note);
		typeLike.add(type_user_like_something_comment);
		typeFollow.add(type_user_like_something_user);
		typeRequest.add(type_collection_contribute_note_collectionsubmission);
		typeMoney.add(type_user_got_reward_lineitem);
		typeMoney.add(type_user_got_prom_invitation_bonus_prominvitationreg);
		typeOther.add(type_user_like_something_collection);
		typeOther.add(type_user_like_something_notebook);
		typeOther.add(type_note_recommend_by_editor);
		typeOther.add(type_collection_approve_note_collectionsubmission);
		typeOther.add(type_collection_decline_note_collectionsubmission);
		typeOther.add(type_collection_add_editor_user);
		typeOther.add(type_collection_remove_editor_user);
		typeOther.add(type_note_locked_by_editor);
		typeOther.add(type_collection_add_note_collectionnote);
	}
	
	/**
	 * Expects a JSON object that maps type strings to integer counts, and returns totals per
	 * category. For
	 * {"user-like_something-note":3,"user-like_something-comment":2,"chat_message":1} the result
	 * is LIKE=5 and MESSAGE=1. Keys found in no list are skipped, and a category with no matching
	 * key is absent from the map rather than zero. A JSONException stops parsing and is printed,
	 * and whatever was summed up to that point is returned, possibly an empty map.
	 */
	public static HashMap<TYPES, Integer> parseNotificationCount(String json){
		HashMap<TYPES, Integer> notifyCount = new HashMap<TYPES, Integer>();
		try {
			JSONObject root = new JSONObject(json);
			@SuppressWarnings("unchecked")
			Iterator<String> keys = root.keys();
			while(keys.hasNext()){
				String item = keys.next();
				// getInt throws JSONException for a value that is not numeric, which ends the loop
				// and keeps only the keys read before it.
				int count = root.getInt(item);
				if(typeMessage.contains(item)){
					// The first key in a category stores its count as is, and later keys in the
					// same category add to that total; each branch below repeats this pattern.
					Integer pre = notifyCount.get(TYPES.MESSAGE);
					if(pre != null){
						count += pre;
					}
					notifyCount.put(TYPES.MESSAGE, count);
				}
				else if(typeLike.contains(item)){
					Integer pre = notifyCount.get(TYPES.LIKE);
					if(pre != null){
						count += pre;
					}
					notifyCount.put(TYPES.LIKE, count);
				}else if(typeFollow.contains(item)){
					Integer pre = notifyCount.get(TYPES.FOLLOW);
					if(pre != null){
						count += pre;
					}
					notifyCount.put(TYPES.FOLLOW, count);
				}else if(typeRequest.contains(item)){
					Integer pre = notifyCount.get(TYPES.REQUEST);
					if(pre != null){
						count += pre;
					}
					notifyCount.put(TYPES.REQUEST, count);
				}else if(typeComment.contains(item)){
					Integer pre = notifyCount.get(TYPES.COMMENT);
					if(pre != null){
						count += pre;
					}
					notifyCount.put(TYPES.COMMENT, count);
				}else if(typeOther.contains(item)){
					Integer pre = notifyCount.get(TYPES.OTHER);
					if(pre != null){
						count += pre;
					}
					notifyCount.put(TYPES.OTHER, count);
				}else if(typeMoney.contains(item)){
					Integer pre = notifyCount.get(TYPES.MONEY);
					if(pre != null){
						count += pre;
					}
					notifyCount.put(TYPES.MONEY, count);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notifyCount;
	}
	
	/**
	 * Returns null for a null argument, a null object, or an object that is neither a TimelineRB
	 * nor a Chat. A TimelineRB is classified by its combined name, and a Chat is always MESSAGE.
	 */
	public static TYPES getNotificationType(NotificationRB notificationRB){
		TYPES types = null;
		if(null != notificationRB){
			Object object = notificationRB.notifiable.getObject();
			if(null != object){
				if (object instanceof TimelineRB) {
					types = getNotificationType((TimelineRB)object);
				}
				else if (object instanceof Chat) {
					types = TYPES.MESSAGE;
				}
			}
		}
		return types;
	}
	
	/**
	 * Checks the lists in a fixed order and returns null for an unknown or null string. No string
	 * is in two lists, so the order does not change the result.
	 */
	public static TYPES getType(String type) {
		return typeLike.contains(type) ? TYPES.LIKE
				: typeFollow.contains(type) ? TYPES.FOLLOW
						: typeRequest.contains(type) ? TYPES.REQUEST
								: typeComment.contains(type) ? TYPES.COMMENT
										: typeOther.contains(type) ? TYPES.OTHER
												: typeMessage.contains(type) ? TYPES.MESSAGE
														: typeMoney.contains(type) ? TYPES.MONEY : null;
	}
	
	/**
	 * The argument must be non-null. A User source, a like_something event and a Note target give
	 * "user-like_something-note", which maps to LIKE.
	 */
	public static TYPES getNotificationType(TimelineRB timelineRB){
		String typeStr = timelineRB.getNotifyCombineName();
		return getType(typeStr);
	}

}
