/*
 * Push notification model built from JSON. The constructor reads push_id and type, then uses type
 * to pick the class for the data payload and parses data into it through GsonUtil. Boolean
 * predicates group the integer type codes into categories, and typed getters cast the single data
 * field to the class that was picked. Calling setType after construction changes what the
 * predicates report, but data keeps the class chosen at parse time.
 */
package com.sybevik.jianshu.core.http.models.notification;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;

import jianshu.foundation.util.GsonUtil;

/**
 * Makes Gson use PushMessageJsonDeserializer whenever this type is read, so every instance Gson
 * produces goes through the JsonObject constructor.
 */
@JsonAdapter(PushMessageJsonDeserializer.class)
public class PushMessageModel implements Serializable {
    /**
     * These are the wire type codes compared against type. The 30 codes run from 1 to 30 with no
     * gaps or repeats.
     */
    public static final int TYPE_CHAT_MESSAGE = 17;
    public static final int TYPE_COMMENT_NOTE = 8;
    public static final int TYPE_COMMENT_BOOK = 9;
    public static final int TYPE_COMMENT_POST = 28;
    public static final int TYPE_BOOK_MENTIONED_BY_COMMENT = 11;
    public static final int TYPE_MENTION_ON_POSTCOMMENT = 29;
    public static final int TYPE_MENTIONED_BY_COMMENT = 7;
    public static final int TYPE_LIKE_NOTE = 5;
    public static final int TYPE_LIKE_COMMENT = 4;
    public static final int TYPE_LIKE_BOOK = 10;
    public static final int TYPE_LIKE_POST = 26;
    public static final int TYPE_LIKE_POST_COMMENT = 27;
    public static final int TYPE_H5 = 1;
    public static final int TYPE_OTHER = 2;
    public static final int TYPE_REWARD_ARTICLE = 12;
    public static final int TYPE_REWARD_USER = 13;
    public static final int TYPE_SELL_ARTICLE_GIFT = 14;
    public static final int TYPE_SELL_PAID_BOOK = 15;
    public static final int TYPE_SELL_PAID_ARTICLE = 16;
    public static final int TYPE_HANDPICK = 3;//精选推送
    public static final int TYPE_FOLLOW_USER = 6;//关注用户
    public static final int TYPE_CONTRIBUTE_TO_COLLECTION = 18;//投稿请求
    public static final int TYPE_FOLLOWED_USER_UPDATE_ARTICLE = 19;
    public static final int TYPE_FOLLOWED_NOTEBOOK_UPDATED_ARTICLE = 20;
    public static final int TYPE_COLLECTION_UPDATE = 25;
    public static final int TYPE_GOT_GROUP_ACCUSATION = 30;
    public static final int TYPE_FP_HOT_ARTICLE_SHARE_INCOME = 21;
    public static final int TYPE_FP_VOTE_INCOME = 22;
    public static final int TYPE_FP_MEMBER_BENEFITS_INCOME = 23;
    public static final int TYPE_FP_OPERATIONAL_ACTIVITIES_INCOME = 24;

    private String push_id;
    private Object data;
    private int type;
    /**
     * carson is never read from JSON; it stays 0 until setCarson is called.
     */
    private int carson;

    /**
     * obj.get returns null for a missing key, so a payload without push_id or type throws
     * NullPointerException here.
     */
    public PushMessageModel(JsonObject obj) {
        push_id = obj.get("push_id").getAsString();
        type = obj.get("type").getAsInt();
        // type must already be assigned at this point, because getDataClass reads it to choose the
        // payload class.
        JsonElement props = obj.get("data");
        // For example, type 17 parses data as ChatMessageNotificationModel, type 19 as
        // ContentUpdatedNotificationModel, and type 5 falls through to BaseNotificationModel.
        data = GsonUtil.fromJson6(props, getDataClass());
    }

