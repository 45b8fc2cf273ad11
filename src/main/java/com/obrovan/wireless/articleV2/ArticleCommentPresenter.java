/*
 * Loads, pages, posts and deletes comments for one article and reports the results to a
 * CommentListView. Paging state lives in fields: page is the next page to fetch, noMoreComments
 * stops loadMoreComments after an empty or failed first page, and loading drops new requests until
 * the current one's onCompleted clears it. loadWonderfulComments fetches a featured list and, when
 * that request completes, reloads the normal list from page one. setArticle must be called before
 * loading, because articleId and the own-only user id are read from the article.
 */
package com.obrovan.wireless.articleV2;

import android.content.Context;
import android.text.TextUtils;

import com.sybevik.jianshu.common.widget.dialogs.DialogHelper;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.obrovan.wireless.articleV2.comment.ArticleCommentOperator;
import com.obrovan.wireless.articleV2.detail.CommentListView;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.callback.ResultCallback;

public class ArticleCommentPresenter {

    private ArticleDetailModel article;

    private int page = 1;
    private String articleId;
    private boolean noMoreComments = false;
    private boolean loading = false;
    private String sortKey = "likes_count";
    private CommentListView listener;
    private DialogHelper dialog;
    /**
     * Set only when the listener also implements ArticleCommentOperator; loadComments uses it to
     * clear the adapter.
     */
    private ArticleCommentOperator commentOperator;

    public ArticleCommentPresenter(Context context, CommentListView listener, DialogHelper dialog) {
        this.listener = listener;
        this.dialog = dialog;
        if (listener instanceof ArticleCommentOperator) {
            this.commentOperator = (ArticleCommentOperator) listener;
        }
    }

    public void setArticle(ArticleDetailModel article) {
        this.article = article;
        articleId = String.valueOf(article.getId());
    }

    public void reloadComments(final boolean ownOnly, final String sortKey) {
        // Changing the sort resets page to 1; the reload itself requests page 1 either way.
        if (!TextUtils.equals(this.sortKey, sortKey)) {
            page = 1;
            this.sortKey = sortKey;
        }
        loadComments(1, articleId, ownOnly, sortKey, 0);
    }

    private void loadComments(final int requestPage, String articleId, final boolean ownOnly, final String sortedKey, final long cursor) {
        // Calls made while a request is in flight are dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;

        if (sortedKey == null) {
            throw new NullPointerException("sortedKey is null. ");
        }

        // Converts the cursor into an id window: desc asks for ids below it (maxId = cursor - 1),
        // asc for ids above it (sinceId = cursor + 1), and any other key sends 0 for both.
        // Example: cursor 500 with desc gives maxId 499; the reload's cursor 0 gives maxId -1 for
        // desc and sinceId 1 for asc.
        long starSinceId = 0;
        long maxId = 0;
        if (TextUtils.equals("desc", sortedKey)) {
            starSinceId = 0;
            maxId = cursor - 1;
        } else if (TextUtils.equals("asc", sortedKey)) {
            starSinceId = cursor + 1;
            maxId = 0;
        }

        // A first-page load replaces the list, so existing adapter rows are removed before the
        // request.
        if (requestPage == 1 && commentOperator.getMAdapter() != null) {
            commentOperator.getMAdapter().removeComments();
        }
        // Own-only filters by the article author's user id; 0 means no user filter.
        long userId = ownOnly ? article.getUser().getId() : 0L;
        ApiManager.getInstance().getComments(articleId, userId, 100, requestPage, 10, sortedKey,
                starSinceId, maxId, new DefaultHttpCallback<List<ArticleComment>>() {
                    @Override
                    public void onCompleted() {
                        loading = false;
                    }

                    @Override
                    public void onSuccess(List<ArticleComment> model) {
                        int size = model.size();
                        // An empty first page marks the list finished and shows the empty state
                        // instead of adding rows.
                        if (requestPage == 1) {
                            if (size == 0) {
                                noMoreComments = true;
                                listener.showEmptyComment(ownOnly);
                                return;
                            }
                            noMoreComments = false;
                        }
                        // page advances after each successful batch, so the next loadMoreComments
                        // asks for the following page; a later page that comes back empty is still
                        // added and still advances page.
                        listener.addComment(model, requestPage == 1);
                        page++;
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        //请求错误
                        if (page == 1) {
                            // Only a failure while page is still 1 shows the empty state; failures
                            // on later pages leave the list and page unchanged.
                            noMoreComments = true;
                            listener.showEmptyComment(ownOnly);
                        }
                    }
                });
    }

    public void resetPage() {
        // Leaves noMoreComments as it is.
        page = 1;
    }

    public void loadWonderfulComments(final boolean ownOnly, final String sortKey) {
        if (article == null) return;
        ApiManager.getInstance().getCommentsPage(article.getId(), 3, 0, 100, new DefaultHttpCallback<List<ArticleComment>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // The normal-list reload is chained here, so it runs after the featured request
                // finishes.
                reloadComments(ownOnly, sortKey);
            }

            @Override
            public void onSuccess(List<ArticleComment> model) {
                super.onSuccess(model);
                // Null or empty featured results add nothing, but the reload in onCompleted still
                // follows.
                if (model == null || model.isEmpty()) {
                    return;
                }

                listener.addWonderfulComment(model);
            }
        });
    }

    public void loadMoreComments(boolean ownOnly, String sortKey, long sinceId) {

        // Stays true until a first page returns rows.
        if (noMoreComments) {
            return;
        }

        loadComments(page, articleId, ownOnly, sortKey, sinceId);
    }

    public void postComment(final String articleId, long preCommentId, String comment, ArrayList<String> imageUrls, final ResultCallback<ArticleComment> callback) {

        // Needs setArticle to have been called, but posts to the articleId argument, not to the
        // stored article.
        if (article == null) return;

        ApiManager.getInstance().postCommentWithCallback(articleId, preCommentId, comment, imageUrls, new DefaultHttpCallback<ArticleComment>() {

            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                // The caller receives fail(null), without the error code or message.
                callback.fail(null);
            }

            @Override
            public void onSuccess(ArticleComment comment) {
                callback.success(comment);
            }
        });


    }

    public void deleteComment(ArticleComment comment) {
        if (comment == null) {
            return;
        }

        if (dialog != null) {
            // A blocking dialog opens before the request and is dismissed in onCompleted.
            dialog.showNonCancelable();
        }

        final long id = comment.id;
        // Ownership is checked against the current session user and selects which API call is made
        // below.
        final boolean isOwnComment = comment.isOwnComment(UserSessionManager.getInstance().getCurrentUserId());
        DefaultHttpCallback<ResponseBean> callback = new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onCompleted() {
                if (dialog != null) {
                    dialog.dismissNonCancelable();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                // Both outcomes report the comment that was passed in to the listener.
                listener.onDeleteCommentCompleted(false, comment);
            }

            @Override
            public void onSuccess(ResponseBean model) {
                listener.onDeleteCommentCompleted(true, comment);
            }
        };
        if (isOwnComment) {
            ApiManager.getInstance().followUser(id + "", callback);
        } else {
            ApiManager.getInstance().archiveNote(id + "", callback);
        }
    }
}
