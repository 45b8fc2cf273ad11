/*
 * Last step of the share chain. It parses the page's cover-image JSON, sets the first source as
 * the cover and stores the whole list on the shared model, then opens the share screen.
 */
package com.obrovan.wireless.articleV2.preview;

import android.webkit.WebView;

import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.http.models.article.ArticleCoverModel;
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge;
import com.obrovan.wireless.articleV2.share.CallShareArticleManager;

class CoverImageCallback implements AbsJsBridge.INativeCallJsCallback {


	private final ShareContentCallback shareContent;

	CoverImageCallback(ShareContentCallback shareContent) {

		this.shareContent = shareContent;
	}

	@Override
	public void onResponse(WebView webView, String result) {
		ArticleCoverModel coverModel = JsonUtils.fromJsonOrNull(result, ArticleCoverModel.class);
		// Unparseable JSON, missing args or an empty source list leave the cover unset, but
		// sharing still launches.
		if (coverModel != null && coverModel.getArgs() != null && !coverModel.getArgs().getSrcs().isEmpty()) {
			shareContent.articleModel.setCover_image(coverModel.getArgs().getSrcs().get(0));
			shareContent.articleModel.setCoverimageModels(coverModel.getArgs().getSrcs());
		}
		// Reuses the activity and model held by the previous step in the chain.
		CallShareArticleManager.Companion.launch(shareContent.activity, shareContent.articleModel, null);
	}
}
