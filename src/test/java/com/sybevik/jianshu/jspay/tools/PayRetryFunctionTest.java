package com.sybevik.jianshu.jspay.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sybevik.jianshu.core.http.error.ResultException;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PayRetryFunctionTest {

    private Throwable run(Throwable error, int maxRetries, AtomicInteger subscriptions) {
        try {
            Observable.defer(() -> {
                subscriptions.incrementAndGet();
                return Observable.error(error);
            }).retryWhen(new PayRetryFunction(maxRetries)).blockingSubscribe();
        } catch (RuntimeException e) {
            return e.getCause() != null ? e.getCause() : e;
        }
        return null;
    }

    @Test
    public void unpaidOrderIsAskedAgainUntilTheLimitThenFails() {
        AtomicInteger subscriptions = new AtomicInteger();
        ResultException unpaid = new ResultException(ResultException.ORDER_NOT_PAID);
        assertSame(unpaid, run(unpaid, 3, subscriptions));
        assertEquals(3, subscriptions.get());
    }

    @Test
    public void otherErrorsFailAtOnce() {
        AtomicInteger subscriptions = new AtomicInteger();
        IOException network = new IOException("down");
        assertSame(network, run(network, 3, subscriptions));
        assertEquals(1, subscriptions.get());
        subscriptions.set(0);
        run(new ResultException(500), 3, subscriptions);
        assertEquals(1, subscriptions.get());
    }
}
