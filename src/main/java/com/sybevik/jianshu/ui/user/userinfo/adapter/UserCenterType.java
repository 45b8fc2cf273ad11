/*
 * Sorts notification type strings into fixed categories: each category is a static list of exact
 * type strings, and the enum names those categories. All lists are filled once, in the static
 * initializer, when the class is first loaded.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter;

import java.util.ArrayList;

public class UserCenterType {

    /**
     * A list starts empty and gets its strings only from the static block below, so any string not
     * added there is in no list.
     */
    public static ArrayList<String> commentTypes = new ArrayList<>();
    public static ArrayList<String> likeTypes = new ArrayList<>();
    public static ArrayList<String> followTypes = new ArrayList<>();
    public static ArrayList<String> collectionTypes = new ArrayList<>();
    /**
     * Holds the submission string that the static block files under the 申请 heading, the same
     * heading the REQUEST constant carries.
     */
    public static ArrayList<String> otherTypes = new ArrayList<>();
    public static ArrayList<String> messageTypes = new ArrayList<>();
    public static ArrayList<String> moneyTypes = new ArrayList<>();

    /**
     * ARTICLE_UPDATE, ARTICLE_HANDPICK and NONE have no matching string list in this class.
     */
    public enum TYPES {
        COMMENT,//评论
        LIKE,//喜欢
        FOLLOW,//关注
        REQUEST,// 消息申请
        OTHER,//其他
        MESSAGE,// 消息
        MONEY, // 赞赏
        ARTICLE_UPDATE, // 文章更新
        ARTICLE_HANDPICK, // 首页精选文章
        NONE//不可用，或者未知
    }

    static {
        // 消息
        messageTypes.add("chat_message");

        // 评论
        commentTypes.add("user-comment_on_note-comment");
        commentTypes.add("comment-mention_somebody-user");
        commentTypes.add("bookcomment-mention_somebody-user");
        commentTypes.add("user-comment_on_book-bookcomment");
        // 喜欢
        likeTypes.add("user-like_something-note");
        likeTypes.add("user-like_something-comment");
        likeTypes.add("user-like_something-bookcomment");
        // 关注
        followTypes.add("user-like_something-user");
        // 申请
        collectionTypes.add("collection-contribute_note-collectionsubmission");

        // 赞赏
        moneyTypes.add("user-got_reward-lineitem");
        moneyTypes.add("user-reward_user-lineitem");
        moneyTypes.add("user-sell_paid_note-lineitem");
        moneyTypes.add("user-sell_paid_book-lineitem");
        moneyTypes.add("user-sell_note_gift-gift");
        moneyTypes.add("user-buy_note_gift-gift");

        // 其他
        otherTypes.add("promotion-received_by_user");
        otherTypes.add("user-create-memberhistory");
        // Categories depend on the whole string, not its prefix: "user-like_something-user" is a
        // follow, but the same prefix with collection or notebook falls under other.
        otherTypes.add("user-like_something-collection");
        otherTypes.add("user-like_something-notebook");
        otherTypes.add("note-recommend_by_editor");
        otherTypes.add("collection-approve_note-collectionsubmission");
        otherTypes.add("collection-decline_note-collectionsubmission");
        otherTypes.add("collection-add_editor-user");
        otherTypes.add("collection-remove_editor-user");
        otherTypes.add("note-locked_by_editor");
        otherTypes.add("collection-add_note-collectionnote");

    }
}
