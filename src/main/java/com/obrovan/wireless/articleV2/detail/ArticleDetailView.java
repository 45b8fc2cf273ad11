package com.obrovan.wireless.articleV2.detail;

import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.EnergyPointModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;

/**
 * This extends BasePresenter. Implementations expose article state, such as whether the article is
 * the user's own, the id and the loaded detail model, to their callers.
 */
public interface ArticleDetailView extends BasePresenter {

    boolean isOwnArticle();

    void updateLikeState(boolean isByUser, int like);

    void updateDownvoteState(boolean isByUser, int like);

    void giveGift();

    long getArticleId();

    ArticleDetailModel getArticleDetail();

    void requestEnergyPoint(DefaultHttpCallback<EnergyPointModel> defaultHttpCallback);


}
