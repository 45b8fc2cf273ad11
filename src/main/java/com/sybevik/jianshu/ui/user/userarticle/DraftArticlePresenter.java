/*
 * Loads and manages the user's unpublished articles, merges drafts kept in the local database with
 * pages of notes fetched from the server, and drives a DraftArticleView with the results. start
 * reads all local drafts first, shows them at once and caches them, and only then asks the server
 * for page 1, so the cache is filled before the first page arrives and can be put at its head.
 * Hide, delete and publish each show the large progress indicator, call the server, and report a
 * success flag keyed by the item's id back to the view. Publishing reads a draft from the local
 * store in one of two formats, chosen by platform version, uploads it, and deletes the local copy
 * once the server returns a note.
 */
package com.sybevik.jianshu.ui.user.userarticle;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.core.db.helper.ArticleDraftDaoHelper;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.EditorBody;
import com.sybevik.jianshu.core.http.models.PublishNotes;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UpdatedNote;
import com.sybevik.jianshu.core.http.models.editor.DraftV19Entity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DefaultObserver;

import java.util.List;

import jianshu.foundation.event.RxSchedulers;

class DraftArticlePresenter implements ArticlePresenter {

    /**
     * The single target for every callback; it is set once in the constructor.
     */
    private DraftArticleView view;
    /**
     * Local drafts from the last start() query; null until that query delivers. Only page-1 server
     * results are merged with it.
     */
    private List<CommonNote> cachedDrafts;

    public DraftArticlePresenter(DraftArticleView view) {
        this.view = view;
    }

