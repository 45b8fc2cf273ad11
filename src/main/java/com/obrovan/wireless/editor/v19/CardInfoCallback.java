/*
 * Receives timing_publish card info and shows the card pay window, passing on the callback that
 * CardCallback received.
 */
package com.obrovan.wireless.editor.v19;

import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.error.Error;
import com.sybevik.jianshu.core.http.models.FunctionCardInfoModel;

import java.util.List;

import javax.annotation.Nullable;

class CardInfoCallback extends BaseResponseObserver<FunctionCardInfoModel> {

    final CardCallback cardCallback;

    CardInfoCallback(CardCallback cardCallback) {
        this.cardCallback = cardCallback;
    }

    @Override
    public void onSuccess(FunctionCardInfoModel model) {
        // Dismissed first so the popup closes even when the model is null and nothing is shown.
        cardCallback.activity.dismissLargePopupWindow();
        if (model == null)return;
        cardCallback.activity.showCardPayWindow(model, cardCallback.callback);
    }

    @Override
    public void onError(int errorCode, @Nullable String message, @Nullable List<Error> errors) {
        cardCallback.activity.dismissLargePopupWindow();
        super.onError(errorCode, message, errors);
    }
}
