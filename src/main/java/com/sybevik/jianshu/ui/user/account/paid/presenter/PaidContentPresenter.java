/*
 * Loads the user's paid articles and paid novels and hands each result to a
 * PaidArticleOrNovelFragment. Articles are fetched by page number through ApiManager callbacks.
 * Novels are fetched through the Rx api service, paged by a sinceId cursor. Each load first turns
 * on the fragment's refreshing indicator, turns it off when the call ends, and shows the failed
 * view on error. A userId of -1 turns every load into a no-op that touches neither the network nor
 * the fragment.
 */
package com.sybevik.jianshu.ui.user.account.paid.presenter;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.paid.MinePaidArticleModel;
import com.sybevik.jianshu.core.http.models.paid.MinePaidNovelModel;
import com.sybevik.jianshu.ui.user.account.wallet.fragment.PaidArticleOrNovelFragment;

import java.util.List;

public class PaidContentPresenter {

    private PaidArticleOrNovelFragment fragment;
    /**
     * -1 is the sentinel that both loaders check before any request or UI change.
     */
    private long userId = -1;

    public PaidContentPresenter(PaidArticleOrNovelFragment fragment, long userId) {
        this.fragment = fragment;
        this.userId = userId;
    }

    public void loadFirstPage() {
        loadArticles(1);
    }

    public void loadArticles(final int page) {
        if (userId == -1) {
            return;
        }
        fragment.setRefresing(true);
        // Asks for 15 items per page. The final page parameter is captured by the callback and
        // sent back as the fragment's first-page flag, which is true only for page 1.
        ApiManager.getInstance().getPaidArticles(page, 15, new DefaultHttpCallback<List<MinePaidArticleModel>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                fragment.setRefresing(false);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                super.onFailure(statusCode, msg);
                fragment.showFailedView();
            }

            @Override
            public void onSuccess(List<MinePaidArticleModel> data) {
                fragment.onGetPaidArticleDataSuccess(data, page == 1);
            }
        });
    }

    /**
     * sinceId is the paging cursor for novels. firstPage is not derived from it; it goes straight
     * through to the fragment.
     */
    public void loadNovels(long sinceId, final boolean firstPage) {
        if (userId == -1) {
            return;
        }
        fragment.setRefresing(true);
        HttpClientManager.getApiService().getMyPaidNovels(sinceId)
                .compose(HttpClientManager.<List<MinePaidNovelModel>>wrapResponse())
                .subscribe(new BaseResponseObserver<List<MinePaidNovelModel>>(){
                    @Override
                    public void onSuccess(List<MinePaidNovelModel> result) {
                        fragment.onGetPaidNovelDataSuccess(result, firstPage);
                        // This observer has no onCompleted hook, unlike the article callback, so
                        // the indicator is cleared separately in onSuccess and in onError.
                        fragment.setRefresing(false);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, List<com.sybevik.jianshu.core.http.error.Error> errors) {
                        super.onError(errorCode, errorMessage, errors);
                        fragment.showFailedView();
                        fragment.setRefresing(false);
                    }
                });
    }
}
