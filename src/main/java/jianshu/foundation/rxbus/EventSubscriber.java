package jianshu.foundation.rxbus;

import jianshu.foundation.event.SafeConsumer;

/**
 * Receives the events of one type.
 */
public abstract class EventSubscriber<T> extends SafeConsumer<T> {

    @Override
    public void consume(T event) {
        onEvent(event);
    }

    public abstract void onEvent(T event);
}
