/*
 * Models activity-feed entries in which a source object acts on a target object, each tagged with
 * a TYPE. An Item must be prepare()d before source() or target() is read. prepare converts each
 * present object into its concrete class by round-tripping it through Gson, and a reward's nested
 * merchandisable template is converted in turn. getViewType maps the event string plus the source
 * and target types to one VIEW_TYPE constant and caches it.
 */
package com.sybevik.jianshu.core.http.models;

import com.google.gson.Gson;

import java.util.List;

/**
 * 动态
 */
public class FriendCircle {
    /**
     * Event strings compared to Item.event with equals, so matching is exact and case-sensitive.
     */
    private static final String EVENT_SHARE_NOTE = "share_note";
    private static final String EVENT_LIKE_SOMETHING = "like_something";
    private static final String EVENT_COMMENT_ON_NOTE = "comment_on_note";
    private static final String EVENT_GOT_REWARD = "got_reward";
    // 发布1. 用户发表了一篇文章    2. 用户在一篇文章下面发表了新评论
    public static final int VIEW_TYPE_POST_ARTICLE = 0x1;
    /**
     * The view types are distinct single bits (1, 2, 4, 8 up to 128); the two negative sentinels
     * fall outside that set.
     */
    public static final int VIEW_TYPE_POST_COMMENT = 0x2;
    // note
    public static final int VIEW_TYPE_LIKE_ARTICLE = 1 << 3;
    // comment
    public static final int VIEW_TYPE_LIKE_COMMENT = 1 << 2;
    // user
    public static final int VIEW_TYPE_SUBSCRIBE_AUTHOR = 1 << 4;
    // collection
    public static final int VIEW_TYPE_SUBSCRIBE_COLLECTION = 1 << 5;
    // notebook
    public static final int VIEW_TYPE_SUBSCRIBE_NOTEBOOK = 1 << 6;

    public static final int VIEW_TYPE_REWARD = 1 << 7;

    /**
     * Marks a type that has not been derived yet. It differs from VIEW_TYPE_UNKNOWN, so an
     * unmatched item is cached as -1 rather than derived again.
     */
    private static final int VIEW_TYPE_NOT_INIT = -2;
    // 未知/非法类型
    public static final int VIEW_TYPE_UNKNOWN = -1;

    public static class Item {
        /**
         * Set by prepare(); source() and target() throw until then.
         */
        private boolean prepared = false;
        public DataTemplate source;
        public DataTemplate target;
        public String event;
        public long id;
        public long created_at;
        private int mViewType = VIEW_TYPE_NOT_INIT;
        public List<RecommendAuthorResponseModel> recommendAuthorList;

        /**
         * Converts whichever templates hold an object and skips those whose object is null.
         * prepared becomes true either way.
         */
        public void prepare() {
            if (source.object != null) {
                source.prepare();
            }
            if (target.object != null) {
                target.prepare();
            }
            prepared = true;
        }

        /**
         * Because getViewType derives a type only while the field is still -2, any other value set
         * here overrides the event-based result.
         */
        public void setViewType(int type) {
            mViewType = type;
        }

        /**
         * The first call derives and caches the type; checks run in a fixed order and the first
         * match wins. Example: event "like_something" with a User source and a Comment target
         * fails the publish, like-note and post-comment checks and yields VIEW_TYPE_LIKE_COMMENT
         * (4). A combination that no check accepts is cached as VIEW_TYPE_UNKNOWN.
         */
        public int getViewType() {
            if (mViewType == VIEW_TYPE_NOT_INIT) {
                if (typePublishNote()) {
                    mViewType = VIEW_TYPE_POST_ARTICLE;
                } else if (typeLikeNote()) {
                    mViewType = VIEW_TYPE_LIKE_ARTICLE;
                } else if (typePostComment()) {
                    mViewType = VIEW_TYPE_POST_COMMENT;
                } else if (typeLikeComment()) {
                    mViewType = VIEW_TYPE_LIKE_COMMENT;
                } else if (typeSubscribeAuthor()) {
                    mViewType = VIEW_TYPE_SUBSCRIBE_AUTHOR;
                } else if (typeSubscribeCollection()) {
                    mViewType = VIEW_TYPE_SUBSCRIBE_COLLECTION;
                } else if (typeSubscribeNotebook()) {
                    mViewType = VIEW_TYPE_SUBSCRIBE_NOTEBOOK;
                } else if (typeReward()) {
                    mViewType = VIEW_TYPE_REWARD;
                } else {
                    mViewType = VIEW_TYPE_UNKNOWN;
                }
            }
            return mViewType;
        }

