/*
 * Models a friend-activity feed. Each Item arrives with source and target DataTemplates whose
 * objects Gson leaves untyped. prepare() must run before source() or target(), because it
 * re-parses each object into the class matching its TYPE; a LineItem reward also prepares its
 * inner merchandisable. getViewType classifies the item once from the event string and the two
 * TYPE values and caches the result. The view types are powers of two, with -1 for unrecognised
 * items.
 */
package com.sybevik.jianshu.entity;

import com.sybevik.jianshu.util.JsonUtil;
import com.google.gson.Gson;

public class FriendCircle {

    public static final int VIEW_TYPE_UNKNOWN = -1;
    /**
     * Marks that getViewType has not classified the item yet; it differs from VIEW_TYPE_UNKNOWN so
     * that an unknown result is cached as well.
     */
    private static final int VIEW_TYPE_NOT_INIT = -2;
    public static final int VIEW_TYPE_POST_ARTICLE = 1;
    public static final int VIEW_TYPE_POST_COMMENT = 2;
    public static final int VIEW_TYPE_LIKE_COMMENT = 4;
    public static final int VIEW_TYPE_LIKE_ARTICLE = 8;
    public static final int VIEW_TYPE_SUBSCRIBE_AUTHOR = 16;
    public static final int VIEW_TYPE_SUBSCRIBE_COLLECTION = 32;
    public static final int VIEW_TYPE_SUBSCRIBE_NOTEBOOK = 64;
    public static final int VIEW_TYPE_REWARD = 128;

    /**
     * These are compared against Item.event; the single like_something event maps to five view
     * types, depending on the target TYPE.
     */
    private static final String EVENT_SHARE_NOTE = "share_note";

    private static final String EVENT_GOT_REWARD = "got_reward";

    private static final String EVENT_LIKE_SOMETHING = "like_something";
    private static final String EVENT_COMMENT_ON_NOTE = "comment_on_note";


    /**
     * The constant names must match the JSON type strings exactly for Gson to map them; an
     * unmatched string leaves type null.
     */
    public static enum TYPE {
        Collection, Comment, Note, Notebook, User,LineItem
    }

    public static class RewardEntity {
        public CommonUser buyer;
        public long created_at;
        public int amount;
        public String reward_message;
        public DataTemplate merchandisable;


        /**
         * Returns the merchandisable object as a Note, or null when it is missing or of another
         * class, since the failed cast is caught.
         */
        public Note getNote() {
            Note note = null;
            if (this.merchandisable != null && null != this.merchandisable.object) {
                try {
                    note = (Note) this.merchandisable.object;
                } catch (Exception e) {
                    note = null;
                }
            }
            return note;
        }
    }

    public static class Item {
        /**
         * Set by prepare(); source() and target() throw while it is false.
         */
        private boolean prepared = false;

        public long id;
        public long created_at;
        public String event;
        public DataTemplate source;
        public DataTemplate target;

        public Item() {
        }


        /**
         * A side is re-parsed only when it has an object; a null source or target field itself
         * throws here.
         */
        public void prepare() {

            if (source.object != null) {
                source.prepare();
            }

            if (target.object != null) {
                target.prepare();
            }
            // Set even when a side was skipped, so the accessors then return that side's null
            // object.
            prepared = true;
        }

        private void checkPrepared() {
            if (!prepared) {
                throw new IllegalStateException("使用对象之前需要先prepare()");
            }
        }

        /**
         * 事件是从source发起给target的
         */
        public <T> T source() {
            checkPrepared();
            // The cast is unchecked, so a wrong T at the call site fails only where the result is
            // used.
            return (T) source.object;
        }

        public <T> T target() {
            checkPrepared();
            return (T) target.object;
        }


        /**
         * Cached result of getViewType; it starts at the not-initialised sentinel.
         */
        private int mViewType = VIEW_TYPE_NOT_INIT;

        public int getViewType() {
            // Classification runs only once, so later changes to event or types are not re-read.
            // The first matching check wins: like_something with source User and target Comment
            // skips both note checks and lands on VIEW_TYPE_LIKE_COMMENT (4).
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
                }
                /*否则全部使用unknown view*/
                else {
                    mViewType = VIEW_TYPE_UNKNOWN;
                }
            }
            return mViewType;
        }

        /**
         * 发表文章
         */
        public boolean typePublishNote() {
            // This check and the ones below read only event and the two TYPE fields, so they work
            // without prepare(); a null source or target throws.
            return EVENT_SHARE_NOTE.equals(event) && source.type == TYPE.User && target.type == TYPE.Note;
        }

        public boolean typeLikeNote() {
            return target.type == TYPE.Note && EVENT_LIKE_SOMETHING.equals(event) && source.type == TYPE.User;
        }

        /**
         * comment on note
         */
        public boolean typePostComment() {
            return EVENT_COMMENT_ON_NOTE.equals(event) && source.type == TYPE.User && target.type == TYPE.Comment;
        }

        public boolean typeLikeComment() {
            return target.type == TYPE.Comment && EVENT_LIKE_SOMETHING.equals(event) && source.type == TYPE.User;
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
            return target.type == TYPE.LineItem && EVENT_GOT_REWARD.equals(event) && source.type == TYPE.User;
        }

        public boolean typeCommentOnComment() {
            // Always false, and getViewType does not call it.
            return false;
        }

    }

    /**
     * The shape that Comment targets are parsed into: CommentRB plus the commented note and a
     * parent id.
     */
    public static class ExtensionComment extends CommentRB {
        public Note note;
        public long parent_id;
    }

    public static class DataTemplate {

        public TYPE type;
        /**
         * Holds whatever Gson produced from the raw JSON until prepare() replaces it with a typed
         * instance.
         */
        public Object object;

        public void prepare() {
            Gson mGson = JsonUtil.getGson();
            // A null type returns before the object is touched, so it stays untyped.
            if (type == null) {
                return;
            }
            // Each case converts by a JSON round trip: the untyped object is written back to JSON
            // and read as the target class.
            switch (type) {
                case Note:
                    object = mGson.fromJson(mGson.toJson(object), Note.class);
                    break;
                case Comment:
                    object = mGson.fromJson(mGson.toJson(object), ExtensionComment.class);
                    break;
                case Collection:
                    object = mGson.fromJson(mGson.toJson(object), Collection.class);
                    break;
                case Notebook:
                    object = mGson.fromJson(mGson.toJson(object), Notebook.class);
                    break;
                case User:
                    object = mGson.fromJson(mGson.toJson(object), CommonUser.class);
                    break;
                case LineItem:
                    object = mGson.fromJson(mGson.toJson(object), RewardEntity.class);
                    // A reward's merchandisable is itself a DataTemplate and is prepared here, so
                    // RewardEntity.getNote can cast its object.
                    if (null != object) {
                        RewardEntity rewardEntity = ((RewardEntity) object);
                        if(null != rewardEntity.merchandisable && null != rewardEntity.merchandisable.object)
                            rewardEntity.merchandisable.prepare();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
