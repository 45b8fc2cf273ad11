/*
 * Models friend-circle feed items whose source and target arrive as untyped JSON values tagged
 * with a TYPE. Item.prepare runs DataTemplate.prepare on each side, which round-trips the value
 * through Gson into the class chosen by its type; LineItem rewards also prepare their nested
 * merchandisable. source() and target() throw until prepare has run. getViewType classifies an
 * item from its event string and both types and caches the result.
 */
package com.sybevik.jianshu.api.entity;

import com.sybevik.jianshu.util.JsonUtils;
import com.google.gson.Gson;

public class FriendCircle {

    /**
     * Event strings as they arrive in the item's event field; each typeXxx check compares against
     * them.
     */
    private static final String EVENT_SHARE_NOTE = "share_note";
    private static final String EVENT_LIKE_SOMETHING = "like_something";
    private static final String EVENT_COMMENT_ON_NOTE = "comment_on_note";
    private static final String EVENT_GOT_REWARD = "got_reward";

    /**
     * Private sentinel meaning getViewType has not run yet; it is never returned.
     */
    private static final int VIEW_TYPE_NOT_INIT = -2;
    public static final int VIEW_TYPE_UNKNOWN = -1;
    public static final int VIEW_TYPE_POST_ARTICLE = 1; //有人发表了文章
    public static final int VIEW_TYPE_POST_COMMENT = 2; //有人评论了文章
    public static final int VIEW_TYPE_LIKE_COMMENT = 4; //有人喜欢了评论

    public static final int VIEW_TYPE_SUBSCRIBE_AUTHOR = 16; //订阅了用户
    public static final int VIEW_TYPE_SUBSCRIBE_COLLECTION = 32; // 订阅了专题
    public static final int VIEW_TYPE_SUBSCRIBE_NOTEBOOK = 64; // 订阅了文集
    public static final int VIEW_TYPE_REWARD = 128; // 奖励了文章


    public static final int VIEW_TYPE_LIKE_ARTICLE = 8; // 喜欢了文章

    /**
     * Names must match the type strings in the JSON exactly, since the enum is filled by name.
     */
    public enum TYPE {
        Collection,
        Comment,
        Note,
        Notebook,
        User,
        LineItem,

    }

    public static class Item {

        public String event;
        public long id;
        public DataTemplate source;  // 动作发起者
        public DataTemplate target; // 动作目标（动作使用对象）

        public long created_at;

        private boolean prepared = false;

        /**
         * Cached result of getViewType, computed on the first call only, so later changes to event
         * or types are not seen.
         */
        private int mViewType = VIEW_TYPE_NOT_INIT;

        /**
         * source and target must both be present; a side whose object is null is skipped, but the
         * item still counts as prepared.
         */
        public void prepare() {
            //根据JSON的类型匹配对应的Type
            if (source.object != null) {
                source.prepare();
            }
            if (target.object != null) {
                target.prepare();
            }
            prepared = true;
        }

        /**
         * Call only after prepare(). The cast is unchecked, so T must match the class
         * DataTemplate.prepare chose, e.g. CommonUser for a User source.
         */
        public <T> T source() {
            checkPrepared();
            return (T) source.object;
        }

        /**
         * Same rule as source(): e.g. Note for a Note target, ExtensionComment for Comment,
         * RewardEntity for LineItem.
         */
        public <T> T target() {
            checkPrepared();
            return (T) target.object;
        }


        private void checkPrepared() {
            if (!prepared)
                throw new IllegalStateException("使用对象之前需要先prepare()");
        }

