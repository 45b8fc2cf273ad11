/*
 * Describes a collection with its owner, counts, tags, submission state and coeditors, plus
 * client-side fields for a submission in progress. Whether the current user may contribute is
 * derived from two flags, and thumbnails are built from the image url by ImageUrlUtil.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.List;

import jianshu.foundation.util.ImageUrlUtil;

/**
 * 可投稿的专题
 */

public class Collection extends ResponseBean {

    private static final long serialVersionUID = 1L;

    public String slug;
    public String title;
    public String image;
    public String description;
    public CommonUser owner;
    public int notes_count;
    public long wordage;
    public int subscribers_count;
    public boolean can_contribute;
    public boolean is_current_user_editor;

    public String[] tags;
    public int average_response_time;
    public int recommended_users_count;

    /**
     * Enum value from CollectionSubmissionState; it stays null until set.
     */
    public CollectionSubmissionState.COLLECTION_NOTE_STATE collection_note_state;
    public int submission_count;

    public boolean audit_contribute;

    public boolean local_isProcessing; // 是否正在投稿
    public long submissionId; // 在投稿节点使用
    public int coeditors_count;//协作者数目
    public boolean is_subscribed;//是否已订阅
    public long newly_added_at;//专题最新文章更新时间
    public long last_responded_at;
    public boolean enable_subscription_push;
    public List<UserRB> coeditors; //协作者

    public CollectionSubmissionState.COLLECTION_NOTE_STATE getCollection_note_state() {
        return collection_note_state;
    }

    public String getImage() {
        return image;
    }
    /**
     * Delegates to ImageUrlUtil with the stored image url and the requested width.
     */
    public String getImageThumb(int width) {
        return ImageUrlUtil.imageUrlWithWidth(image ,width);
    }

    public boolean isCanContribute() {
        // Editors may contribute even when can_contribute is false: is_current_user_editor=true
        // with can_contribute=false gives true.
        boolean canContribute = is_current_user_editor || can_contribute;
        return canContribute;
    }

    public void setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE collection_note_state) {
        this.collection_note_state = collection_note_state;
    }
}
