/*
 * Classifies notification type strings into TYPES categories. A static initializer fills eight
 * category lists from the string constants once, at class load. getType scans those lists in a
 * fixed order, and getNotificationType unwraps a NotificationRB's notifiable object, resolving
 * timeline entries by their combined name and mapping chats straight to MESSAGE. toTypes
 * classifies a PushMessageModel through its integer-type predicates instead of strings. Two
 * further methods build fresh arrays listing selected type strings.
 */
package com.sybevik.jianshu.core.http.models.notification;

import com.sybevik.jianshu.core.http.models.Chat;
import com.sybevik.jianshu.core.http.models.NotificationRB;
import com.sybevik.jianshu.core.http.models.TimelineRB;

import java.util.ArrayList;

public class NotificationTypes {
    // 用户喜欢了您的文章
    public static final String type_user_like_something_note = "user-like_something-note";
    // 用户关注了您
    public static final String type_user_like_something_user = "user-like_something-user";
    // 用户收藏了您的文章
    public static final String type_user_like_something_collection = "user-like_something-collection";
    // 用户关注了您的专题
    public static final String type_user_like_something_notebook = "user-like_something-notebook";
    // 您的文章有新评论
    public static final String type_user_comment_on_note_comment = "user-comment_on_note-comment";

    // 您的文章获得字数奖励
    public static final String type_fp_hot_note_bonus = "fp_hot_note_bonus";
    // 今天第%d次，%s为您投票，获得奖励
    public static final String type_fp_vote_bonus = "fp_vote_bonus";
    // 由于%s，您获得了%d次剪书票奖励
    public static final String type_fp_member_bonus = "fp_member_bonus";
    // 获得字数奖励
    public static final String type_fp_campaign_bonus = "fp_campaign_bonus";

    /**
     * 评论喜欢
     */
    public static final String type_user_like_something_comment = "user-like_something-comment";

    // 书评喜欢
    public static final String type_user_like_something_bookcomment = "user-like_something-bookcomment";

    /**
     * 动态提醒点赞*
     */
    public static final String type_user_like_something_postcomment = "user-like_something-postcomment";

    // 动态(post)被喜欢
    public static final String type_user_like_something_post = "user-like_something-post";
    // 集合（专题）提醒，被加编辑
    public static final String type_collection_add_editor_user = "collection-add_editor-user";
    // 集合（专题）提醒，被移除编辑
    public static final String type_collection_remove_editor_user = "collection-remove_editor-user";
    // 推送打赏
    public static final String type_user_got_reward_lineitem = "user-got_reward-lineitem";
    // 您为朋友的赞赏处理成功
    public static final String type_user_reward_user_lineitem = "user-reward_user-lineitem";
    // 您为单篇文章的赞赏处理成功
    public static final String type_user_jsb_reward_note_lineitem = "user-jsb_reward_note-lineitem";
    // 剪书提示打赏
    public static final String type_user_jsb_reward_user_lineitem = "user-jsb_reward_user-lineitem";
    // 付费样章被购买
    public static final String type_user_sell_paid_note_lineitem = "user-sell_paid_note-lineitem";
    // 付费文章被订阅
    public static final String type_user_sell_paid_book_lineitem = "user-sell_paid_book-lineitem";
    // 文章被 xxx 赠予
    public static final String type_user_buy_note_gift_gift = "user-buy_note_gift-gift";
    // 赠予文章成功
    public static final String type_user_sell_note_gift_gift = "user-sell_note_gift-gift";
    // X 邀请您成为简书会员
    public static final String type_user_create_memberhistory = "user-create-memberhistory";
    // X 分享了您的文章
    public static final String type_user_share_note_note = "user-share_note-note";
    // X 申请开通动态
    public static final String type_user_user_created = "user-user_created";
    // 动态(post)被分享
    public static final String type_user_share_post_post = "user-share_post-post";
    // 圈子举报
    public static final String type_user_unread_groupaccusation = "user-unread-groupaccusation";
    // 您的投稿被接受
    public static final String type_collection_approve_note_collectionsubmission = "collection-approve_note-collectionsubmission";
    // 您的投稿被拒绝
    public static final String type_collection_decline_note_collectionsubmission = "collection-decline_note-collectionsubmission";
    // %s 投稿了“%s”（仅对委员可见）
    public static final String type_collection_contribute_note_collectionsubmission = "collection-contribute_note-collectionsubmission";
    // 被写了评论（文章）
    public static final String type_comment_on_note = "comment_on_note";
    // 被加入了限时优惠活动
    public static final String TYPE_PROMOTION_RECEIVED_BY_USER = "promotion-received_by_user";
    // 有人在书评区提到了你
    public static final String type_bookcomment_mention_somebody_user = "bookcomment-mention_somebody-user";
    // 有人在评论区提到了你
    public static final String type_comment_mention_somebody_user = "comment-mention_somebody-user";
    // 您的文章获得编辑的推荐(专题)
    public static final String type_note_recommend_by_editor = "note-recommend_by_editor";
    // 文章被锁定
    public static final String type_note_locked_by_editor = "note-locked_by_editor";
    // 您的投稿将由 X 管理
    public static final String type_collection_add_note_collectionnote = "collection-add_note-collectionnote";

