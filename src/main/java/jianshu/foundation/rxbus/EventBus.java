package jianshu.foundation.rxbus;

import io.reactivex.disposables.Disposable;

import jianshu.foundation.event.SafeConsumer;

/**
 * The app's EventBus (jianshu.foundation.event.EventBus) for subscribers written as
 * BusEventCallback or EventSubscriber.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    public static EventBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        jianshu.foundation.event.EventBus.getInstance().post(event);
    }

    public <T> Disposable subscribe(Class<T> type, final BusEventCallback<T> callback) {
        return jianshu.foundation.event.EventBus.getInstance().subscribeByType(type, new SafeConsumer<T>() {
            @Override
            public void consume(T t) {
                callback.onEvent(t);
            }
        });
    }

    public <T> Disposable register(Class<T> type, EventSubscriber<T> subscriber) {
        return jianshu.foundation.event.EventBus.getInstance().subscribeByType(type, subscriber);
    }

    public void unsubscribe(Disposable disposable) {
        jianshu.foundation.event.EventBus.getInstance().unsubscribe(disposable);
    }

    public void unregister(Disposable disposable) {
        unsubscribe(disposable);
    }
}
