package jianshu.foundation.bus;

import io.reactivex.disposables.Disposable;

/**
 * The app's EventBus under the name RxBus.
 */
public class RxBus {

    private static final RxBus instance = new RxBus();

    public static RxBus getInstance() {
        return instance;
    }

    public static RxBus getDefault() {
        return instance;
    }

    public void post(Object event) {
        EventBus.getInstance().post(event);
    }

    public <T> Disposable subscribe(Class<T> type, EventSubscriber<T> subscriber) {
        return EventBus.getInstance().subscribe(type, subscriber);
    }

    public void unsubscribe(Disposable disposable) {
        EventBus.getInstance().unsubscribe(disposable);
    }
}
