/*
 * Groups two enums: a note's inclusion state in a collection and a submission's review state;
 * constants map by exact name, so keep the lowercase spelling.
 */
package com.sybevik.jianshu.api.entity;

public class CollectionSubmissionState {

    public enum COLLECTION_NOTE_STATE {
        included,
        pending,
        not_included
    }


    public enum SUBMISSION_STATE {
        /**
         * 收录
         */
        approved,
        /**
         * 待审核
         */
        pending,
        /**
         * 被拒绝
         */
        declined,
        /**
         * 撤掉收录
         */
        withdrawed
    }
}
