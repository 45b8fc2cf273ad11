package jianshu.foundation.callback;

import jianshu.foundation.event.SafeConsumer;

/**
 * Receives the events of one type that a page registers for.
 */
public abstract class BusEventCallback<T> extends SafeConsumer<T> {

    @Override
    public void consume(T event) {
        onEvent(event);
    }

    public abstract void onEvent(T event);
}
