/*
 * Timeline or notification event that links a Source and a Target through an EVENT. Gson fills
 * each end with a TYPE and the raw map of its object, and getObject later converts that map into
 * the nested class for the type, such as NoteObj or CommentObj. getNotifyCombineName joins the
 * lowercased source type, the event name and the lowercased target type into the dashed kind
 * strings that NotificationTypes uses to classify the entry.
 */
package com.sybevik.jianshu.entity;

import com.sybevik.jianshu.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

/**
 * 
 * {"created_at":1411127193,"first_shared_at":"","source"{}
 * "event":"user_created_followee","target":{.object={}}}
 * 
 *
 */
public class TimelineRB extends BaseResponData {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Enum constant names match the JSON event strings, and name() is what getNotifyCombineName
	 * emits.
	 */
	public EVENT event;//事件类型
	
	public Source source;
	public Target target;
	
	public long created_at;
	
	/**
	 * Kind of object behind a Source or Target; its lowercased name forms the outer parts of the
	 * combined kind, for example CollectionSubmission gives collectionsubmission.
	 */
	public static enum TYPE {
		Collection,
		CollectionNote,
		CollectionSubmission,
		Comment,
		FurtherReading,
		Note,
		Notebook,
		User,
		LineItem,
		PromInvitationReg
	}
	
	public static enum EVENT {
		add_editor,
		
		add_note,
		approve_note,
		comment_on_note,
		contribute_note,
		decline_note,
		dismiss_further_reading,
		
		like_something,
		locked_by_editor,
		mention_somebody,
		private_further_reading,
		public_further_reading,
		recommend_by_editor,
		remove_editor,
		share_note,
		
		suggest_further_reading,
		
		got_reward,//赞赏了
		got_prom_invitation_bonus,//邀请了人
		user_created,
	}
	
	/**
	 * Shared base of Source and Target: a type plus an object that is converted lazily.
	 */
	public class Entity implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public TYPE type;
		private Object object;
		/**
		 * Never returns null. Gson leaves an Object field as raw maps, so the data is written back
		 * to JSON and read as the class chosen by type. A null type keeps the raw data. Data that
		 * is already a BaseResponData is returned as is, and a syntax error keeps the raw data.
		 */
		public Object getObject() {
			if (object == null) {
				// A plain Object, not any model class, so instanceof checks on the result fail for
				// every model type.
				object = new Object();
			} else if (object instanceof BaseResponData) {
			} else {
				// Results that are BaseResponData subclasses declared here, such as LineItem or
				// PromInvitationReg, hit the branch above on later calls and are not converted
				// again.
				Gson gson = new Gson();
				String jsonItem = gson.toJson(object);
				try {
					if (type != null) switch (type) {
					// Example: type User turns the map into a UserObj, whose toString is its
					// nickname.
					case Collection:
						object = gson.fromJson(jsonItem, CollectionObj.class);
						break;
					case CollectionNote:
						object = gson.fromJson(jsonItem, CollectionNoteObj.class);
						break;
					case CollectionSubmission:
						object = gson.fromJson(jsonItem, CollectionSubmissionObj.class);
						break;
					case Note:
						object = gson.fromJson(jsonItem, NoteObj.class);
						break;
					case Notebook:
						object = gson.fromJson(jsonItem, NotebookObj.class);
						break;
					case User:
						object = gson.fromJson(jsonItem, UserObj.class);
						break;
					case Comment:
						object = gson.fromJson(jsonItem, CommentObj.class);
						break;
					case FurtherReading:
						object = gson.fromJson(jsonItem, FurtherReadingObj.class);
						break;
					case LineItem:
						object = gson.fromJson(jsonItem, LineItem.class);
						break;
					case PromInvitationReg:
						object = gson.fromJson(jsonItem, PromInvitationReg.class);
						break;
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			return object;
		}
	}
	/**source和target的具体type字段，
	 * 就是用于区分各个type的不同类，比如Note就是文章，User就是用户，评论的时候直接用Comment就好了，也有Comment自带的type字段。
	 */
	public class Source extends Entity {
		private static final long serialVersionUID = 1L;

		/**
		 * Lowercased TYPE name, or empty when type is null; getNotifyCombineName then drops that
		 * part but keeps its dash, giving for example -like_something.
		 */
		public String getTypeName() {
			return type == null ? "" : type.name().toLowerCase();
		}
	}
	public class Target extends Entity {
		private static final long serialVersionUID = 1L;

		/**
		 * Gives the last part of the combined kind; for example, LineItem becomes lineitem.
		 */
		public String getTypeName() {
			return type == null ? "" : type.name().toLowerCase();
		}
	}
	
	public class CollectionObj extends Collection {//专题
		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			return title;
		};
	}
	
	/**
	 * 推荐栏目推送
	 */
	public class CollectionNoteObj extends BaseResponData {
		private static final long serialVersionUID = 1L;
		public long approved_at;
		public Collection collection;
		public Note note;
		
		/**
		 * Renders as the collection title, #, then the note title, for example Daily#My note.
		 */
		@Override
		public String toString() {
			return collection.title + "#" + note.title;
		}
	}
	
	/**
	 * 投稿请求和处理 
	 */
	public class CollectionSubmissionObj extends BaseResponData {
		private static final long serialVersionUID = 1L;
		
		public Collection collection;
		public Note note;
		public CollectionSubmissionState.SUBMISSION_STATE state;
		
		@Override
		public String toString() {
			return collection.title + "#" + note.title;
		};
	}
	
	/**
	 * 评论相关 
	 */
	public class CommentObj extends CommentRB {//文章的评论
		private static final long serialVersionUID = 1L;
		public long parent_id;
		public Note note;
		
		@Override
		public String toString() {
			return note.title;
		};
		
		/**
		 * A parent_id of 0 falls back to this comment's own id: parent 0 with id 7 gives 7, and
		 * parent 5 gives 5.
		 */
		public long getParent_id() {
			return parent_id == 0 ? id : parent_id;
		}

	}
	
	public class FurtherReadingObj extends BaseResponData {//在这篇文章下方显示相关文章
		private static final long serialVersionUID = 1L;
	}
	
	

	public class NoteObj extends Note {//文章
		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			return title;
		}
		
	}
	