    // 提醒书评
    public static final String type_user_comment_on_book_bookcomment = "user-comment_on_book-bookcomment";

    /**
     * 提醒评论
     */
    public static final String type_user_comment_on_post_postcomment = "user-comment_on_post-postcomment";

    /**
     * 动态抽屉评论喜欢不显示*
     */
    public static final String type_postcomment_mention_somebody_user = "postcomment-mention_somebody-user";
    /**
     * 即时通讯
     */
    public static final String type_chat_message = "chat_message";

    /**
     * This constant, like type_comment_on_note, type_user_share_post_post and a few others, joins
     * no category list, so getType returns null for it.
     */
    public static final String type_mention_somebody = "mention_somebody";

    // 评论类
    public static ArrayList<String> typeComment = new ArrayList<>();
    // 喜欢类
    public static ArrayList<String> typeLike = new ArrayList<>();
    // 关注类
    public static ArrayList<String> typeFollow = new ArrayList<>();
    // 请求类
    public static ArrayList<String> typeRequest = new ArrayList<>();
    // 其他类
    public static ArrayList<String> typeOther = new ArrayList<>();
    // 消息类
    public static ArrayList<String> typeMessage = new ArrayList<>();
    // 金额类
    public static ArrayList<String> typeMoney = new ArrayList<>();
    // 简书钻
    public static ArrayList<String> typeJianshuDiamond = new ArrayList<>();

