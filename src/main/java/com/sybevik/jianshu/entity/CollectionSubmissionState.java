/*
 * Enums for an article's inclusion state in a collection and for a submission's review state.
 */
package com.sybevik.jianshu.entity;

@Deprecated
public class CollectionSubmissionState {
    // 对应 文章是否(已収录／未入选／审核中)专题枚举
    public enum COLLECTION_NOTE_STATE {
        included, pending, not_included
    }

    // 已投稿专题的审核状态
    public enum SUBMISSION_STATE {
        approved, pending, declined, withdrawed
    }
}
