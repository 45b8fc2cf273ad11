/*
 * A note title with its inclusion state in a collection.
 */
package com.sybevik.jianshu.api.entity;

public class CollectionSubmitNote extends BaseResponData {
    public String title;
    public CollectionSubmissionState.COLLECTION_NOTE_STATE collection_note_state;
}
