/*
 * Decides, for RxJava retryWhen, whether a failed source is subscribed to again. Each upstream
 * error that is a ResultException flagged as a retry error triggers a delayed resubscription until
 * the count reaches maxRetries. Any other error, or one past the limit, ends the chain with that
 * error.
 */
package com.sybevik.jianshu.jspay.tools;

import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.error.ResultException;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import jianshu.foundation.util.LogUtil;

public class PayRetryFunction implements Function<Observable<? extends Throwable>, Observable<?>> {

    /**
     * Counts retry errors over the instance's whole life and is never reset, so each chain needs
     * its own instance.
     */
    private int retryCount;
    private int maxRetries;

    public PayRetryFunction(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> observable) {
        return observable.flatMap(new Function<Throwable, Observable<?>>() {
            @Override
            public Observable<?> apply(Throwable throwable) {
                if (throwable instanceof ResultException && ((ResultException) throwable).isRetryError()) {
                    // With maxRetries 10, counts 1 to 9 pass, so the source is retried nine times
                    // and the tenth retry error is passed on.
                    if (++retryCount < maxRetries) {
                        //未超过最大次数时延迟后重试，间隔视环境为5秒或0.5秒
                        int milliseconds = ApiHost.isSgEnvironment() ? 5000 : 500;
                        LogUtil.logVerbose("PayManager", "count:" + retryCount);
                        return Observable.timer(milliseconds, TimeUnit.MILLISECONDS);
                    }
                }
                return Observable.error(throwable);
            }
        });
    }
}
