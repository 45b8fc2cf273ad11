/*
 * Loads a notebook's chapters page by page for CatalogFragment, in the adapter's display order,
 * and reports each page through the fragment's DataLoadCallback. Flags track the first page, the
 * end of the list and a request in flight. A sequence number lets refresh discard responses from
 * the requests it replaced.
 */
package com.sybevik.jianshu.novel.presenter;

import android.content.Context;

import com.sybevik.jianshu.common.base.interfaces.DataLoadCallback;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;
import com.sybevik.jianshu.novel.adapter.CatalogListAdapter;
import com.sybevik.jianshu.novel.fragment.CatalogFragment;

import java.util.HashMap;
import java.util.List;

public class CatalogPresenter {
    private boolean firstPage = true;
    private boolean reachedEnd = false;
    private boolean loading = false;
    /**
     * Incremented for each request. Callbacks whose captured value no longer matches are stale and
     * return early, so they cannot clear loading or touch the list. For example, if page 3 is in
     * flight as request 3 and refresh starts request 4, the page 3 response is dropped.
     */
    private int requestSeq = 0;

    private final CatalogListAdapter adapter;
    private final DataLoadCallback<List<ChapterRespModel>> listener;
    private final CatalogFragment fragment;
    private long notebookId;

    public CatalogPresenter(Context context, DataLoadCallback listener, CatalogListAdapter adapter) {
        this.listener = listener;
        // The listener must be a CatalogFragment, because it is cast here to drive the progress
        // view.
        this.fragment = (CatalogFragment) listener;
        this.adapter = adapter;
    }

    public void loadPage(int page) {
        // An unset notebook id (0), a reached end or a request in flight turns the call into a
        // no-op.
        if (notebookId == 0 || reachedEnd || loading) {
            return;
        }

        loading = true;
        final int seq = ++requestSeq;

        HashMap<String, String> params = new HashMap<>();
        params.put("order", adapter.getDisplayOrder());
        params.put("page", String.valueOf(page));

        if (firstPage) {
            fragment.showProgress();
        }

        ApiManager.getInstance(). getChapters(notebookId, params
                , new DefaultHttpCallback<List<ChapterRespModel>>() {
                    @Override
                    public void onSuccess(List<ChapterRespModel> chapters) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // firstPage is passed as isRefresh so the fragment replaces its list
                        // rather than appending; the flag is cleared after the callback.
                        listener.onGetDataSuccessed(chapters, firstPage);
                        if (firstPage) {
                            fragment.hideProgress();
                            firstPage = false;
                        }

                        // A null or empty page marks the end of the list, and only refresh clears
                        // that mark.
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
                        // loading is released only here, so the next page cannot start until the
                        // current request completes.
                        loading = false;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (seq != requestSeq) {
                            return;
                        }
                        fragment.hideProgress();
                        listener.onGetDataFailed();
                    }
                });
    }

    /**
     * Resets the paging flags and loading. A request still in flight is superseded and its
     * response is ignored.
     */
    public void refresh() {
        firstPage = true;
        reachedEnd = false;
        loading = false;

        loadPage(1);
    }

    public void setNotebookId(long notebookId) {
        this.notebookId = notebookId;
    }
}
