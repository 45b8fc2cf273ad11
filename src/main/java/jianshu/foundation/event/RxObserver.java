package jianshu.foundation.event;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import jianshu.foundation.util.LogUtil;

/**
 * An Observer whose callbacks all default to doing nothing, except errors, which are logged.
 */
public abstract class RxObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.logException("RxObserver", String.valueOf(e.getMessage()), e);
    }

    @Override
    public void onComplete() {
    }
}
