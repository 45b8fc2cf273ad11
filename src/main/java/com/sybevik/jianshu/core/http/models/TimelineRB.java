/*
 * Timeline event model: a source and a target entity, the event between them, and a creation time.
 * Each Entity holds a raw object plus a TYPE. getObject turns that raw object into a typed model
 * by writing it to JSON and reading it back as the class chosen by the type, then keeps the
 * result. getNotifyCombineName and the is* predicates classify the event by its source type, event
 * and target type, and the nested classes are the typed shapes getObject produces.
 */
package com.sybevik.jianshu.core.http.models;

import com.sybevik.jianshu.core.http.models.group.report.GroupReportModel;
import com.sybevik.jianshu.core.http.models.pay.MemberTimelIneBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.List;

import jianshu.foundation.util.LogUtil;

public class TimelineRB extends ResponseBean {
	
	private static final long serialVersionUID = 1L;
	
	public Source source;
	public Target target;
	public EVENT event;
	
	public long created_at;
	
	/**
	 * Constant names are already lower case, so name() yields the text that getNotifyCombineName
	 * puts between source and target.
	 */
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
		
		got_reward,
		reward_user,
		sell_paid_note,
		sell_paid_book,
		
		buy_note_gift,
		sell_note_gift,
		received_by_user,
		got_prom_invitation_bonus,
		comment_on_book,
		comment_on_post,
		user_created,
		create;
	}
	
	/**
	 * Each constant selects the class Entity.getObject converts to; getTypeName lower-cases the
	 * name, so CollectionNote becomes "collectionnote".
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
		PromInvitationReg,
		Book,
		BookComment,
		PostComment,
		Post,
		Gift,
		Promotion,
		MemberHistory,
	}
	
	/**
	 * UserObj, NoteObj, NotebookObj, MemberBeankObj and CollectionObj add nothing but a toString
	 * that returns one display field of their base model.
	 */
	public class UserObj extends CommonUser {
		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			return nickname;
		}
	}

	public class NoteObj extends Note {
		private static final long serialVersionUID = 1L;
		
		@Override
		public String toString() {
			return title;
		}
		
	}
	
	public class NotebookObj extends Notebook {
		private static final long serialVersionUID = 1L;
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	public class MemberBeankObj extends MemberTimelIneBean{

		private static final long serialVersionUID = 1L;
		
		@Override
		public String toString() {
			return name;
		}
	}
		
	
	public class CollectionObj extends Collection {
		private static final long serialVersionUID = 1L;
		
		@Override
		public String toString() {
			return title;
		}
	}
	
	/**
	 * toString joins the collection and note titles with '#', e.g. "Daily#My note"; it reads both
	 * nested objects, so they must be set.
	 */
	public class CollectionNoteObj extends ResponseBean {
		private static final long serialVersionUID = 1L;
		
		public Collection collection;
		public Note note;
		public long approved_at;
		
		@Override
		public String toString() {
			return collection.title + "#" + note.title;
		}
	}
	
	public class CollectionSubmissionObj extends ResponseBean {
		private static final long serialVersionUID = 1L;
		
		public Collection collection;
		public Note note;
		public CollectionSubmissionState.SUBMISSION_STATE state;
		
		@Override
		public String toString() {
			return collection.title + "#" + note.title;
		}
	}
	
	public class CommentObj extends CommentRB {
		
		private static final long serialVersionUID = 1L;
		
		public Note note;
		public long parent_id;
		
		/**
		 * A top-level comment has parent_id 0 and reports its own inherited id instead. So a
		 * comment with id 42 and parent_id 0 returns 42, while a reply with parent_id 7 returns 7.
		 */
		public long getParent_id() {
			return parent_id == 0 ? id : parent_id;
		}

		@Override
		public String toString() {
			return note.title;
		}
	}
	
	public class FurtherReadingObj extends ResponseBean {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Typed shape for a BookComment entity; getContent exposes compiled_content.
	 */
	public static class BookCommentModel {
		private long id;
		private long parent_id;
		private String compiled_content;
		private CommonUser user;
		private Book book;
		public List<ArticleComment.MutiStatusImageModel> images;

		public long getId() {
			return id;
		}

		public long getParent_id() {
			return parent_id;
		}

		public String getContent() {
			return compiled_content;
		}

		public CommonUser getUser() {
			return user;
		}

		public Book getBook() {
			return book;
		}
	}

	public static class Book {
		private long id;
		private long notebook_id;
		private String name;

		public long getId() {
			return id;
		}


		public String getTitle() {
			return name;
		}

		public long getNotebook_id() {
			return notebook_id;
		}

	}

	public class PromInvitationReg extends ResponseBean {


		private static final long serialVersionUID = 1L;
		public CommonUser user;
		public long created_at;
	}

	/**
	 * Typed shape for a LineItem entity; merchandisable points at what was bought and is typed
	 * through its own getObject.
	 */
	public class LineItem extends ResponseBean {
		public int amount;
		public long created_at;
		public String reward_message;
		public Merchandisable merchandisable;
		public CommonUser buyer;

		public class Merchandisable extends ResponseBean {
			private Object object;
			public TYPE type;

			/**
			 * Same conversion as Entity.getObject but over fewer types: Note becomes NoteObj, Book
			 * becomes NotebookObj and User becomes UserObj. A Notebook type, or any other type,
			 * leaves the object unchanged.
			 */
			public Object getObject() {

				if (object == null) {
					object = new Object();
					return object;
				} else if (object instanceof ResponseBean) {
					return object;
				}

				Gson gson = new Gson();
				String json = gson.toJson(object);

				if (type == null) {
					return object;
				}
				try {
					switch (type) {
						case Note:
							object = gson.fromJson(json, NoteObj.class);
							break;
						case Notebook:
							break;
						case Book:
							object = gson.fromJson(json, NotebookObj.class);
							break;
						case User:
							object = gson.fromJson(json, UserObj.class);
							break;
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return object;
			}
		}
	}

	public static class PostModel {
		private String slug;
		private String content;
		private long id;
		private String title;
		public List<ArticleComment.MutiStatusImageModel> images;
		public GroupReportModel.GroupModel group;

		public String getSlug() {
			return slug;
		}

		public String getContent() {
			return content;
		}

		public long getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

	}

	public static class PostCommentModel {
		private long id;
		private long parent_id;
		public List<ArticleComment.MutiStatusImageModel> images;
		private String compiled_content;
		private CommonUser user;
		private PostModel post;

		public long getId() {
			return id;
		}

		public long getParent_id() {
			return parent_id;
		}


		public String getContent() {
			return compiled_content;
		}
		public CommonUser getUser() {
			return user;
		}

		public PostModel getPost() {
			return post;
		}

	}
	
	/**
	 * Builds a key of the form source-event-target from the lower-case type names. For example,
	 * source Comment, event mention_somebody and target User give "comment-mention_somebody-user".
	 * A missing part is dropped along with its dash, so with no source the result is
	 * "mention_somebody-user".
	 */
	public String getNotifyCombineName() {
		StringBuilder combineName = new StringBuilder();
		if (source != null) {
			combineName.append(source.getTypeName() + "-");
		}
		if (event != null) {
			combineName.append(event.name());
		}
		if (target != null) {
			combineName.append("-" + target.getTypeName());
		}
		LogUtil.logDebugFor(this, "getNotifyCombineName = " + combineName.toString());
		
		return combineName.toString();
	}

	/**
	 * Each predicate checks one event together with a fixed source type and target type. They read
	 * source.type and target.type directly, so source and target must be non-null when called.
	 */
	public boolean isComment_mention_somebody() {
		return event == EVENT.mention_somebody && source.type == TYPE.Comment && target.type == TYPE.User;
	}
	
	public boolean isComment_comment_on_note() {
		return event == EVENT.comment_on_note&& source.type == TYPE.User && target.type == TYPE.Comment;
	}

	public boolean isPostComment_comment_on_post() {
		return event == EVENT.comment_on_post && source.type == TYPE.User && target.type == TYPE.PostComment;
	}

	public boolean isPostComment_mention_somebody() {
		return event == EVENT.mention_somebody && source.type == TYPE.PostComment && target.type == TYPE.User;
	}

	public boolean isBookComment_mention_somebody() {
		return event == EVENT.mention_somebody && source.type == TYPE.BookComment && target.type == TYPE.User;
	}

	public boolean isBookComment_comment_on_book() {
		return event == EVENT.comment_on_book && source.type == TYPE.User && target.type == TYPE.BookComment;
	}
	
	/**
	 * Base for Source and Target; object holds whatever deserializing left there until getObject
	 * replaces it with a typed model.
	 */
	public class Entity implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public TYPE type;
		
		private Object object;
		
		/**
		 * Once object is a ResponseBean it is returned as is. The JSON round trip therefore only
		 * reruns for results that do not extend ResponseBean, such as BookCommentModel, Gift,
		 * PostModel and PostCommentModel.
		 */
		public Object getObject() {
			// A missing object becomes a bare Object so the caller gets a non-null value. A later
			// call then writes it as {} and, if type is set, reads back an empty typed instance.
			if (object == null) {
				object = new Object();
				return object;
			} else if (object instanceof ResponseBean) {
				return object;
			}

			Gson gson = new Gson();
			String json = gson.toJson(object);

			// Without a type there is no target class, so the object is returned unconverted.
			if (type == null) {
				return object;
			}
			try {
				// Book is read as NotebookObj; types with no case here, such as Promotion, leave
				// the object unchanged.
				switch (type) {
				case Note:
					object = gson.fromJson(json, NoteObj.class);
					break;
				case Notebook:
					object = gson.fromJson(json, NotebookObj.class);
					break;
				case User:
					object = gson.fromJson(json, UserObj.class);
					break;
				case Collection:
					object = gson.fromJson(json, CollectionObj.class);
					break;
				case CollectionNote:
					object = gson.fromJson(json, CollectionNoteObj.class);
					break;
				case CollectionSubmission:
					object = gson.fromJson(json, CollectionSubmissionObj.class);
					break;
				case Comment:
					object = gson.fromJson(json, CommentObj.class);
					break;
				case FurtherReading:
					object = gson.fromJson(json, FurtherReadingObj.class);
					break;
					case LineItem:
						object = gson.fromJson(json, LineItem.class);
						break;
					case PromInvitationReg:
						object = gson.fromJson(json, PromInvitationReg.class);
						break;
					case Book:
						object = gson.fromJson(json, NotebookObj.class);
						break;
					case BookComment:
						object = gson.fromJson(json, BookCommentModel.class);
						break;
					case Gift:
						object = gson.fromJson(json, Gift.class);
						break;
					case MemberHistory:
						object = gson.fromJson(json, MemberBeankObj.class);
						break;
					case PostComment:
						object = gson.fromJson(json, PostCommentModel.class);
						break;
					case Post:
						object= gson.fromJson(json, PostModel.class);
						break;
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return object;
		}
	}
	
	public class Source extends Entity {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Returns an empty string when the type is unknown, otherwise the type name in lower case,
		 * e.g. PostComment gives "postcomment".
		 */
		public String getTypeName() {
			return type == null ? "" : type.name().toLowerCase();
		}
	}
	
	public class Target extends Entity {
		
		private static final long serialVersionUID = 1L;
		
		public String getTypeName() {
			return type == null ? "" : type.name().toLowerCase();
		}
	}

	public static class Gift implements Serializable{

		private String uuid;
		private GiftableBean giftable;
		private int quantity;

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public GiftableBean getGiftable() {
			return giftable;
		}

		public int getQuantity() {
			return quantity;
		}

		/**
		 * The giftable part of a Gift; getNote returns the nested object typed as NoteObj.
		 */
		public static class GiftableBean {
			public TYPE type;
			private NoteObj object;

			public NoteObj getNote() {
				return object;
			}

		}
	}

	/**
	 * Debug text such as "mention_somebody :: Comment <---> User"; a null event prints as "null".
	 */
	@Override
	public String toString() {
		StringBuilder des = new StringBuilder();
		des.append(event + " :: ");
		if (source != null) {
			des.append(source.type + " <---> ");
		}
		if (target != null) {
			des.append(target.type);
		}
		return des.toString();
	}
}
