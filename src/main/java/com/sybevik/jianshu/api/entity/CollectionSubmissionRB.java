/*
 * Submission status of a note in a collection, with remaining and used submission counts.
 */
package com.sybevik.jianshu.api.entity;

public class CollectionSubmissionRB extends BaseResponData{
    public boolean can_submission;
    public int collection_id;
    public String collection_note_state;
    public int note_id;
    public CollectionSubmissionState.SUBMISSION_STATE state;
    public int submissions_left;
    public int submitted_count;
}
