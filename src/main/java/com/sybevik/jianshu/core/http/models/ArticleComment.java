/*
 * Model for one row of a comment list: a real parent or child comment from the server, or a
 * synthetic row such as a header, divider, empty state or ad. Real comments are recognised by
 * their ids: getType and the helpers built on it treat id > 0 with parent_id 0 as a parent and id
 * > 0 with parent_id > 0 as a reply, and fall back to the stored mCommentType otherwise. The
 * ownership checks compare user ids with the id passed in or with the session's user id.
 */
package com.sybevik.jianshu.core.http.models;

import com.sybevik.jianshu.core.http.models.ad.IADEntity;
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel;
import com.sybevik.jianshu.core.user.UserSessionManager;

import java.io.Serializable;
import java.util.List;

public class ArticleComment extends ResponseBean implements Cloneable {


    /**
     * Row-kind values; modelType, itemType and adapterItemType start as COMMENT_TYPE_COMMENT, and
     * isAD tests modelType against COMMENT_TYPE_AD_HEADER.
     */
    public static final int COMMENT_TYPE_COMMENT = 1001;
    public static final int COMMENT_TYPE_NOVEL_DEVIDER = 1002;
    public static final int COMMENT_COMMNET_HEADER = 1005;
    public static final int COMMENT_TYPE_WONDERFUL_HEADER = 1003;
    public static final int COMMENT_TYPE_WONDERFUL_FOOTER = 1004;

    public static final int COMMENT_TYPE_CLOSE_OR_OPEN_COMMNET = 1007;
    public static final int COMMENT_TYPE_EMPTY_COMMNET = 1006;
    public static final int COMMENT_TYPE_AD_HEADER = 1008;
    public static final int COMMENT_TYPE_AD_LAN_REN_HEADER = 1009;
    public static final int COMMENT_TYPE_AD_LAN_REN_NATIVE = 1010;


    /**
     * Values returned by getType; TYPE_OF_UNKNOWN is also mCommentType's default, so a row without
     * a positive id and without setType reports 4.
     */
    public static final int TYPE_OF_PARENT_COMMENT = 0;
    public static final int TYPE_OF_CHILD_COMMENT = 1;
    public static final int TYPE_OF_UNKNOWN = 4;

    public UserRB user;
    public Note note;
    public long book_id;
    public Notebook notebook;

    public long note_id;
    public long note_author_id;
    public int likes_count;
    public boolean is_liked;
    public String compiled_content;
    /**
     * 0 marks a top-level comment; a positive value is the id of the comment this one replies
     * under.
     */
    public long parent_id = 0;
    public List<ArticleComment> child_comments;
    public int child_comments_count;
    public int floor;

    private boolean liked_by_note_user;
    public int modelType = COMMENT_TYPE_COMMENT;
    public boolean isExpanded = false;
    public int itemType = COMMENT_TYPE_COMMENT;
    public int adapterItemType = COMMENT_TYPE_COMMENT;

    public long created_at;
    public long created_time_id;
    public String commentPrefix;
    private boolean isCommentable;

    private int mCommentType = TYPE_OF_UNKNOWN;
    private boolean isWonderfulComment;
    private VendorAdModel vendorData;
    public IADEntity iadEntity;


    private int score;
    private boolean isAuthor;

    private boolean needFocusSign;


    public PostDetailResp post;

    /**
     * Public so other classes can copy a comment; the result is whatever super.clone() returns.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public ArticleComment() {
    }

    /**
     * Overload choice follows the argument type: new ArticleComment(5L) sets id, while an int such
     * as COMMENT_TYPE_AD_HEADER selects the constructor that sets mCommentType.
     */
    public ArticleComment(long id) {
        this.id = id;
    }

    public ArticleComment(int mCommentType) {
        this.mCommentType = mCommentType;
    }

    @Override
    public String toString() {

        // child_comments is appended through the list's own toString, so replies print
        // recursively.
        return "id:" + id +
                ",compiled_content:" + compiled_content +
                ",parent_id:" + parent_id +
                ",child_comments_count:" + child_comments_count +
                ",floor:" + floor +
                ",child_comments:" + child_comments;


    }

    // True when the notebook, the note or the post belongs to the logged-in user
    public boolean belongToOwn() {
        // Checked in this order and the first match returns true; a row with none of the three set
        // returns false.
        if (notebook != null && notebook.getUserId() == UserSessionManager.getInstance().getUserId()) {
            return true;
        }
        if (note != null && note.user != null && note.user.id == UserSessionManager.getInstance().getUserId()) {
            return true;
        }
        return post != null && post.getUser() != null && post.getUser().id == UserSessionManager.getInstance().getUserId();
    }

