/*
 * Loads pages of the user's notes from the server and carries out per-note actions for a
 * PublishedArticleView: hiding, deleting and setting the top state. Unlike the draft presenter it
 * keeps no local cache, so start simply requests page 1. Each action shows the large progress
 * indicator, dismisses it in the callback's onCompleted, and reports a success flag to the view.
 */
package com.sybevik.jianshu.ui.user.userarticle;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UpdatedNote;

import java.util.List;

class PublishedArticlePresenterImpl implements PublishedArticlePresenter {

    private PublishedArticleView view;

    PublishedArticlePresenterImpl(PublishedArticleView view) {
        this.view = view;
    }

    /**
     * Page 1 is the only page that shows the full-screen progress, which is hidden in onCompleted.
     * A non-paid view sends the filter "all" where the draft presenter sends "false", and the
     * second flag is true here.
     */
    public void loadPage(final int page, int pageSize) {
        if (page == 1) {
            view.showProgress();
        }
        ApiManager.getInstance().getCommonNotes(false,
                true,
                page,
                pageSize, view.isPaid() ? "true" : "all", new DefaultHttpCallback<List<CommonNote>>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        view.showLoadError(page, code, message);
                    }

                    @Override
                    public void onSuccess(List<CommonNote> noteEntities) {
                        // A null list is reported as a parse error with code -1 rather than passed
                        // to the view.
                        if (noteEntities != null) {
                            view.onRequestNoteListSuccess(page, noteEntities);

                        } else {
                            view.showLoadError(page, -1, "解析数据发生错误");
                        }
                    }

                });
    }

    /**
     * Asks the server through getUpdatedNote and reports only success or failure for the id; the
     * returned note is ignored.
     */
    public void hideNote(final long id) {
        view.showLargeProgress();
        ApiManager.getInstance().getUpdatedNote(String.valueOf(id), new DefaultHttpCallback<UpdatedNote>() {

            @Override
            public void onSuccess(UpdatedNote data) {
                view.onUpdateResult(id, true);
            }

            @Override
            public void onCompleted() {
                view.dismissLargeProgress();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                view.onUpdateResult(id, false);
            }
        });
    }

    @Override
    public void start() {
        loadPage(1, view.getPageSize());
    }

    /**
     * Sends the requested top state for the note id. The position and the requested state are
     * echoed back through onShareStateChanged so the view knows which row and which state the
     * result belongs to.
     */
    public void setNoteShared(final int position, final long id, final boolean shared) {
        view.showLargeProgress();
        ApiManager.getInstance().setTopState(String.valueOf(id), shared, new DefaultHttpCallback<ResponseBean>() {

            @Override
            public void onCompleted() {
                view.dismissLargeProgress();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                view.onShareStateChanged(position, shared, false);
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                view.onShareStateChanged(position, shared, true);
            }
        });
    }


    /**
     * Deletes a server note through ApiManager's static getResponseBean call and reports the
     * outcome by id.
     */
    public void deleteNote(final long id) {
        view.showLargeProgress();
        ApiManager.getResponseBean(String.valueOf(id), new DefaultHttpCallback<ResponseBean>() {

            @Override
            public void onCompleted() {
                view.dismissLargeProgress();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                view.onDeleteResult(id, false);
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                view.onDeleteResult(id, true);
            }
        });

    }

}
