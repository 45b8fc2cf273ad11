/*
 * Marker contract for the preview presenter that adds nothing to BasePresenter.
 */
package com.obrovan.wireless.articleV2.preview;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface ArticlePreviewPresenter extends BasePresenter {
}