    static {
        // Runs once when the class initializes, so the lists are full before getType can read
        // them. The lists are public and mutable, so any later additions made elsewhere also
        // change what getType returns.
        typeMessage.add(type_chat_message);

        // COMMENT covers new comments and mentions on notes, book comments and post comments.
        typeComment.add(type_user_comment_on_note_comment); // 您的文章有新评论
        typeComment.add(type_comment_mention_somebody_user); // 有人在评论区提到了你
        typeComment.add(type_bookcomment_mention_somebody_user); // 有人在书评区提到了你
        typeComment.add(type_user_comment_on_book_bookcomment);//提醒书评
        typeComment.add(type_user_comment_on_post_postcomment);//提醒评论
        typeComment.add(type_postcomment_mention_somebody_user);//动态抽屉评论

        // LIKE covers likes on notes, comments, book comments, post comments and posts.
        typeLike.add(type_user_like_something_note); // 用户喜欢了您的文章
        typeLike.add(type_user_like_something_comment); // 评论喜欢
        typeLike.add(type_user_like_something_bookcomment);//提醒喜欢
        typeLike.add(type_user_like_something_postcomment);//提醒喜欢*
        typeLike.add(type_user_like_something_post);//post有人喜欢了

        // The user-like_something-user string follows the like_something pattern but is not in
        // typeLike, so getType passes it over and returns FOLLOW here.
        typeFollow.add(type_user_like_something_user); // 用户关注了自己

        // Only the contribution request counts as REQUEST; acceptance and rejection of a
        // submission go to typeOther below.
        typeRequest.add(type_collection_contribute_note_collectionsubmission); // 投稿请求

        /**
         * 金额类
         */
        typeMoney.add(type_user_got_reward_lineitem); // 推送打赏
        // MONEY gathers the reward, paid-content purchase and gift strings, all ending in lineitem
        // or gift.
        typeMoney.add(type_user_reward_user_lineitem); // 您为朋友的赞赏处理成功
        typeMoney.add(type_user_jsb_reward_user_lineitem); //剪书提示打赏
        typeMoney.add(type_user_sell_paid_note_lineitem);//付费样章被购买
        typeMoney.add(type_user_sell_paid_book_lineitem);//付费文章被订阅
        typeMoney.add(type_user_sell_note_gift_gift);//赠予文章成功
        typeMoney.add(type_user_buy_note_gift_gift);//收到赠送
        typeMoney.add(type_user_jsb_reward_note_lineitem);//单篇文章赞赏

        /**
         * 其他类
         */
        typeOther.add(TYPE_PROMOTION_RECEIVED_BY_USER);// 被加入了限时优惠活动
        // Likes on collections and notebooks are classed as OTHER rather than LIKE, along with
        // editor and submission events.
        typeOther.add(type_user_like_something_collection); // 用户收藏了您的文章
        typeOther.add(type_user_like_something_notebook); // 用户关注了您的专题
        typeOther.add(type_note_recommend_by_editor); // 您的文章获得编辑的推荐(专题)
        typeOther.add(type_collection_approve_note_collectionsubmission); // 您的投稿被接受
        typeOther.add(type_collection_decline_note_collectionsubmission); // 您的投稿被拒绝
        typeOther.add(type_collection_add_editor_user);
        typeOther.add(type_collection_remove_editor_user);
        typeOther.add(type_note_locked_by_editor);
        typeOther.add(type_collection_add_note_collectionnote);

        // getType does not consult typeJianshuDiamond, so the four fp bonus strings give null from
        // getType even though they are listed here.
        typeJianshuDiamond.add(type_fp_hot_note_bonus);
        typeJianshuDiamond.add(type_fp_vote_bonus);
        typeJianshuDiamond.add(type_fp_member_bonus);
        typeJianshuDiamond.add(type_fp_campaign_bonus);
    }

    /**
     * Returns null for a null argument, for a null notifiable object, or for an object that is
     * neither TimelineRB nor Chat. unread.notifiable is dereferenced without a null check, so a
     * null notifiable throws NullPointerException.
     */
    public static TYPES getNotificationType(NotificationRB unread) {
        if (unread == null) {
            return null;
        }
        Object object = unread.notifiable.getObject();
        if (object == null) {
            return null;
        }
        TYPES type = null;
        // A TimelineRB is resolved from its type string, so it can still yield null if getType
        // finds no matching list; a Chat always yields MESSAGE.
        if (object instanceof TimelineRB) {
            type = getNotificationType((TimelineRB) object);
        } else if (object instanceof Chat) {
            type = TYPES.MESSAGE;
        }
        return type;
    }

    /**
     * getType returns only LIKE, FOLLOW, REQUEST, COMMENT, OTHER, MESSAGE or MONEY, and toTypes
     * adds GROUP_REPORT_MANAGER; the remaining values are not produced by any method in this
     * class.
     */
    public enum TYPES {
        COMMENT, LIKE, FOLLOW, REQUEST, OTHER, MESSAGE, MONEY, ARTICLE_UPDATE, ARTICLE_HANDPICK, JIANSHU_DIAMOND, USER_ACTIVITIES, SUBSCRIPTION, GROUP_REPORT_MANAGER, NONE
    }