    /**
     * Requests one page of the user's notes. Page 1 is the first page and the only one that shows
     * the full-screen progress and receives the cached drafts. The view's paid flag is sent as the
     * string "true" or "false".
     */
    public void loadPage(final int page, int pageSize) {
        if (page == 1) {
            view.showProgress();
        }
        ApiManager.getInstance().getCommonNotes(false, false, page, pageSize, view.isPaid() ? "true" : "false", new DefaultHttpCallback<List<CommonNote>>() {
            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                view.hideProgress();
                view.showLoadError(page, code, message);
            }

            @Override
            public void onSuccess(List<CommonNote> noteEntities) {
                view.hideProgress();
                // Local drafts go ahead of the server notes on page 1 only. For example, 2 cached
                // drafts and 10 returned notes give a list of 12 with the drafts at positions 0
                // and 1. If the server returns null, the drafts alone are shown instead of an
                // error. addAll changes the list the callback received.
                if (page == 1 && cachedDrafts != null && cachedDrafts.size() > 0) {
                    if (noteEntities == null) {
                        noteEntities = cachedDrafts;
                    }else {
                        noteEntities.addAll(0,cachedDrafts);
                    }
                }
                // A null list with no cached drafts to fall back on is reported as a parse error
                // with code -1.
                if (noteEntities != null) {
                    view.onRequestNoteListSuccess(page, noteEntities);

                } else {
                    view.showLoadError(page, -1, "解析数据发生错误");
                }
            }

        });
    }

    /**
     * Shows the blocking progress, asks the server about the note id and reports only success or
     * failure to the view; the returned note itself is not used. The progress is dismissed in
     * onCompleted, not in the success or failure paths.
     */
    public void hideNote(final long id) {
        view.showLargeProgress();
        ApiManager.getInstance().getLatestNote(String.valueOf(id), new DefaultHttpCallback<UpdatedNote>() {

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
        // Reads every local draft through the RxSchedulers schedulers, then loads server page 1
        // whether the read succeeded or failed, so a failing local query still leads to the server
        // list.
        Observable.create(new ObservableOnSubscribe<List<CommonNote>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CommonNote>> emitter) throws Exception {
                emitter.onNext(ArticleDraftDaoHelper.queryAll());
                emitter.onComplete();
            }
        }).compose(RxSchedulers.applySchedulers()).subscribe(new DefaultObserver<List<CommonNote>>() {
            @Override
            public void onNext(List<CommonNote> noteEntities) {
                cachedDrafts = noteEntities;
                // Non-empty drafts are shown right away with page 0, before any server data; the
                // same list is later put at the head of page 1.
                if (noteEntities != null && noteEntities.size() > 0) {
                    view.hideProgress();
                    view.onRequestNoteListSuccess(0, noteEntities);
                }
            }

            @Override
            public void onError(Throwable e) {
                loadPage(1, view.getPageSize());
            }

            @Override
            public void onComplete() {
                // onComplete follows onNext, so cachedDrafts is already set when the page-1
                // request starts.
                loadPage(1, view.getPageSize());
            }
        });

    }

    /**
     * Deletes a server note by id through ApiManager's static getResponseBean call and reports the
     * outcome with onDeleteResult. Local drafts are removed with deleteDraft instead.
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

    /**
     * Publishes a local draft by its local id. Devices at KitKat or newer read it in the
     * DraftV19Entity format and older ones in the EditorBody format. A failed read dismisses the
     * progress and reports failure with code -1. A successful read hands the draft to the matching
     * upload method, which dismisses the progress itself.
     */
    public void publishDraft(final long draftId) {
        view.showLargeProgress();
        if (DeviceUiUtils.isAtLeastKitKat()) {
            ArticleDraftDaoHelper.asyncQuery(draftId, new DefaultObserver<DraftV19Entity>() {
                @Override
                public void onNext(DraftV19Entity draftV19Entity) {
                    uploadDraft(draftV19Entity);
                }

                @Override
                public void onError(Throwable e) {
                    view.dismissLargeProgress();
                    view.onPublishResult(draftId, 0, false, -1);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // drafts stored in the old format
            ArticleDraftDaoHelper.asyncQueryOld(draftId, new DefaultObserver<EditorBody>() {
                @Override
                public void onNext(EditorBody editorBody) {
                    uploadOldDraft(editorBody);

                }

                @Override
                public void onError(Throwable e) {
                    view.dismissLargeProgress();
                    view.onPublishResult(draftId, 0, false, -1);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Uploads a new-format draft with shared cleared before its post parameters are built. The
     * view gets code 0 and the server note id on success, code -2 when the response is null or has
     * no positive note id, and the HTTP failure code otherwise. The local copy is deleted only
     * after a success is reported.
     */
    private void uploadDraft(final DraftV19Entity draft) {
        draft.shared = false;
        ApiManager.getInstance().publishNote(draft.getPostParams(false), new DefaultHttpCallback<PublishNotes>() {

            @Override
            public void onSuccess(PublishNotes data) {
                if (data != null && data.getNoteId() > 0) {
                    view.onPublishResult(draft._id, data.getNoteId(), true,0);
                    ArticleDraftDaoHelper.delete(draft._id);
                } else {
                    view.onPublishResult(draft._id, 0, false,-2);
                }
            }

            @Override
            public void onCompleted() {
                view.dismissLargeProgress();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                view.onPublishResult(draft._id, 0, false, code);
            }
        });
    }

    /**
     * Same flow for old-format drafts, except that any non-null response counts as success and its
     * note id is passed on as it is.
     */
    private void uploadOldDraft(final EditorBody draft) {
        draft.shared = false;
        ApiManager.getInstance().publishNote(draft.getPublishPostParams(), new DefaultHttpCallback<PublishNotes>() {
            @Override
            public void onSuccess(PublishNotes response) {
                if (response != null) {
                    view.onPublishResult(draft._id, response.getNoteId(), true,0);
                    ArticleDraftDaoHelper.delete(draft._id);
                } else {
                    view.onPublishResult(draft._id, 0, false,-2);
                }
            }

            @Override
            public void onCompleted() {
                view.dismissLargeProgress();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                view.onPublishResult(draft._id, 0, false, code);
            }
        });
    }

    /**
     * Removes only the local copy of a draft; no server call is made and the view is not notified.
     */
    public void deleteDraft(long id) {
        ArticleDraftDaoHelper.delete(id);
    }
}
