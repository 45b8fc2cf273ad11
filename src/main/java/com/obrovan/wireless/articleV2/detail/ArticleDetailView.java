package com.obrovan.wireless.articleV2.detail;

import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.EnergyPointModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;

/**
 * This extends BasePresenter. Implementations expose article state, such as like and follow state,
 * the id and the loaded detail model, to their callers.
 */
public interface ArticleDetailView extends BasePresenter {

    boolean isLiked();

    void updateLikeState(boolean isLike, int likeCount);

    void updateFollowState(boolean isFollow, int likeCount);

    void refreshDetail();

    long getArticleId();

    ArticleDetailModel getArticleDetail();

    void requestEnergyPoint(DefaultHttpCallback<EnergyPointModel> defaultHttpCallback);


}
