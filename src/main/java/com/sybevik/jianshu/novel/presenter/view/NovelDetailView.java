package com.sybevik.jianshu.novel.presenter.view;

import com.sybevik.jianshu.core.http.models.FreeNoteResp;
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.pay.AccountModel;

/**
 * The novel screen as NovelDetailPresenter sees it: the book, its follow state, the first free
 * chapter and the reader's account (balance and coupons) for buying it.
 */
public interface NovelDetailView<T> {

    void onLoadStart();

    void onNotebookLoaded(T model, boolean isFirst);

    void onLoadFailed();

    void onFollowStart();

    void onFollowSuccess(NovelOrNoteBookSubscribeRB model);

    void onUnfollowStart();

    void onUnfollowSuccess(NovelOrNoteBookSubscribeRB model);

    void onFreeNoteLoaded(FreeNoteResp model);

    void onFreeNoteUnavailable();

    void onAccountStart();

    void onAccountLoaded(AccountModel account);
}
