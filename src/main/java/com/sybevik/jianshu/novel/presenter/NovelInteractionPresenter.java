/*
 * Runs notebook-related network actions: loading the notebook, switching its subscription on or
 * off, loading its free note, and posting or deleting comments. Each result goes to the
 * INovelCommentPresenter view. The context must be a BaseJianShuActivity, which supplies the large
 * progress dialog and the lifetime binding used when deleting comments. Notebook loads and
 * free-note loads each have a flag that drops a second call while the first is still running.
 */
package com.sybevik.jianshu.novel.presenter;

import android.content.Context;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.error.Error;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.FreeNoteResp;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.presenter.ipresenter.INovelCommentPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovelInteractionPresenter {
    private final Context context;
    private final INovelCommentPresenter view;
    private final BaseJianShuActivity activity;

    /**
     * Each flag is set when its request starts and cleared in that request's onCompleted.
     */
    private boolean loadingNotebook;
    private boolean loadingFreeNote;

    public NovelInteractionPresenter(Context context, INovelCommentPresenter view) {
        this.loadingNotebook = false;
        this.loadingFreeNote = false;
        this.context = context;
        this.view = view;
        activity = (BaseJianShuActivity) context;
    }

    public void loadNotebook(String notebookid, boolean isStatusValid) {
        if (loadingNotebook) {
            return;
        }

        loadingNotebook = true;
        HashMap<String, String> params = new HashMap<>();
        // Requests the notebook with empty params. A success is always reported with isRefresh
        // true, and a failure calls onGetDataFailed.
        ApiManager.getInstance().createNotebookWithMap(notebookid, params,
                new DefaultHttpCallback<Notebook>() {
                    @Override
                    public void onSuccess(Notebook notebook) {
                        view.onGetDataSuccessed(notebook, true);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        loadingNotebook = false;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        view.onGetDataFailed();
                    }
                });
    }

    /**
     * 是否关注
     */
    public void setNotebookSubscription(String objectId, boolean on) {
        // The subscription target is the object id with ":notebook" appended, so "12" becomes
        // "12:notebook". The state is sent as "on" or "off".
        String concernObj = objectId + ":notebook";
        ApiManager.getInstance().addToNotebook(concernObj, on ? "on" : "off", (HttpCallback) new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean response) {
               view. handleResponse(response);
            }

            // Overridden with an empty body, so the default completion handling does not run for
            // this request.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                view.handleError(message);
            }

        });
    }

    /**
     * notebook must not be null, because its id is read directly.
     */
    public void loadFreeNote(Notebook notebook) {
        if (loadingFreeNote) {
            return;
        }

        loadingFreeNote = true;
        long notebookId = notebook.id;
        ApiManager.getInstance().getFreeNoteById(notebookId, new DefaultHttpCallback<FreeNoteResp>() {
            @Override
            public void onSuccess(FreeNoteResp freeNoteResp) {
                view.handleFreeNote(freeNoteResp);
            }

            @Override
            public void onCompleted() {
                loadingFreeNote = false;
            }

            // Failure runs the default failure handling and then tells the view loading has ended.
            // Success instead hands the free note to the view without that call.
            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                view.onLoadComplete();
            }
        });
    }

    public void postComment(String articleId, long parentId, String content, ArrayList<String> access_info_uuids) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        // parent_id is sent only for a positive parentId, so 0 or a negative value posts a
        // top-level comment.
        if (parentId > 0) {
            params.put("parent_id", parentId);
        }
        // The progress dialog shown here is dismissed on both success and error. On success the
        // toast comes first, then the view receives the new comment.
        activity.showLargeProgress();
        HttpClientManager.getApiService().addComment(articleId, params, access_info_uuids).compose(HttpClientManager.wrapResponse())
                .subscribe(new BaseResponseObserver<ArticleComment>() {
                    @Override
                    public void onError(int code, String message, List<Error> errors) {
                        super.onError(code, message, errors);
                        activity.dismissLargeProgress();
                    }

                    @Override
                    public void onSuccess(ArticleComment articleComment) {
                        SafeToast.showShort(context, context.getString(R.string.novel_comment_success));
                        activity.dismissLargeProgress();
                        view.handleComment(articleComment);
                    }
                });
    }

    public void deleteComment(final ArticleComment comment) {
        // One observer serves both endpoints. On success it shows a toast and tells the view which
        // comment to remove.
        BaseResponseObserver observer = new BaseResponseObserver<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean response) {
                SafeToast.showShort(context, context.getString(R.string.novel_delete_comment_success));
                view.handleCommentDeleted(comment);
            }
        };

        // Own comments and others' comments are removed through different endpoints
        if (comment.isOwnComment(UserSessionManager.getInstance().getCurrentUserId())) {
            // Both branches send the comment id together with its parent id.
            HttpClientManager.getApiService().deleteOwnComment(comment.id, comment.getParentId()).compose(HttpClientManager.wrapResponse())
                    .compose(activity.bindUntilDestroy())
                    .subscribe(observer);
        } else {
            HttpClientManager.getApiService().deleteOthersComment(comment.id, comment.getParentId()).compose(HttpClientManager.wrapResponse())
                    .compose(activity.bindUntilDestroy())
                    .subscribe(observer);
        }
    }
}
