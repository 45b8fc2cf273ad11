/*
 * Polls the server for an order's payment state until the order is reported as paid. An unpaid
 * reply is turned into a ResultException so that retryWhen with PayRetryFunction can resubscribe,
 * which sends the status request again after a delay. A paid reply, or an error that is not
 * retried, reaches the caller's CallbackSubscriber. The Disposable of the latest poll is kept in a
 * static field so that cancelPolling can stop it.
 */
package com.sybevik.jianshu.jspay.util;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.CallbackSubscriber;
import com.sybevik.jianshu.core.http.error.ResultException;
import com.sybevik.jianshu.core.http.models.BaseResponseModel;
import com.sybevik.jianshu.core.http.models.OrderStatusRespModel;
import com.sybevik.jianshu.jspay.tools.PayRetryFunction;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import jianshu.foundation.event.RxSchedulers;
import jianshu.foundation.util.LogUtil;

public class OrderStatusPoller {
    /**
     * Holds only the most recent poll: a second pollOrderStatus call replaces the handle, and
     * cancelPolling then reaches only the new one.
     */
    private static Disposable subscription;

    public static void pollOrderStatus(String orderId, CallbackSubscriber<OrderStatusRespModel> callbackSubscriber) {
        subscription = ApiManager.getInstance().getOrderStatus(orderId)
                .flatMap(new Function<OrderStatusRespModel, Observable<BaseResponseModel<OrderStatusRespModel>>>() {
                    @Override
                    public Observable<BaseResponseModel<OrderStatusRespModel>> apply(OrderStatusRespModel model) throws Exception {
                        LogUtil.logVerbose("PayManager", "paid:" + model.isPaid());
                        //如果没有支付成功则返回异常
                        if (!model.isPaid()) {
                            // Turning an unpaid reply into an error is what drives the retry loop,
                            // since retryWhen reacts only to errors.
                            return Observable.error(new ResultException(8001));
                        } else {
                            // A new model marked as paid is emitted rather than the server's own
                            // model.
                            OrderStatusRespModel statusRespModel = new OrderStatusRespModel(true);
                            return Observable.just(new BaseResponseModel<>(statusRespModel));
                        }
                    }
                })
                .retryWhen(new PayRetryFunction(10))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(
                        callbackSubscriber.onNextConsumer,
                        callbackSubscriber.onErrorConsumer,
                        callbackSubscriber.onCompleteAction);
    }

    public static void cancelPolling() {
        // A call before any poll, or a repeated call, does nothing.
        if (subscription == null) {
            return;
        }
        if (!subscription.isDisposed()) {
            subscription.dispose();
        }
        subscription = null;
    }
}
