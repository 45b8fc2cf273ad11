/*
 * Middle step of the share chain. It copies the HTML and cover flag from the page's content JSON
 * onto the shared model, then asks the page for cover images and passes itself to
 * CoverImageCallback.
 */
package com.obrovan.wireless.articleV2.preview;

import android.webkit.WebView;

import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.http.models.article.ArticleContentParamModel;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge;

class ShareContentCallback implements AbsJsBridge.INativeCallJsCallback {
	/**
	 * Package-private so that CoverImageCallback can read the model and the activity.
	 */
	final         ShareArticleModel articleModel;
	final         ArticlePreviewActivity     activity;


	ShareContentCallback(ArticlePreviewActivity activity,ShareArticleModel articleModel) {
		this.activity = activity;
		this.articleModel = articleModel;

	}

	@Override
	public void onResponse(WebView webView, String result) {
		ArticleContentParamModel articleContentParamModel = JsonUtils.fromJsonOrNull(result, ArticleContentParamModel.class);
		// When the result cannot be parsed, content is left unset and the chain still continues.
		if (articleContentParamModel != null && articleContentParamModel.getArgs() != null) {
			articleModel.setCanUseCover(articleContentParamModel.getArgs().getCanUseCover());
			articleModel.setContent(articleContentParamModel.getArgs().getHtml());
		}
		// Requests cover images even when the content step failed, so the share screen always
		// opens.
		activity.jsBridge.callJavascript("getAllCoverImgs", new CoverImageCallback(this));
	}
}
