/*
 * Submission overview for a note: whether more submissions are allowed, how many remain, and each
 * collection with its submission state.
 */
package com.sybevik.jianshu.api.entity;

import java.util.List;

public class NoteSubmissionRecord extends BaseResponData {
    public boolean can_submission;
    public int submissions_left;
    public List<CollectionSubmission> collection_submissions;

    public static class CollectionSubmission extends BaseResponData {
        public CollectionSubmissionState.SUBMISSION_STATE state;
        public Collection collection;
    }
}
