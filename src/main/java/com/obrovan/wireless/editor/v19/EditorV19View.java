package com.obrovan.wireless.editor.v19;

import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.core.http.models.CheckPublishNoteStateModel;
import com.sybevik.jianshu.core.http.models.PublishNotes;

import java.util.Map;

/*
 * <p>具体的操作以及view状态的变化</p>
 */
public interface EditorV19View extends BaseView<EditorV19Presenter> {

    int getEditorMode();


    boolean hasUnsavedChanges();

    boolean isDraftSaved();

    boolean isScheduledPublishEnabled();

    boolean isPublishPaidNote();

    void showProgress();

    void hideProgress();

    void finish();

    boolean isSharePublish();

    void showArticleLink(String articleUrl, String qrUrl);

    void showShareDialog(String articleUrl, String qrUrl);

    void showSaveDialog();

    void showConfirmDialog(String title, String content, int pageSource);

    void dismissDialog();

    void updateNotes(PublishNotes data);

    void onSaveResult(boolean success, int id, String msg);

    void onPublishResult(boolean success, int id, String msg);

    /**
     * Takes a long id, unlike the int id passed to onSaveResult and onPublishResult.
     */
    void onArticlePublished(long id, String title, boolean hasNotebook);

    void onArticleSaved(long id, String title, boolean hasNotebook);

    void showPublishNotes(PublishNotes notes);

    void showPublishState(CheckPublishNoteStateModel result);

    void setSaveEnabled(boolean enabled);

    void setPublishEnabled(boolean enabled);

    void showExtraParams(Map<String, String> params);

    /**
     * Argument order differs from EditorLaunchParams.updateDraftMeta, and this method takes paid
     * rather than reprintable.
     */
    void onPublishSettingsUpdated(long pubAt, boolean shared, boolean paid, boolean markdown,String title, String content);

    boolean isValidLength(int titleLength, int contentLength);

    boolean isWithinLimit(int titleLength, int contentLength);
}
