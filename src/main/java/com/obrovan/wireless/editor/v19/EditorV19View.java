/*
 * Lists what the v19 editor screen exposes to its presenter: state queries such as image count,
 * markdown mode and paid publishing, progress display, and callbacks for image upload and delete,
 * saving, publishing and draft loading. Save and publish results pass a success flag with a code
 * and message, single-image callbacks are keyed by an image id string, and batch upload progress
 * reports counts against a total.
 */
package com.obrovan.wireless.editor.v19;

import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.core.http.models.CheckPublishNoteStateModel;
import com.sybevik.jianshu.core.http.models.PublishNotes;

import java.util.Map;

/*
 * <p>具体的操作以及view状态的变化</p>
 */
public interface EditorV19View extends BaseView<EditorV19Presenter> {

    int getImageCount();


    boolean hideUploadTips();

    boolean isMarkdownMode();

    boolean isShareSave();

    boolean isPublishPaidNote();

    void showProgress();

    void hideProgress();

    void finish();

    boolean isPaidPublishInProgress();

    void onUploadImageSuccess(String imageId, String url);

    void onUploadImageFailed(String imageId, String message);

    void onDeleteFailed();

    void onUploadImageProgress(String url, String imageId, int progress);

    void onDeleteSuccess();

    void updateNotes(PublishNotes data);

    void onSaveResult(boolean success, int code, String message);

    void onPublishResult(boolean success, int code, String message);

    void onArticlePublished(long noteId, String message, boolean isPublish);

    void onArticleSaved(long noteId, String message, boolean isUpdate);

    void showPublishNotes(PublishNotes notes);

    void showPublishState(CheckPublishNoteStateModel result);

    void onSaveDraftComplete(boolean success);

    void setPublishEnabled(boolean enabled);

    void onUploadImagesFailed(Map<String, String> failedImages);

    /**
     * The parameter order is scheduled time, reprintable, success, markdown, then title and
     * content.
     */
    void onDraftLoaded(long scheduledAt, boolean reprintable, boolean success, boolean markdown,String title, String content);

    boolean onImagesUploadProgress(int uploaded, int total);

    boolean onImagesUploadFailed(int failed, int total);
}
