/*
 * Collection response entity holding the owner, co-editors, counts, tags, submission state and
 * subscription flags. isEditor decides whether a given user counts as an editor of it.
 */
package com.sybevik.jianshu.entity;

import java.util.List;

@Deprecated
public class Collection extends BaseResponData {
	private static final long serialVersionUID = 1L;
    public String slug;
    public String title;
    public CommonUser owner;
    public int subscribers_count;
    public int notes_count;
    /**
     * Kept private and read only through getImage.
     */
    private String image;
    public String description;

    public long wordage;
    public boolean is_current_user_editor;

    public List<CoEditor> coeditors; // 管理员

    public int submission_count; // 投稿数目
    public long newly_added_at;
    public long submissionId = 0;
    public boolean local_isProcessing = false;

    public boolean enable_subscription_push;// 免打扰状态:TRUE/FALSE

    public CollectionSubmissionState.COLLECTION_NOTE_STATE collection_note_state;// 此时对应的文章投稿到
    // 专题的状态

    public String[] tags; // 标签数组：["前端开发","HTML5"]
    public boolean can_contribute; // 是否可以投稿
    public boolean audit_contribute; // 是否开启审投稿核功能
    public boolean is_subscribed; // 是否关注
    public long last_responded_at;
    public int average_response_time;

    /**
     * Returns true when the user is the owner or any listed co-editor, compared by numeric id. A
     * null user, or a non-matching owner with a null co-editor list, yields false. For example,
     * owner id 7 and user id 7 returns true without scanning the co-editors. Owner id 7 with
     * co-editors 3 and 9 and user id 9 returns true at the second co-editor.
     */
    public boolean isEditor(UserRB user) {
        boolean isE = false;
        if (user != null) {
            if (owner != null && owner.id == user.id) {
                isE = true;
            } else {
                if (coeditors != null) {
                    for (CoEditor coEditor : coeditors) {
                        if (coEditor.id == user.id) {
                            isE = true;
                            break;
                        }
                    }
                }
            }
        }
        return isE;
    }

    public String getImage() {
        return image;
    }
}
