/*
 * Callbacks the published-notes presenter drives: pages of notes, load errors, outcomes of hide,
 * delete and top-state changes, and two progress indicators.
 */
package com.sybevik.jianshu.ui.user.userarticle;

import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.core.http.models.CommonNote;

import java.util.List;

public interface PublishedArticleView extends BaseView<ArticlePresenter> {

    void onRequestNoteListSuccess(int page, List<CommonNote> data);

    void showLoadError(int page, int code, String message);

    /**
     * isTop carries the state that was requested, not one read back from the server.
     */
    void onShareStateChanged(int position, boolean isTop, boolean success);

    void onUpdateResult(long id, boolean success);

    void onDeleteResult(long id, boolean success);
    boolean isPaid();
    int getPageSize();

    void dismissLargeProgress();

    void hideProgress();

    void showLargeProgress();

    void showProgress();
}
