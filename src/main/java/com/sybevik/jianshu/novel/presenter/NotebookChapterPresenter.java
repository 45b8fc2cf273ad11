/*
 * Pages through a notebook's chapters in an order the caller gives and passes each page to a
 * DataLoadCallback, with no progress UI of its own. It keeps first-page, end-of-list and in-flight
 * flags. A request sequence number makes responses to requests replaced by refresh be ignored.
 */
package com.sybevik.jianshu.novel.presenter;

import android.content.Context;

import com.sybevik.jianshu.common.base.interfaces.DataLoadCallback;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;

import java.util.HashMap;
import java.util.List;

public class NotebookChapterPresenter {
    private boolean firstPage = true;
    private boolean reachedEnd = false;
    private boolean loading = false;
    private int requestSeq = 0;

    private final DataLoadCallback<List<ChapterRespModel>> listener;
    private long notebookId;

    public NotebookChapterPresenter(Context context, DataLoadCallback listener) {
        this.listener = listener;
    }

    public void setNotebookId(long notebookId) {
        this.notebookId = notebookId;
    }

    public void loadPage(int page, String order) {
        // A notebook id of 0, a reached end or a request in flight makes the call a no-op.
        if (notebookId == 0 || reachedEnd || loading) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Only "asc" and "desc" are sent as given, and any other value falls back to "desc". The
        // order must not be null, because switching on a null String throws NullPointerException.
        switch (order) {
            case "desc":
                params.put("order", "desc");
                break;
            case "asc":
                params.put("order", "asc");
                break;
            default:
                params.put("order", "desc");
                break;
        }
        params.put("page", String.valueOf(page));

        loading = true;
        // Each request captures its own number, and the callbacks below act only if it is still
        // the latest.
        final int seq = ++requestSeq;
        ApiManager.getInstance().getChapters(notebookId, params
                , new DefaultHttpCallback<List<ChapterRespModel>>() {
                    @Override
                    public void onSuccess(List<ChapterRespModel> chapters) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // The first page is reported with isRefresh true so the listener replaces
                        // its list.
                        listener.onGetDataSuccessed(chapters, firstPage);
                        if (firstPage) {
                            firstPage = false;
                        }
                        if (chapters == null || chapters.isEmpty()) {
                            reachedEnd = true;
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (seq != requestSeq) {
                            return;
                        }
                        listener.onGetDataCompleted();
                        // loading is released only after completion, which keeps page requests
                        // from overlapping.
                        loading = false;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (seq != requestSeq) {
                            return;
                        }
                        listener.onGetDataFailed();
                    }
                });
    }

    /**
     * Restarts from page 1 with the given order. A request still in flight is superseded and its
     * response is ignored.
     */
    public void refresh(String order) {
        firstPage = true;
        reachedEnd = false;
        loading = false;

        loadPage(1, order);
    }
}
