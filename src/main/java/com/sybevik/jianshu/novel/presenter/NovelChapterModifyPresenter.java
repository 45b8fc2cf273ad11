/*
 * Supports rearranging a notebook's chapters. loadLatestChapter fetches a chapter list for the
 * notebook and forwards it, and saveChapterOrder sends the adapter's current chapter order to the
 * server. Results go to an INovelChapterPresenter listener: after a successful save it hears
 * onSaveSuccess and then onGetDataCompleted, and on failure it hears onGetDataFailed.
 */
package com.sybevik.jianshu.novel.presenter;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;
import com.sybevik.jianshu.novel.adapter.NovelChapterItemModifyAdapter;
import com.sybevik.jianshu.novel.presenter.ipresenter.INovelChapterPresenter;

import java.util.HashMap;
import java.util.List;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ParseUtil2;

public class NovelChapterModifyPresenter {

    private final INovelChapterPresenter<List<ChapterRespModel>> listener;

    public NovelChapterModifyPresenter(INovelChapterPresenter<List<ChapterRespModel>> listener, NovelChapterItemModifyAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    /**
     * Guards loadLatestChapter against overlapping requests; it is set before the call and cleared
     * in onCompleted.
     */
    private boolean loading;
    private final NovelChapterItemModifyAdapter adapter;

    public void loadLatestChapter(long notebookId) {
        // An id of 0 or a request already running makes the call do nothing.
        if (notebookId == 0 || loading) {
            return;
        }
        loading = true;
        ApiManager.getInstance().getChapterList(String.valueOf(notebookId), 1, 1,
                true, new DefaultHttpCallback<List<ChapterRespModel>>() {

                    @Override
                    public void onSuccess(List<ChapterRespModel> chapters) {
                        // Null or empty results are dropped without telling the listener; a
                        // non-empty list is passed on as a refresh.
                        if (chapters != null && chapters.size() != 0) {
                            listener.onGetDataSuccessed(chapters, true);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        loading = false;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                    }
                });
    }

    public void saveChapterOrder(String notebookId) {
        if (adapter == null) {
            return;
        }

        // The adapter's list order is what gets saved, so it must reflect the user's arrangement
        // at the time of the call. A missing adapter or list skips the save without telling the
        // listener.
        List<ChapterRespModel> chapters = adapter.getChapters();
        if (chapters == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("id", notebookId);
        // Each chapter is keyed by its id, with its position as the value: chapters with ids 42
        // then 17 give seqs[42]=0 and seqs[17]=1. If two chapters share an id, only the later
        // position is kept.
        for (int i = 0; i < chapters.size(); i++) {
            params.put("seqs[" + chapters.get(i).id + "]", String.valueOf(i));
        }
        // The same string id is sent in the params and, parsed to a long, as the target of the
        // request.
        ApiManager.getInstance().exportNotesById(ParseUtil2.parseLongOrDefault(notebookId)
                , params, new DefaultHttpCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.logInfo("MSG", "response " + response);
                        listener.onSaveSuccess();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Runs in onCompleted, so on success it follows onSaveSuccess.
                        listener.onGetDataCompleted();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        LogUtil.logInfo("MSG", "error " + message);
                        listener.onGetDataFailed();
                    }
                });
    }
}
