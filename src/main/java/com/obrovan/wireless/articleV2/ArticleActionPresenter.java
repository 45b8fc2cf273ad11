/*
 * Handles like, downvote, gift and energy-point actions for one article on behalf of an
 * ArticleLikeView. The article is set through setArticle and is read and changed in place by the
 * network callbacks, so the presenter and whoever passed it share one model object. Like, downvote
 * and energy requests first pass checkPreconditions, which returns early with a view refresh when
 * the user is logged out, offline or has no article set. A successful like or downvote response
 * flips the stored flag, moves the count by one with a floor of zero, and then updates the view.
 */
package com.obrovan.wireless.articleV2;

import android.app.Activity;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.activity.RxAppCompatActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.EnergyPointModel;
import com.sybevik.jianshu.core.http.models.LikeArticleRB;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.obrovan.article.R;
import com.obrovan.jshulib.widget.like.commonwidget.LikeEnergyCostDialog;
import com.obrovan.jshulib.widget.like.dialog.LikeEnergyOperator;
import com.obrovan.wireless.articleV2.detail.ArticleDetailView;
import com.obrovan.wireless.articleV2.detail.ArticleLikeView;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.NetworkUtil;

public class ArticleActionPresenter implements ArticleDetailView {

    private ArticleLikeView view;
    /**
     * Null until setArticle; getArticleId returns 0 and start does nothing while it is null.
     */
    private ArticleDetailModel article;

    public ArticleActionPresenter(ArticleLikeView view) {
        this.view = view;
    }

    @Override
    public boolean isOwnArticle() {
        // A missing user maps to id 0 before the session check.
        return UserSessionManager.getInstance().isUserId((article.getUser() == null) ? 0 : article.getUser().getId());
    }

    @Override
    public long getArticleId() {
        return article == null ? 0 :  article.getId();
    }

    @Override
    public ArticleDetailModel getArticleDetail() {
        return article;
    }

    /**
     * Checks run in order (login, then network, then article), and each failing branch refreshes
     * the like view before returning false.
     */
    public boolean checkPreconditions() {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(getActivity(), "login/callCommonLoginActivity");
            view.refreshLikeView();
            return false;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            SafeToast.showResId(AppContext.getContext(), R.string.network_not_connected);
            view.refreshLikeView();
            return false;
        }

        if (article == null) {
            view.refreshLikeView();
            return false;
        }

        return true;
    }

    public Activity getActivity() {
        return view.getActivity();
    }

    public boolean isCurrentUserAuthor() {
        if (getArticleDetail() == null) {
            return false;
        }

        // Compares the session user against the author id, whereas isOwnArticle uses the embedded
        // user's id.
        return UserSessionManager.getInstance().isUserId(getArticleDetail().getAuthorId());
    }

    public void requestRemainGifts() {
        // The progress dialog opens here and is hidden in onCompleted; a failure shows no message.
        view.showProgressDialog();
        ApiManager.getInstance().getRemainGifts(getArticleId(), new DefaultHttpCallback<List<RemainGiftRespModel>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                view.hideProgressDialog();
            }

            @Override
            public void onFailure(int code, String errMsg) {

            }

            @Override
            public void onSuccess(List<RemainGiftRespModel> model) {
                super.onSuccess(model);
                view.showRemainGifts(model);
            }
        });
    }

    @Override
    public void start() {

        if (article == null) {
            return;
        }
        view.showArticleDetail(article);

    }

    public void setArticle(ArticleDetailModel article) {
        this.article = article;
    }

    @Override
    public void giveGift() {

        // An author cannot gift their own article: a toast is shown and no request is sent.
        if (isCurrentUserAuthor()) {
            SafeToast.showShort(getActivity(), getActivity().getString(R.string.novel_can_not_purchase_own));
            return;
        }

        requestRemainGifts();

    }

    @Override
    public void requestEnergyPoint(final DefaultHttpCallback<EnergyPointModel> callback) {
        if (!checkPreconditions()) return;
        // The cast requires the view's activity to be an RxAppCompatActivity.
        LikeEnergyOperator.Companion.getInstance().requestEnergyPoint((RxAppCompatActivity) getActivity(), callback);
    }

    @Override
    public void updateLikeState(final boolean isByUser, int like) {

        if (!checkPreconditions()) return;

        // The requested state is the opposite of the current one, captured before the call so the
        // callback applies exactly the toggle that was sent.
        final boolean newLiked = !article.isLiked();

        ApiManager.getInstance().setArticleLike(String.valueOf(article.getId()), newLiked, like, new DefaultHttpCallback<LikeArticleRB>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                view.refreshLikeView();
            }

            @Override
            public void onSuccess(LikeArticleRB model) {

                // A null body ends the callback silently, leaving flag, count and view unchanged.
                if (model == null) return;

                int newCount;

                // Example: 5 likes and not liked gives newLiked true and a count of 6; already
                // liked with 5 gives 4.
                if (newLiked) {
                    newCount = article.getLikesCount() + 1;
                } else {
                    newCount = article.getLikesCount() - 1;
                }

                // Negative values become 0. For example, 0 likes after an unlike gives -1,
                // which is stored as 0.
                newCount = newCount < 0 ? 0 : newCount;

                article.setIsLiked(newLiked);
                article.setLikesCount(newCount);

                if (newLiked) {//点亮提示消耗点赞值
                    LikeEnergyCostDialog.Companion.showCostEnergyDialog(getActivity(), 1001, model);
                }

                view.showLikeResultWithPrompt(article, model, isByUser);

            }
        });


    }

    @Override
    public void updateDownvoteState(final boolean isByUser, int like) {
        if (!checkPreconditions()) return;

        // Same toggle pattern as likes, applied to the downvote flag and count.
        final boolean newDownvote = !article.isDownvoted();

        ApiManager.getInstance().setArticleLikeWithCount(String.valueOf(article.getId()), newDownvote, like, new DefaultHttpCallback<LikeArticleRB>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                view.refreshLikeView();
            }

            @Override
            public void onSuccess(LikeArticleRB model) {

                if (model == null) return;

                int newCount;

                if (newDownvote) {
                    newCount = article.getDownvotes_count() + 1;
                } else {
                    newCount = article.getDownvotes_count() - 1;
                }

                // Same clamp as likes: any negative value becomes 0.
                newCount = newCount < 0 ? 0 : newCount;

                article.setIsdownvoted(newDownvote);
                article.setDownvotes_count(newCount);
                // Unlike turning a like on, no energy-cost dialog is shown here.
                view.showDownvoteResult(article, model);
            }
        });
    }

    public void release() {

    }
}