    public boolean isMyNote(long currentUserId) {
        // Rows whose getType is neither parent nor child return false, and so does an unset or
        // non-positive note_author_id.
        if (getType() != TYPE_OF_PARENT_COMMENT && getType() != TYPE_OF_CHILD_COMMENT) {
            return false;
        }
        if (this.note_author_id > 0L) {
            return this.note_author_id == currentUserId;
        }
        return false;
    }




    public boolean isOwnComment(long currentId) {
        if (getType() != TYPE_OF_PARENT_COMMENT && getType() != TYPE_OF_CHILD_COMMENT) {
            return false;
        }
        // A missing user or a non-positive user id returns false, so a currentId of 0 cannot match
        // an unset author.
        if (user != null && user.id > 0L) {
            return user.id == currentId;
        }
        return false;
    }

    public int getType() {
        // Real comment ids override the stored type, so setType only affects rows without a
        // positive id: id 0 after setType(1008) returns 1008, while id 7 with parent_id 3 returns
        // TYPE_OF_CHILD_COMMENT whatever was set.
        if (isParentComment()) {
            return TYPE_OF_PARENT_COMMENT;
        }
        if (isChildComment()) {
            return TYPE_OF_CHILD_COMMENT;
        }
        return mCommentType;
    }


    public boolean isChildComment() {
        return parent_id > 0 && id > 0;
    }


    public boolean isParentComment() {
        return parent_id == 0 && id > 0;
    }

    /**
     * Only a parent row with a positive reply count qualifies; a reply does not report children
     * even if child_comments_count is set.
     */
    public boolean hasChildComments() {
        return isParentComment() && child_comments_count > 0;
    }

    public void setType(int type) {
        mCommentType = type;
    }

    /**
     * Gives the thread id for either kind: a parent with id 42 returns 42, and a reply with
     * parent_id 42 also returns 42. Any row that is not a parent returns parent_id, which is 0 for
     * a synthetic row left at the defaults.
     */
    public long getParentId() {
        if (isParentComment()) {
            return id;
        } else {
            return parent_id;
        }
    }

    public String getCommentPrefix() {
        // Never returns null, so callers can concatenate the prefix directly.
        if (commentPrefix == null) {
            return "";
        } else {
            return commentPrefix;
        }
    }

    public boolean isAuthor() {
        return isAuthor;
    }

    public void setAuthor(boolean author) {
        isAuthor = author;
    }

    public boolean isWonderfulComment() {
        return isWonderfulComment;
    }

    public void setWonderfulComment(boolean wonderfulComment) {
        isWonderfulComment = wonderfulComment;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isNeedFocusSign() {
        return needFocusSign;
    }

    public void setNeedFocusSign(boolean needFocusSign) {
        this.needFocusSign = needFocusSign;
    }

    public VendorAdModel getVendorData() {
        return vendorData;
    }

    public void setVendorData(VendorAdModel vendorData) {
        this.vendorData = vendorData;
    }

    public boolean isCommentable() {
        return isCommentable;
    }

    public void setCommentable(boolean commentable) {
        isCommentable = commentable;
    }

    public boolean isAD() {
        return modelType == COMMENT_TYPE_AD_HEADER;
    }

    /**
     * Returns -1 when there is no user object, so an absent author is not confused with a real id.
     */
    public long getAuthorId() {
        if (user == null) {
            return -1;
        } else {
            return user.id;
        }
    }


    public boolean isLiked_by_note_user() {
        return liked_by_note_user;
    }

    public void setLiked_by_note_user(boolean liked_by_note_user) {
        this.liked_by_note_user = liked_by_note_user;
    }

    public PostDetailResp getPost() {
        return post;
    }


    public void setPost(PostDetailResp post) {
        this.post = post;
    }


    /**
     * Image entry with its URL, format, dimensions and display flags; imgSize and img_size are
     * separate fields that both start at 0.
     */
    public static class MutiStatusImageModel implements Serializable {

        public String url;
        public String fmt;
        public int width;
        public int height;

        public boolean needBlurText;
        public boolean isLargeImg = false;
        public int blurImgCount;

        public int imgSize = 0;
        public int img_size = 0;
    }

    public List<MutiStatusImageModel> images;
}
