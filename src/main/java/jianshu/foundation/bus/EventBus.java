package jianshu.foundation.bus;

import io.reactivex.disposables.Disposable;

import jianshu.foundation.event.SafeConsumer;

/**
 * The app's EventBus (jianshu.foundation.event.EventBus) for subscribers written as
 * EventSubscriber or BusEventCallback. Unsubscribe with the Disposable a subscribe returns.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    public static EventBus getInstance() {
        return instance;
    }

    public static EventBus getDefault() {
        return instance;
    }

    public void post(Object event) {
        jianshu.foundation.event.EventBus.getInstance().post(event);
    }

    public <T> Disposable subscribe(Class<T> type, EventSubscriber<T> subscriber) {
        return jianshu.foundation.event.EventBus.getInstance().subscribeByType(type, subscriber);
    }

    public <T> Disposable subscribe(Class<T> type, final BusEventCallback<T> callback) {
        return jianshu.foundation.event.EventBus.getInstance().subscribeByType(type, new SafeConsumer<T>() {
            @Override
            public void consume(T t) {
                callback.onEvent(t);
            }
        });
    }

    /** The rx1 form older screens subscribe with; unsubscribing the Subscription ends it. */
    public <T> rx.Subscription subscribe(Class<T> type, final rx.functions.Action1<T> action) {
        final Disposable disposable = jianshu.foundation.event.EventBus.getInstance().subscribeByType(type, new SafeConsumer<T>() {
            @Override
            public void consume(T t) {
                action.call(t);
            }
        });
        return rx.subscriptions.Subscriptions.create(new rx.functions.Action0() {
            @Override
            public void call() {
                unsubscribe(disposable);
            }
        });
    }

    public <T> Disposable register(Class<T> type, EventSubscriber<T> subscriber) {
        return subscribe(type, subscriber);
    }

    public void unsubscribe(Disposable disposable) {
        jianshu.foundation.event.EventBus.getInstance().unsubscribe(disposable);
    }

    public void unregister(Disposable disposable) {
        unsubscribe(disposable);
    }
}
