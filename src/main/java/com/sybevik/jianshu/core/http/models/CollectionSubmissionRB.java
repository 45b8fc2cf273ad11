/*
 * Submission status for a note in a collection, with counts and ids.
 */
package com.sybevik.jianshu.core.http.models;

public class CollectionSubmissionRB extends ResponseBean {
    /**
     * Plain string here, while state uses the SUBMISSION_STATE enum.
     */
    public String collection_note_state;
    public boolean can_submission;
    public CollectionSubmissionState.SUBMISSION_STATE state;
    public int submitted_count;   //投稿数量
    public int collection_id;
    public int note_id;
    public int submissions_left;  //剩余投稿数量
}
