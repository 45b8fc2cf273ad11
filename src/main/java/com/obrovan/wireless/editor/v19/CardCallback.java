/*
 * Handles the response for the user's function-card quantity before a timed publish. With at least
 * one card it asks the activity to request the timed publish. Otherwise it fetches card info for
 * timing_publish, tied to the activity's lifetime, and hands the result to CardInfoCallback, which
 * reuses this object's activity and callback.
 */
package com.obrovan.wireless.editor.v19;

import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.error.Error;
import com.sybevik.jianshu.core.http.models.FunctionCardModel;

import java.util.List;

import javax.annotation.Nullable;

import kotlin.jvm.functions.Function2;

class CardCallback extends BaseResponseObserver<FunctionCardModel> {
    final EditorV19Activity activity;
    final Function2 callback;

    CardCallback(EditorV19Activity activity, Function2 callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(FunctionCardModel model) {
        if(model != null && model.getQuantity() > 0 ){
            activity.requestTimingPublish(callback);
        } else {
            HttpClientManager.getApiService().getFunctionCardInfo("timing_publish")
                    .compose(HttpClientManager.wrapResponse())
                    .compose(activity.bindUntilDestroy())
                    .subscribe(new CardInfoCallback(CardCallback.this));
        }
    }

    @Override
    public void onError(int errorCode, @Nullable String message, @Nullable List<Error> errors) {
        // Closes the activity's large popup before the base class handles the error.
        activity.dismissLargePopupWindow();
        super.onError(errorCode, message, errors);
    }
}