        public int getViewType() {
            // Checks run top-down and the first match wins; e.g. like_something with a User source
            // and a Note target gives VIEW_TYPE_LIKE_ARTICLE (8), and anything unmatched gives
            // VIEW_TYPE_UNKNOWN (-1).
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
                } else if(typeReward()) {
                    mViewType =VIEW_TYPE_REWARD;
                }else {
                    mViewType = VIEW_TYPE_UNKNOWN;
                }
            }
            return mViewType;
        }


        /**
         * 发表了文章
         */
        public boolean typePublishNote() {
            // Each predicate reads source.type and target.type directly, so it does not need
            // prepare() but does need both sides non-null.
            return EVENT_SHARE_NOTE.equals(event) && source.type == TYPE.User && target.type == TYPE.Note;
        }

        /**
         * 喜欢了文章
         */
        public boolean typeLikeNote() {
            return target.type == TYPE.Note && EVENT_LIKE_SOMETHING.equals(event) && source.type == TYPE.User;
        }

        /**
         * 评论了文章
         */
        public boolean typePostComment() {
            return EVENT_COMMENT_ON_NOTE.equals(event) && source.type == TYPE.User && target.type == TYPE.Comment;
        }

        /**
         * 喜欢了评论
         */
        public boolean typeLikeComment() {
            return target.type == TYPE.Comment && EVENT_LIKE_SOMETHING.equals(event) && source.type == TYPE.User;
        }

        /**
         * 他评论了你
         */
        public boolean typeCommentOnComment() {
            return false;
        }


        /**
         * 订阅了用户
         */
        public boolean typeSubscribeAuthor() {
            // Subscriptions share the like_something event and differ only in target type: User,
            // Collection or Notebook.
            return target.type == TYPE.User && EVENT_LIKE_SOMETHING.equals(event) && source.type == TYPE.User;
        }

        /**
         * 订阅了专题
         */
        public boolean typeSubscribeCollection() {
            return target.type == TYPE.Collection && EVENT_LIKE_SOMETHING.equals(event) && source.type == TYPE.User;
        }

        /**
         * 订阅了文集
         */
        public boolean typeSubscribeNotebook() {
            return target.type == TYPE.Notebook && EVENT_LIKE_SOMETHING.equals(event) && source.type == TYPE.User;
        }

        /**
         * 奖励了文章
         */
        public boolean typeReward(){
            // Rewards use their own event with a LineItem target, which prepare turns into a
            // RewardEntity.
            return target.type == TYPE.LineItem && EVENT_GOT_REWARD.equals(event) && source.type == TYPE.User;
        }

    }

    public static class DataTemplate {

        /**
         * Raw Gson-parsed value until prepare() replaces it with an instance of the class matching
         * type.
         */
        public Object object;
        public TYPE type;

        /**
         * Converts by serialising object back to JSON and parsing that as the target class; with a
         * null type it returns without touching object.
         */
        public void prepare() {
            // 先序列化再按type反序列化成对应的实体
            Gson mGson = JsonUtils.getGson();

            if (type == null) {
                return;
            }
            switch (type) {
                case Note:
                    object = mGson.fromJson(mGson.toJson(object), Note.class);
                    break;
                case Comment:
                    // Comment objects become ExtensionComment so that parent_id and note are
                    // available.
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
                    // The nested merchandisable is another tagged template, so it is prepared too,
                    // which lets RewardEntity.getNote return a Note.
                    if(object!=null){
                        RewardEntity rewardEntity = ((RewardEntity) object);
                        if(rewardEntity.merchandisable!=null && rewardEntity.merchandisable.object!=null){
                            ((RewardEntity) object).merchandisable.prepare();
                        }
                    }
                    break;
            }
        }
    }

    public static class ExtensionComment extends CommentRB {
        public long parent_id;
        public Note note;
    }


    /**
     * 打赏收益实体类
     */
    public static class RewardEntity {
        public DataTemplate merchandisable;
        public long created_at;
        public CommonUser buyer;
        public int amount;
        public String reward_message;

        /**
         * Returns the prepared merchandisable object when it is a Note; any other class raises
         * ClassCastException, which is caught, so the result is then null.
         */
        public Note getNote() {
            if (merchandisable != null && merchandisable.object != null) {
                try {
                    return (Note) merchandisable.object;
                } catch (Exception e) {

                }
            }
            return null;
        }
    }
}
