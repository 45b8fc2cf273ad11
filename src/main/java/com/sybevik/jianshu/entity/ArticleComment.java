package com.sybevik.jianshu.entity;

import java.util.ArrayList;

public class ArticleComment extends BaseResponData {

	/**
	 * Only parent_id gets an explicit 0, which getType reads as a top-level comment.
	 */
	public long note_id, parent_id = 0;

	public static final int DEFAULT_SHOW_CHILD_COMMNET_AMOUNT = 3;

	/**
	 * Displayed comment type identifier for Parent comment ?.You should using getType() instead of instance filed "mCommentType" to get the exact type
	 */
	public static final int TYPE_OF_PARENT_COMMENT = 0;

	/**
	 * Displayed comment type identifier for Child comment ?.You should using getType() instead of instance filed "mCommentType" to get the exact type
	 */
	public static final int TYPE_OF_CHILD_COMMENT = 1;

	public static final int TYPE_OF_LOAD_MORE_ACTION = 2;
	public static final int TYPE_OF_TOP_TITLE = 3;
	public static final int TYPE_OF_UNKNOWN = 4;
	public static final int TYPE_EMPTY_COMMENT = 5;
	public static final int TYPE_AUTHOR_NOT_COMMENT = 6;
	public static final int TYPE_OF_NOT_COMMENTABLE = 7;


	/** 用来形容，但不作为评论显示时的类型 */
	private int mCommentType = TYPE_OF_UNKNOWN;

	public int floor;

	/** 用来形容是否是作者的标识符号（for 作者） */
	public boolean mIsAuthor;

	public int likes_count, child_comments_count, mRemainCommentCount = 0;

	public long created_at, created_time_id;

	public long note_author_id;

	public String compiled_content, commentPrefix;

	public ArrayList<ArticleComment> child_comments;

	public UserRB user;

	public boolean is_liked;

	public ArticleComment() {
	}

	/**
	 * For placeholder rows; a positive id later overrides this type in getType.
	 */
	public ArticleComment(int type) {
		mCommentType = type;
	}

	public void setType(int type) {
		mCommentType = type;
	}

	/**
	 * Whether is a parent or a single comment. There is NO child comment
	 */
	public boolean isParentComment() {
		return parent_id == 0 && id > 0;
	}

	/**
	 * Whether it is a child comment, a non-parent comment
	 */
	public boolean isChildComment() {
		// A negative parent_id is neither parent nor child, so mCommentType decides.
		return parent_id > 0 && id > 0;
	}

	/**
	 * Whether is a parent comment and has any child structure
	 */
	public boolean hasChildComments() {
		return isParentComment() && child_comments_count > 0;
	}

	/**
	 * Whether is a comment for owner
	 *
	 * @param userId current user id
	 * @return boolean whether this ArticleComment is a comment of current user on note
	 */
	public boolean isOwnComment(long userId) {
		if (getType() == TYPE_OF_PARENT_COMMENT || getType() == TYPE_OF_CHILD_COMMENT) {
			// Requires a positive user id, so a userId of 0 never matches.
			return user != null && user.id > 0 && (user.id == userId);
		}

		return false;
	}

	/**
	 * Whether the comment was written by the author of the note
	 */
	public boolean isMyNote() {
		if (getType() == TYPE_OF_PARENT_COMMENT || getType() == TYPE_OF_CHILD_COMMENT) {
			return user != null && user.id > 0 && (user.id == note_author_id);
		}

		return false;
	}

	/**
	 * Example: parent_id 0 and id 5 give PARENT; parent_id 5 and id 9 give CHILD; id 0 gives
	 * mCommentType.
	 */
	public int getType() {
		// 优先根据parent_id和id确定类型，其次才使用mCommentType
		if (isParentComment()) {
			return TYPE_OF_PARENT_COMMENT;
		} else if (isChildComment()) {
			return TYPE_OF_CHILD_COMMENT;
		} else {
			return mCommentType;
		}
	}

	@Override
	public String toString() {
		return "id:" + id + ",compiled_content:" + compiled_content + ",parent_id:" + parent_id + ",child_comments_count:" + child_comments_count
				+ ",floor:" + floor + ",child_comments:" + child_comments;
	}

	public String getCommentPrefix() {
		// Never returns null, so callers can concatenate it directly.
		return commentPrefix == null ? "" : commentPrefix;
	}

}
