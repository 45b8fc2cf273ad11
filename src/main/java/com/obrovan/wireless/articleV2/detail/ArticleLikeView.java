/*
 * Screen contract for a presenter handling article likes, downvotes and gifts. It toggles a
 * progress dialog, receives the article detail and like or downvote results together with the
 * article they apply to, lists remaining gifts and exposes its Activity.
 */
package com.obrovan.wireless.articleV2.detail;

import android.app.Activity;

import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.core.http.models.LikeArticleRB;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;

import java.util.List;

public interface ArticleLikeView extends BaseView {
     void showProgressDialog();
     void hideProgressDialog();
    void showArticleDetail(ArticleDetailModel articleDetailModel);

    void showDownvoteResult(ArticleDetailModel articleDetail, LikeArticleRB result);

    void showRemainGifts(List<RemainGiftRespModel> giftList);

    void showLikeResultWithPrompt(ArticleDetailModel articleDetail, LikeArticleRB result, boolean toast);

    void refreshLikeView();

     Activity getActivity();

}
