/*
 * Wraps four collection requests on ApiManager (submit, add directly, delete, withdraw) and
 * reports each one through the OperationCallback given at construction, tagged with its
 * COLLECTION_OPERATION. Each response path calls onResult exactly once: a null body or onFailure
 * gives success false with a null state, and -1 fills any count or id the response lacks.
 */
package com.sybevik.jianshu.ui.submission.net;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionRB;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionState;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.obrovan.wireless.tracker.EventTracker;
import jianshu.foundation.AppState;

public class CollectionOptNet {
    private Object owner;
    /**
     * Must be non-null: every response handler calls it without a check.
     */
    private OperationCallback callback;

    public CollectionOptNet(Object owner, OperationCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Success passes the server's state, submissions_left and id (as submissionId); a null body is
     * reported as failure, just like an HTTP error.
     */
    public void submitToCollection(long collectionId, final long noteId) {
        ApiManager.getInstance().submitCollectionNote(collectionId, String.valueOf(noteId), new DefaultHttpCallback<CollectionSubmissionRB>() {

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                callback.onResult(false, null, COLLECTION_OPERATION.SUBMISSION, -1, -1);
            }

            @Override
            public void onSuccess(CollectionSubmissionRB result) {
                if (result != null) {
                    callback.onResult(true, result.state, COLLECTION_OPERATION.SUBMISSION,
                            result.submissions_left, result.id);
                } else {
                    callback.onResult(false, null, COLLECTION_OPERATION.SUBMISSION,
                            -1, -1);
                }
            }
        });
    }

    public void addToCollection(long collectionId, long noteId) {
        // Both ids go out as strings; any non-null note counts as success and is reported as
        // approved, with -1 for count and id.
        ApiManager.getInstance().getCollectionNote(String.valueOf(collectionId), String.valueOf(noteId), new DefaultHttpCallback<TimelineRB.CollectionNoteObj>() {
            @Override
            public void onSuccess(TimelineRB.CollectionNoteObj result) {
                if (result != null) {
                    callback.onResult(true, CollectionSubmissionState.SUBMISSION_STATE.approved, COLLECTION_OPERATION.ADD, -1, -1);
                } else {
                    callback.onResult(false, null, COLLECTION_OPERATION.ADD, -1, -1);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                callback.onResult(false, null, COLLECTION_OPERATION.ADD, -1, -1);
            }
        });
    }

    /**
     * The response body is ignored: any onSuccess reports true, and onFailure reports false
     * without calling the base failure handler.
     */
    public void deleteSubmission(long collectionId, long noteId) {
        ApiManager.getInstance().deleteCollectionNote(String.valueOf(collectionId), String.valueOf(noteId), new DefaultHttpCallback<ResponseBean>() {

            @Override
            public void onFailure(int code, String message) {
                callback.onResult(false, null, COLLECTION_OPERATION.DELETE, -1, -1);
            }

            @Override
            public void onSuccess(ResponseBean result) {
                callback.onResult(true, null, COLLECTION_OPERATION.DELETE, -1, -1);
            }
        });
    }

    /**
     * Only the remaining submission count comes back; submissionId stays -1.
     */
    public void withdraw(long submissionId) {
        ApiManager.getInstance().withdrawCollectionSubmission(String.valueOf(submissionId), new DefaultHttpCallback<CollectionSubmissionRB>() {
            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                callback.onResult(false, null, COLLECTION_OPERATION.WITHDRAW, -1, -1);
            }

            @Override
            public void onSuccess(CollectionSubmissionRB result) {
                if (result != null) {
                    callback.onResult(true, result.state, COLLECTION_OPERATION.WITHDRAW, result.submissions_left, -1);
                } else {
                    callback.onResult(false, null, COLLECTION_OPERATION.WITHDRAW, -1, -1);
                }
            }
        });
    }

    /**
     * SUBMISSION, ADD and DELETE map to the methods above; DELETE also logs remove_from_collection
     * whatever the request's outcome. A WITHDRAW value matches no case, so nothing is sent and the
     * callback is not called.
     */
    public void performOperation(long collectionId, long noteId, COLLECTION_OPERATION collectionOperation) {
        switch (collectionOperation) {
            case SUBMISSION:
                submitToCollection(collectionId, noteId);
                break;
            case ADD:
                addToCollection(collectionId, noteId);
                break;
            case DELETE:
                deleteSubmission(collectionId, noteId);
                EventTracker.trackEventAndLog(AppState.getContext(), "remove_from_collection");
                break;
        }
    }

    public enum COLLECTION_OPERATION {
        SUBMISSION,
        ADD,
        DELETE,
        WITHDRAW
    }

    /**
     * success false always arrives with a null state and -1 for both numbers; -1 also marks a
     * number the operation does not return.
     */
    public interface OperationCallback {
        void onResult(boolean success, CollectionSubmissionState.SUBMISSION_STATE state, COLLECTION_OPERATION collectionOperation,int submissionsLeft,long submissionId);
    }
}
