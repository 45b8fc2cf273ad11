/*
 * Receives the article's image list from the JS bridge, stores it on the shared article model and
 * opens the share screen. It then posts UI cleanup to the activity's handler, clearing web-view
 * focus and hiding the bottom image-share bar, and reaches package-visible fields of
 * X5ArticleDetailActivity to do it.
 */
package com.obrovan.wireless.articleV2;

import android.view.View;

import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.obrovan.wireless.articleV2.jsbrige.ArticleJsBridgeCallback;
import com.obrovan.wireless.articleV2.share.CallShareArticleManager;

import java.util.List;

class ArticleShareCallback implements ArticleJsBridgeCallback.ValueCallback2<List<String>> {
    final X5ArticleDetailActivity activity;
    final ArticleDetailModel model;

    ArticleShareCallback(X5ArticleDetailActivity activity, ArticleDetailModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void onValue(List<String> images) {
        model.setImageModels(images);
        CallShareArticleManager.Companion.launchFromArticle(activity, model, 2);
        // Posted rather than run inline, so the cleanup runs on the handler's thread after onValue
        // returns.
        activity.handler.post(() -> {
            activity.articleWebView.clearFocus();
            activity.rl_bottom_generate_img_share.setVisibility(View.GONE);
        });

    }
}
