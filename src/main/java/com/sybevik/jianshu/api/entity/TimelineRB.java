/*
 * Timeline event made of an EVENT, a Source and a Target. The payloads of the Source and Target
 * are converted lazily into the inner class that matches their TYPE. getNotifyCombineName joins
 * the lowercased source type, the event name and the lowercased target type with hyphens, and
 * NotificationTypes uses that string to classify the event. The inner classes are not static, so
 * each instance belongs to an enclosing TimelineRB.
 */
package com.sybevik.jianshu.api.entity;

import com.sybevik.jianshu.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

public class TimelineRB extends BaseResponData {

	private static final long serialVersionUID = 1L;

	/**
	 * getTypeName lowercases these names with no separators, so CollectionSubmission becomes
	 * "collectionsubmission" and LineItem becomes "lineitem", matching the strings in
	 * NotificationTypes.
	 */
	public static enum TYPE {Collection, CollectionNote, CollectionSubmission, Comment, FurtherReading, Note, Notebook, User, LineItem, PromInvitationReg}
	/**
	 * Names are used unchanged, underscores included, as the middle part of the combined name.
	 */
	public static enum EVENT{add_editor, add_note, approve_note, comment_on_note, contribute_note, decline_note, dismiss_further_reading, like_something, locked_by_editor, mention_somebody, private_further_reading, public_further_reading, recommend_by_editor, remove_editor, share_note, suggest_further_reading, got_reward, got_prom_invitation_bonus, user_created}
	public long created_at;
	public EVENT event;
	public Source source;
	public Target target;


	public class Entity implements Serializable{

		private static final long serialVersionUID = 1L;

		private Object object;
	
		public TYPE type;
		
		/**
		 * A null value becomes a bare Object and is cached, and a BaseResponData is returned
		 * untouched. Any other value is parsed into the class for type and replaces the raw value.
		 * The switch covers all ten TYPE constants, so the raw value stays only when type is null
		 * or parsing throws.
		 */
		public Object getObject() {
	
			
			if(object == null){
				object = new Object();
			}else if(object instanceof BaseResponData){
				return object;
			}else{
				Gson gson = new Gson();
				// The raw value is written back to JSON text so that Gson can parse it into the
				// typed class.
				String jsonItem = gson.toJson(object);
				try {
					if (type != null) switch (type) {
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
							object  = gson.fromJson(jsonItem, CommentObj.class);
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
	
	public class Source extends Entity{

		private static final long serialVersionUID = 1L;
		
		public String getTypeName(){
			// A null type gives an empty name, so a source without a type still adds a lone
			// hyphen, for example "-like_something-note".
			return type == null ? "" : type.name().toLowerCase();
		}
	}
	
	public class Target extends Entity {

		private static final long serialVersionUID = 1L;
		public String getTypeName(){
			return type == null ? "" : type.name().toLowerCase();
		}
		
	}
	
	/**
	 * Appends only the parts that are present: "user" plus comment_on_note plus "comment" gives
	 * "user-comment_on_note-comment", and a null target leaves "note-recommend_by_editor". Every
	 * call also logs the result.
	 */
	public String getNotifyCombineName(){
		StringBuilder sb = new StringBuilder();
		if(source != null){
			sb.append(source.getTypeName()+"-");
		}
		if(event != null){
			sb.append(event.name());
		}
		if(target != null){
			sb.append("-"+target.getTypeName());
		}
		Logger.log(this, "getNotifyCombineName = " + sb.toString());
		return sb.toString();
	}
	
	/**
	 * Produces text such as "like_something :: User <---> Note"; a null event prints as "null".
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(event+" :: ");
		if(source != null){
			sb.append(source.type+" <---> ");
		}
		if(target != null){
			sb.append(target.type);
		}
		return sb.toString();
	}

	public class CollectionSubmissionObj extends BaseResponData{
		public Collection collection;
		public Note note;
		public CollectionSubmissionState.SUBMISSION_STATE state;
		@Override
		public String toString() {
			// Dereferences collection and note, so both must be non-null.
			return collection.title + "#" + note.title;
		}
		private static final long serialVersionUID = 1L;
	}

	public class CollectionNoteObj extends BaseResponData{
		private static final long serialVersionUID = 1L;
		public Collection collection;
		public Note note;
		public long approved_at;
		@Override
		public String toString() {
			return collection.title + "#" + note.title;
		}
	}

	public class UserObj extends CommonUser{
		private static final long serialVersionUID = 1L;
		
		public String toString(){
			return nickname;
		}
	}

	public class NoteObj extends Note{
		private static final long serialVersionUID = 1L;
		
		public String toString(){
			return title;
		}
	}

	public class NotebookObj extends Notebook{
		private static final long serialVersionUID = 1L;
		
		@Override
		public String toString(){
			return name;
		}
	}

	public class CollectionObj extends Collection{
		private static final long serialVersionUID = 1L;
		public String toString(){
			return title;
		}
	}

	public class CommentObj extends CommentRB{
		private static final long serialVersionUID = 1L;
		public Note note;
		public long parent_id;
		@Override
		public String toString(){
			return note.title;
		}
		/**
		 * Treats a parent_id of 0 as having no parent: parent_id 0 with id 42 gives 42, and
		 * parent_id 7 gives 7.
		 */
		public long getParent_id() {
			return this.parent_id == 0 ? this.id : this.parent_id;
		}
	}
	
	public class FurtherReadingObj extends BaseResponData{

		private static final long serialVersionUID = 1L;

	}

	public class LineItem extends BaseResponData{
		public class Merchandisable extends BaseResponData{
			private Object object;

			public TYPE type;
			
			/**
			 * Uses the same lazy conversion as Entity.getObject, but converts only the Note type;
			 * any other type keeps the raw value.
			 */
			public Object getObject() {
				if(object == null){
					object = new Object();
				}else if(object instanceof BaseResponData){
					return object;
				}else{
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
		
		public long created_at;
		public int amount;
		public String reward_message;
		
		public CommonUser buyer;
		public Merchandisable merchandisable;
	}

	public class PromInvitationReg extends BaseResponData{
		private static final long serialVersionUID = 1L;

		public CommonUser user;
		
		public long created_at;
	}
}
