package com.obrovan.wireless.articleV2.preview;

import android.content.Context;

import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.core.http.models.ArticlePreviewRB;

/**
 * Callbacks the presenter drives on the preview screen. ArticlePreviewActivity ignores
 * onPublishFinished when success is false.
 */
public interface ArticlePreviewView extends BaseView<ArticlePreviewPresenter> {
	void onLoadEmpty();

	void showProgress();

	void hideProgress();

	void finishWithResult();

	void onPublishFinished(long noteId, boolean success);

    Context getContext();

	void onArticleLoaded(String content, ArticlePreviewRB articlePreview);
}
