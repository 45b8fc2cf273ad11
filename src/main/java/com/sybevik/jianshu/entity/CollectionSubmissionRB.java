/*
 * Submission status of a note to a collection: whether submitting is allowed, the submitted and
 * remaining counts, and the states.
 */
package com.sybevik.jianshu.entity;

public class CollectionSubmissionRB extends BaseResponData {
    /** id有返回，id是note_id */
    public int note_id;
    public boolean can_submission;
    public int collection_id;
    public int submitted_count;
    public String collection_note_state;
    public CollectionSubmissionState.SUBMISSION_STATE state;

    public int submissions_left;
}