    public String getPush_id() {
        return push_id;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Checks chat (17) first, then content updates (18, 19, 20), collection update (25) and
     * handpick (3). Every other code, including the like, deal and diamond codes, gets
     * BaseNotificationModel.
     */
    private Class<?> getDataClass() {
        if (type == TYPE_CHAT_MESSAGE) {
            return ChatMessageNotificationModel.class;
        }
        if (isContentUpdate()) {
            return ContentUpdatedNotificationModel.class;
        }
        if (isCollectionUpdate()) {
            return CollectionUpdateModel.class;
        }
        if (isHandpick()) {
            return HandpickNoteModel.class;
        }
        return BaseNotificationModel.class;
    }


    /**
     * Unchecked cast: it works only when data's runtime class is assignable to
     * BaseNotificationModel; if data is null, it returns null.
     */
    public BaseNotificationModel getBaseData() {
        return (BaseNotificationModel) data;
    }

    /**
     * Unchecked cast that matches the parsed class only for type 25; for other types it depends on
     * data's runtime class.
     */
    public CollectionUpdateModel getCollectionData() {
        return (CollectionUpdateModel) data;
    }

    /**
     * Unchecked cast that matches the parsed class only for type 3.
     */
    public HandpickNoteModel getHandpickNoteData() {
        return (HandpickNoteModel) data;
    }

    //类型：1 h5
    public boolean isH5() {
        return type == TYPE_H5;
    }

    //类型：2 其它
    public boolean isOtherNotification() {
        return type == TYPE_OTHER;
    }

    public void setCarson(int carson) {
        this.carson = carson;
    }

    //类型：简信
    public boolean isChatMessage() {
        return type == TYPE_CHAT_MESSAGE;
    }

    public ChatMessageNotificationModel getChatMessageData() {
        // Guarded by the type check, so this returns null instead of attempting a cast for
        // non-chat codes.
        return isChatMessage() ? (ChatMessageNotificationModel) data : null;
    }

    //类型：3 精选推送
    public boolean isHandpick() {
        return type == TYPE_HANDPICK;
    }

    //类型：4,5,10,26,27 点赞评论点赞喜欢
    public boolean isLike() {
        // True for codes 4, 5, 10, 26 and 27.
        return type == TYPE_LIKE_COMMENT || type == TYPE_LIKE_NOTE || type == TYPE_LIKE_BOOK || type == TYPE_LIKE_POST || type == TYPE_LIKE_POST_COMMENT;
    }

    //类型：6 关注
    public boolean isFollow() {
        return type == TYPE_FOLLOW_USER;
    }

    //类型：7,8,9,11,28,29 评论
    public boolean isComment() {
        // True for codes 7, 8, 9, 11, 28 and 29.
        return type == TYPE_COMMENT_BOOK || type == TYPE_COMMENT_NOTE || type == TYPE_BOOK_MENTIONED_BY_COMMENT || type == TYPE_MENTIONED_BY_COMMENT || type == TYPE_COMMENT_POST || type == TYPE_MENTION_ON_POSTCOMMENT;
    }

    //类型：12,13,14,15,16 赞赏 购买 被赠送
    public boolean isDeal() {
        // True for codes 12 through 16.
        return type == TYPE_REWARD_ARTICLE
                || type == TYPE_REWARD_USER
                || type == TYPE_SELL_ARTICLE_GIFT
                || type == TYPE_SELL_PAID_ARTICLE
                || type == TYPE_SELL_PAID_BOOK;
    }

    //类型：18,19,20 投稿 请求 追更
    public boolean isContentUpdate() {
        // Includes contribution requests (18) as well as author and notebook updates (19, 20),
        // which makes it the selector for ContentUpdatedNotificationModel.
        return type == TYPE_CONTRIBUTE_TO_COLLECTION
                || type == TYPE_FOLLOWED_USER_UPDATE_ARTICLE
                || type == TYPE_FOLLOWED_NOTEBOOK_UPDATED_ARTICLE;

    }

    //类型：19,20 作者更新
    public boolean isArticleUpdate() {
        // The subset of isContentUpdate without code 18.
        return type == TYPE_FOLLOWED_USER_UPDATE_ARTICLE
                || type == TYPE_FOLLOWED_NOTEBOOK_UPDATED_ARTICLE;

    }

    public boolean isContribute() {
        return type == TYPE_CONTRIBUTE_TO_COLLECTION;
    }

    public ContentUpdatedNotificationModel getUpdateData() {
        // Returns null unless the code is 18, 19 or 20, the same codes for which the constructor
        // parsed data as ContentUpdatedNotificationModel.
        return isContentUpdate() ? (ContentUpdatedNotificationModel) data : null;
    }

    //类型：25 关注的专题更新文章
    public boolean isCollectionUpdate() {
        return type == TYPE_COLLECTION_UPDATE;
    }

    /**
     * IS JIANSHU DIAMOND
     *
     * @return true for TYPE_FP_HOT_ARTICLE_SHARE_INCOME, TYPE_FP_VOTE_INCOME,
     * TYPE_FP_MEMBER_BENEFITS_INCOME, TYPE_FP_OPERATIONAL_ACTIVITIES_INCOME
     */
    public boolean isJIANSHUDiamond() {
        // Codes 21 through 24; getDataClass has no dedicated branch for them, so their data is
        // parsed as BaseNotificationModel.
        return type == TYPE_FP_HOT_ARTICLE_SHARE_INCOME || type == TYPE_FP_VOTE_INCOME
                || type == TYPE_FP_MEMBER_BENEFITS_INCOME || type == TYPE_FP_OPERATIONAL_ACTIVITIES_INCOME;
    }

    public int getCarson() {
        return carson;
    }

    public boolean isGroupReport() {
        // Code 30; toTypes maps it to GROUP_REPORT_MANAGER.
        return type == TYPE_GOT_GROUP_ACCUSATION;
    }

    /**
     * Maps 13 specific codes to a display label; every other code, such as 10 (book like) or 26
     * (post like), falls to the default label.
     */
    public String getPushMsgTypeName() {
        String name;
        switch (type) {
            case TYPE_HANDPICK:
                name = "精选推送文章";
                break;
            case TYPE_LIKE_COMMENT:
                name = "赞评论";
                break;
            case TYPE_FOLLOW_USER:
                name = "关注用户";
                break;
            case TYPE_COMMENT_NOTE:
                name = "评论文章";
                break;
            case TYPE_MENTIONED_BY_COMMENT:
                name = "回复评论";
                break;
            case TYPE_LIKE_NOTE:
                name = "喜欢文章";
                break;
            case TYPE_REWARD_ARTICLE:
                name = "赞赏文章";
                break;
            case TYPE_REWARD_USER:
                name = "赞赏用户";
                break;
            case TYPE_CHAT_MESSAGE:
                name = "简信";
                break;
            case TYPE_CONTRIBUTE_TO_COLLECTION:
                name = "投稿请求";
                break;
            case TYPE_FOLLOWED_NOTEBOOK_UPDATED_ARTICLE:
                name = "关注的文集更新文章";
                break;
            case TYPE_FOLLOWED_USER_UPDATE_ARTICLE:
                name = "关注的作者更新文章";
                break;
            case TYPE_COLLECTION_UPDATE:
                name = "关注的专题更新文章";
                break;
            default:
                name = "其他";
                break;
        }
        return name;
    }
}
