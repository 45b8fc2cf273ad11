/*
 * A note title paired with its collection note state.
 */
package com.sybevik.jianshu.entity;

public class CollectionSubmitNote extends BaseResponData {
	public String title;
	public CollectionSubmissionState.COLLECTION_NOTE_STATE collection_note_state;
}
