/*
 * Result callback for a push-enable request on the article detail screen: a non-null result shows
 * its server message as a short toast over the activity, while a null result or a failure shows
 * nothing.
 */
package com.obrovan.wireless.articleV2;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.models.PushEnableEntity;

import jianshu.foundation.callback.ErrorResultCallback;

class PushEnableCallback implements ErrorResultCallback<PushEnableEntity, Void> {
    final X5ArticleDetailActivity activity;

    PushEnableCallback(X5ArticleDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(PushEnableEntity pushEnableEntity) {
        if (pushEnableEntity != null) {
            SafeToast.showShort(activity, pushEnableEntity.message);
        }
    }

    @Override
    public void fail(Void error) {

    }
}
