/*
 * Models one entry in an article's comment list, which can be a real parent or child comment or a
 * placeholder row such as load-more, title, empty or not-commentable. getType derives the kind
 * from the ids first and falls back to the type given to the constructor or setType only when the
 * ids mark no real comment. The ownership checks then rely on that derived type.
 */
package com.sybevik.jianshu.api.entity;

import java.util.ArrayList;

public class ArticleComment extends BaseResponData {

    /**
     * 评论的用户
     */
    public UserRB user;
    /**
     * 评论内容
     */
    public String compiled_content;
    public long note_id;
    public int likes_count;
    public boolean is_liked;
    public long created_at;
    public long created_time_id;
    /**
     * 0 means top-level; a positive value is the parent comment's id.
     */
    public long parent_id = 0;
    public int child_comments_count;
    public int floor;
    public long note_author_id;
    public ArrayList<ArticleComment> child_comments;
    public String commentPrefix;
    public static final int DEFAULT_SHOW_CHILD_COMMNET_AMOUNT = 3;
    public static final int TYPE_OF_PARENT_COMMENT = 0;
    public static final int TYPE_OF_CHILD_COMMENT = 1;
    public static final int TYPE_OF_LOAD_MORE_ACTION = 2;
    public static final int TYPE_OF_TOP_TITLE = 3;
    public static final int TYPE_OF_UNKNOWN = 4;
    public static final int TYPE_EMPTY_COMMENT = 5;
    public static final int TYPE_AUTHOR_NOT_COMMENT = 6;
    /**
     * 该文章不可以评论
     */
    public static final int TYPE_OF_NOT_COMMENTABLE = 7;
    //默认为4
    private int mCommentType = TYPE_OF_UNKNOWN;
    /**
     * 判断当前用户是否是文章的作者
     */
    public boolean mIsAuthor;
    public int mRemainCommentCount = 0;



    /**
     * Builds a placeholder row of the given type; getType returns it as long as id stays
     * non-positive.
     */
    public ArticleComment(int type) {
        mCommentType = type;
    }

    public ArticleComment() {
    }

    public void setType(int type) {
        mCommentType = type;
    }

    public boolean isParentComment() {
        return parent_id == 0 && id > 0;
    }

    public boolean isChildComment() {
        return parent_id > 0 && id > 0;
    }

    public boolean hasChildComments() {
        return isParentComment() && child_comments_count > 0;
    }

    public boolean isOwnComment(long userId) {
        // Only real comments can be owned, so placeholder rows return false even when a user is
        // set.
        if (getType() == TYPE_OF_PARENT_COMMENT || getType() == TYPE_OF_CHILD_COMMENT) {
            return user != null && user.id > 0 && user.id == userId;
        }
        return false;
    }

    public boolean isMyNote() {
        if (getType() == TYPE_OF_PARENT_COMMENT || getType() == TYPE_OF_CHILD_COMMENT) {
            return user != null && user.id > 0 && user.id == note_author_id;
        }
        return false;
    }

    public int getType() {
        // Ids take precedence over mCommentType: e.g. id 5 with parent_id 0 is a parent comment
        // even after setType(TYPE_OF_LOAD_MORE_ACTION).
        if (isParentComment()) return TYPE_OF_PARENT_COMMENT;
        if (isChildComment()) return TYPE_OF_CHILD_COMMENT;
        return mCommentType;
    }

    @Override
    public String toString() {
        return "id:" + id + ",compiled_content:" + compiled_content + ",parent_id:" + parent_id
                + ",child_comments_count:" + child_comments_count + ",floor:" + floor
                + ",child_comments:" + child_comments;
    }

    public String getCommentPrefix() {
        // Never returns null, so callers can concatenate the prefix directly.
        return commentPrefix == null ? "" : commentPrefix;
    }
}