        private void checkPrepared() {
            if (!prepared) {
                throw new IllegalStateException("使用对象之前需要先prepare()");
            }
        }

        /**
         * 把对象casting成具体类型后使用
         */
        public <T> T source() {
            checkPrepared();
            // The cast to T is unchecked. A wrong T fails with ClassCastException at the caller's
            // assignment, not here.
            return (T) source.object;
        }

        /**
         * 把对象casting成具体类型后使用
         */
        public <T> T target() {
            // Same prepare guard and unchecked cast as source().
            checkPrepared();
            return (T) target.object;
        }

        public boolean typePublishNote() {
            return EVENT_SHARE_NOTE.equals(event) && source.type == TYPE.User && target.type == TYPE.Note;
        }

        public boolean typeLikeNote() {
            // The five like_something checks differ only in the target type: Note, Comment, User,
            // Collection or Notebook.
            return target.type == TYPE.Note && EVENT_LIKE_SOMETHING.equals(event) && source.type == TYPE.User;
        }

        public boolean typeLikeComment() {
            return target.type == TYPE.Comment && EVENT_LIKE_SOMETHING.equals(event) && source.type == TYPE.User;
        }

        /**
         * A comment event counts when the target is the Comment itself, not the Note it sits
         * under.
         */
        public boolean typePostComment() {
            return EVENT_COMMENT_ON_NOTE.equals(event)
                    && source.type == TYPE.User
                    && target.type == TYPE.Comment;
        }

        /**
         * Always returns false, and getViewType does not call it.
         */
        public boolean typeCommentOnComment() {
            return false;
        }

        public boolean typeSubscribeAuthor() {
            return target.type == TYPE.User && EVENT_LIKE_SOMETHING.equals(event) && source.type == TYPE.User;
        }

        public boolean typeSubscribeCollection() {
            return target.type == TYPE.Collection && EVENT_LIKE_SOMETHING.equals(event) && source.type == TYPE.User;
        }

        public boolean typeSubscribeNotebook() {
            return target.type == TYPE.Notebook && EVENT_LIKE_SOMETHING.equals(event) && source.type == TYPE.User;
        }

        public boolean typeReward() {
            // The LineItem target is what prepare converts to a RewardEntity.
            return target.type == TYPE.LineItem && EVENT_GOT_REWARD.equals(event) && source.type == TYPE.User;
        }
    }

    public enum TYPE {
        Collection, Comment, Note, Notebook, User, LineItem
    }

    /**
     * Pairs a type tag with an object whose concrete class is fixed only once prepare() runs.
     */
    public static class DataTemplate {
        public TYPE type;
        public Object object;

        public void prepare() {
            // Serializing the current object back to JSON and parsing it as the class chosen by
            // type converts it whatever its runtime form.
            Gson gson = new Gson();
            switch (type) {
                case Note:
                    object = gson.fromJson(gson.toJson(object), Note.class);
                    break;
                case Comment:
                    object = gson.fromJson(gson.toJson(object), ExtensionComment.class);
                    break;
                case Collection:
                    object = gson.fromJson(gson.toJson(object), Collection.class);
                    break;
                case Notebook:
                    object = gson.fromJson(gson.toJson(object), Notebook.class);
                    break;
                case User:
                    object = gson.fromJson(gson.toJson(object), CommonUser.class);
                    break;
                case LineItem:
                    // The nested merchandisable template is prepared too, so that getNote() can
                    // cast its object. The null checks skip rewards without one.
                    object = gson.fromJson(gson.toJson(object), RewardEntity.class);
                    if (object != null && ((RewardEntity) object).merchandisable != null
                            && ((RewardEntity) object).merchandisable.object != null) {
                        ((RewardEntity) object).merchandisable.prepare();
                    }
                    break;
            }
        }
    }

    public static class ExtensionComment extends CommentRB {
        public Note note;
        public long parent_id;
    }

    public static class RewardEntity {
        public int amount;
        public String reward_message;
        public DataTemplate merchandisable;
        public CommonUser buyer;
        public long created_at;

        /**
         * Returns the merchandisable object as a Note. It returns null when the object is missing
         * or of another class, because the ClassCastException is caught; an unprepared template
         * therefore also yields null.
         */
        public Note getNote() {
            if (merchandisable != null && merchandisable.object != null) {
                try {
                    return (Note) merchandisable.object;
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }
}
