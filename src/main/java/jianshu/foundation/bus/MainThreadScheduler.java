package jianshu.foundation.bus;

import jianshu.foundation.event.RxSchedulers;

/**
 * Subscribes a stream on the io pool and observes it on the main thread.
 */
public class MainThreadScheduler {

    public static <T> RxSchedulers.IoMainTransformer<T> applySchedulers() {
        return RxSchedulers.applySchedulers();
    }
}