    /**
     * Private overload chosen when the argument's static type is TimelineRB; it classifies the
     * entry by the string from getNotifyCombineName.
     */
    private static TYPES getNotificationType(TimelineRB notification) {
        return getType(notification.getNotifyCombineName());
    }

    /**
     * Builds a new array on each call, so callers may modify it freely. It holds 15 strings: the
     * like, follow, comment, reward, membership, share and user-created types, but no post-related
     * types.
     */
    public static String[] getAllFeedTypes() {
        return new String[]{type_user_like_something_note,
                type_user_like_something_user,
                type_user_like_something_collection,
                type_user_like_something_notebook,
                type_user_comment_on_note_comment,
                type_user_like_something_comment,
                type_user_got_reward_lineitem,
                type_user_reward_user_lineitem,
                type_bookcomment_mention_somebody_user,
                type_user_comment_on_book_bookcomment,
                type_user_like_something_bookcomment,
                type_user_jsb_reward_user_lineitem,
                type_user_create_memberhistory,
                type_user_share_note_note,
                type_user_user_created};
    }

    /**
     * Builds a new 21-string array containing every entry of getAllFeedTypes plus six more: post
     * comments, post mentions, post-comment likes, post likes, single-article rewards and group
     * accusation reports.
     */
    public static String[] getAllUnReadMessageTypes() {
        return new String[]{type_user_like_something_note,
                type_user_like_something_user,
                type_user_like_something_collection,
                type_user_like_something_notebook,
                type_user_comment_on_note_comment,
                type_user_like_something_comment,
                type_user_got_reward_lineitem,
                type_user_reward_user_lineitem,
                type_bookcomment_mention_somebody_user,
                type_user_comment_on_book_bookcomment,
                type_user_comment_on_post_postcomment,
                type_postcomment_mention_somebody_user,
                type_user_like_something_bookcomment,
                type_user_like_something_postcomment,
                type_user_like_something_post,
                type_user_jsb_reward_note_lineitem,
                type_user_jsb_reward_user_lineitem,
                type_user_create_memberhistory,
                type_user_share_note_note,
                type_user_user_created,
                type_user_unread_groupaccusation};
    }

    /**
     * Checks the lists in a fixed order and returns the first match; no string is in more than one
     * list, so the order does not change any result. Example: "user-like_something-comment" is in
     * typeLike and gives LIKE, "fp_vote_bonus" matches no checked list and gives null, and a null
     * argument also gives null because no list holds null.
     */
    public static TYPES getType(String type) {
        if (typeLike.contains(type)) {
            return TYPES.LIKE;
        } else if (typeFollow.contains(type)) {
            return TYPES.FOLLOW;
        } else if (typeRequest.contains(type)) {
            return TYPES.REQUEST;
        } else if (typeComment.contains(type)) {
            return TYPES.COMMENT;
        } else if (typeOther.contains(type)) {
            return TYPES.OTHER;
        } else if (typeMessage.contains(type)) {
            return TYPES.MESSAGE;
        } else if (typeMoney.contains(type)) {
            return TYPES.MONEY;
        } else {
            return null;
        }
    }

    /**
     * The predicates test disjoint sets of type codes, so at most one can be true. Any other code,
     * including chat message 17, returns null, and a null message throws NullPointerException.
     */
    public static TYPES toTypes(PushMessageModel message) {
        if (message.isComment()) return TYPES.COMMENT;
        if (message.isLike()) return TYPES.LIKE;
        if (message.isFollow()) return TYPES.FOLLOW;
        if (message.isDeal()) return TYPES.MONEY;
        if (message.isGroupReport()) return TYPES.GROUP_REPORT_MANAGER;
        return null;
    }
}
