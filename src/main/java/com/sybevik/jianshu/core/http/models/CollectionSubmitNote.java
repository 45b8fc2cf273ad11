/*
 * Note title together with its COLLECTION_NOTE_STATE in a collection.
 */
package com.sybevik.jianshu.core.http.models;

public class CollectionSubmitNote extends ResponseBean {
    public CollectionSubmissionState.COLLECTION_NOTE_STATE collection_note_state;
    public String title;

}
