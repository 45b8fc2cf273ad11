/*
 * Lists a note's collection submissions, each pairing a submission state with its collection,
 * alongside whether further submission is allowed and how many remain.
 */
package com.sybevik.jianshu.entity;

import java.util.List;

/**
 * 投稿记录（已经投稿的记录 / 正在投稿的记录）
 */

public class NoteSubmissionRecord extends BaseResponData {

    public boolean can_submission;
    public int submissions_left;
    public List<CollectionSubmission> collection_submissions;

    public static class CollectionSubmission extends BaseResponData {
        public CollectionSubmissionState.SUBMISSION_STATE state;
        public Collection collection;
    }

}
