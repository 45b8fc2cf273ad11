/*
 * Collection data with owner, co-editors, counts, submission settings and the current user's
 * subscription and editor flags. isEditor checks edit rights by user id, first against the owner
 * and then against the co-editor list. The image is exposed either raw or as a sized thumbnail
 * URL.
 */
package com.sybevik.jianshu.api.entity;

import com.sybevik.jianshu.util.ImageUrlUtils;

import java.util.Iterator;
import java.util.List;

public class Collection extends BaseResponData {

    private static final long serialVersionUID = 1L;
    public long wordage;
    public String title;
    public String slug;
    public CommonUser owner;
    public String description;
    /**
     * Private, so reads go through getImage or getImageThumb.
     */
    private String image;
    public int notes_count;
    public int subscribers_count;
    /**
     * 最后一次有收录/移除文章的时间
     */
    public long newly_added_at;
    public long last_responded_at;

    /**
     * 该字段为标识管理员添加的collection
     */
    public String[] tags;
    /**
     * 当前用户是否订阅了该专题
     */
    public boolean is_subscribed;
    /**
     * 是否订阅专题推送
     */
    public boolean enable_subscription_push;
    /**
     * 是否可以投稿
     */
    public boolean can_contribute;
    public boolean audit_contribute;
    public int submission_count;


    /**
     * 当前用户是否是该专题的编辑
     */
    public boolean is_current_user_editor;
    public List<CoEditor> coeditors;
    /**
     * 被提交的收录文章ID，或者是目标要编辑的文章的ID
     */
    public long submissionId;
    public CollectionSubmissionState.COLLECTION_NOTE_STATE collection_note_state;

    public int average_response_time;

    //标识在TimelineAdapter中，是否已经开始取消专题订阅的状态
    public boolean local_isProcessing;

    /**
     * True when userRB's id equals the owner's id or any co-editor's id; a null userRB, or a null
     * owner together with null coeditors, gives false.
     */
    public boolean isEditor(UserRB userRB) {
        boolean isEditor = false;
        if (userRB != null) {
            if (owner != null && owner.id == userRB.id) {
                isEditor = true;
            } else {
                if (coeditors != null) {
                    for (CoEditor tmp : coeditors) {
                        if (tmp.id == userRB.id) {
                            isEditor = true;
                            break;
                        }
                    }
                }
            }
        }
        return isEditor;
    }



    public String getImage() {
        return image;
    }

    /**
     * The width is passed to ImageUrlUtils.getThumbUrl together with the raw image URL.
     */
    public String getImageThumb(int defaultWidth) {
        return ImageUrlUtils.getThumbUrl(image, defaultWidth);
    }
}
