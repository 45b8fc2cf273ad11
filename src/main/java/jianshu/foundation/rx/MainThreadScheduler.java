package jianshu.foundation.rx;

import jianshu.foundation.event.RxSchedulers;

/**
 * Observes a stream on the main thread.
 */
public class MainThreadScheduler {

    public static <T> RxSchedulers.IoMainTransformer<T> mainThread() {
        return RxSchedulers.mainThread();
    }
}
