/*
 * Note summary with counts, sharing flags and timestamps, plus helpers for the note type and a
 * local database id. isMarkdown matches only the exact string "markdown", so null or any other
 * value counts as plain. setMarkdown writes back only one of the two literals.
 */
package com.sybevik.jianshu.api.entity.mine;

public class CommonNote {

    /**
     * 笔记对象id
     */
    public long id;
    /**
     * 顺序
     */
    public long seq_in_nb;
    /**
     * 笔记本id
     */
    public long notebook_id;
    public String title;
    public long first_shared_at;
    public long last_compiled_at;
    /**
     * 是否公开
     */
    public boolean shared;
    public int total_rewards_count;
    /**
     * 是否能评论
     */
    public boolean commentable;
    /**
     * 评论数量
     */
    public int comments_count;
    /**
     * 喜欢数
     */
    public int likes_count;
    /**
     * 浏览数
     */
    public int views_count;
    /**
     * 笔记类型, "plain" 或者 "markdown", null 等同于 "plain"
     */
    public String note_type;
    public String slug;
    public long content_updated_at;
    /**
     * 文章封面
     */
    public String list_image;

    public boolean isMarkdown() {
        return "markdown".equals(note_type);
    }

    public void setMarkdown(boolean isMarkdown) {
        note_type = isMarkdown ? "markdown" : "plain";
    }

    /**
     * 是否是草稿(本地草稿) 仅用于草稿标记
     */
    public boolean isLocalDraft() {
        // True only for a positive _id, so the default of 0 marks a note that is not a local
        // draft.
        return _id > 0;
    }

    /**
     * 本地数据库自增id
     */
    public long _id;
}