	public class NotebookObj extends Notebook {//用户的文集
		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			return name;
		}
		
	}
	
	public class UserObj extends CommonUser {//用户 关注的用户，用户喜欢的用户
		private static final long serialVersionUID = 1L;
		
		@Override
		public String toString() {
			return nickname;
		};
	}
	
	/**
	 * 打赏 
	 */
	public class LineItem extends BaseResponData {//打赏的文章
		public long created_at;
		public String reward_message;
		public int amount;
		public CommonUser buyer;
		public LineItem.Merchandisable merchandisable;
		
		public class Merchandisable extends BaseResponData {
			public TYPE type;
			private Object object;
			
			/**
			 * Only a Note type is converted, to NoteObj; other types keep the raw data, and null
			 * becomes a plain Object as in Entity.
			 */
			public Object getObject() {
				if (object == null) {
					object = new Object();
				} else if (object instanceof BaseResponData) {
				} else {
					Gson gson = new Gson();
					String jsonItem = gson.toJson(object);
					try {
						if (type != null) switch (type) {
						
						case Note:
							object = gson.fromJson(jsonItem, NoteObj.class);
							break;
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
				return object;
			}
		}
	}
	
	/**
	 * 邀请被注册推送 
	 */
	public class PromInvitationReg extends BaseResponData {
		private static final long serialVersionUID = 1L;
		public long created_at;
		public CommonUser user;
	}
	
	@Override
	public String toString() {
		// Debug form event :: sourceType <---> targetType, for example like_something :: User
		// <---> Note; a missing end is left out.
		StringBuilder sb = new StringBuilder();
		sb.append(event + " :: ");
		if (source != null) {
			sb.append(source.type + " <---> ");
		}
		if(target != null) {
			sb.append(target.type);
		}
		
		return sb.toString();
	}
	
	/**
	 * Example: a User source, a like_something event and a Note target give
	 * user-like_something-note, which NotificationTypes sorts as LIKE. With no target the name
	 * ends at the event, as in note-recommend_by_editor.
	 */
	public String getNotifyCombineName() {
		StringBuilder sb = new StringBuilder();
		if(source != null) {
			sb.append(source.getTypeName() + "-");
		}
		if(event != null) {
			sb.append(event.name());
		}
		if(target!= null) {
			sb.append("-" + target.getTypeName());
		}
		LogUtil.trace(this, "getNotifyCombineName = " + sb.toString());
		
		return sb.toString();
	}
}
