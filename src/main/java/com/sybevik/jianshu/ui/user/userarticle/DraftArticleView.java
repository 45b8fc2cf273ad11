/*
 * Callbacks the draft presenter drives: list pages, outcomes of hide, delete and publish keyed by
 * id, and two levels of progress indicator.
 */
package com.sybevik.jianshu.ui.user.userarticle;

import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.core.http.models.CommonNote;

import java.util.List;

public interface DraftArticleView extends BaseView<ArticlePresenter> {

    void onRequestNoteListSuccess(int page, List<CommonNote> data);

    void showLoadError(int page, int code, String message);

    void onUpdateResult(long id, boolean success);

    void onDeleteResult(long id, boolean success);

    /**
     * code is 0 on success, -1 when the local draft can't be read, -2 when the server returns no
     * usable note, otherwise the HTTP failure code.
     */
    void onPublishResult(long localId, long noteId, boolean success,int code);

    boolean isPaid();

    int getPageSize();

    void dismissLargeProgress();

    void hideProgress();

    void showLargeProgress();

    void showProgress();

}
