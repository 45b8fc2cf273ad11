/*
 * Submission status for one note: whether it can be submitted, the number of submissions left, and
 * each collection's result state.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.List;

public class NoteSubmissionRecord extends ResponseBean {

    // 这篇文章可以投稿
    public boolean can_submission;
    // 剩余投稿次数
    public int submissions_left;
    // 投稿结果
    public List<CollectionSubmission> collection_submissions;


    /**
     * Pairs one collection with the state of the note's submission to it.
     */
    public static class CollectionSubmission extends ResponseBean {
        public CollectionSubmissionState.SUBMISSION_STATE state;
        public Collection collection;
    }
}
