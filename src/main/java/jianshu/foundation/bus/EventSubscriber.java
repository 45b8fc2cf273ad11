package jianshu.foundation.bus;

import jianshu.foundation.event.SafeConsumer;

/**
 * Receives events of one type; onEvent hands each to handleEvent unless overridden.
 */
public abstract class EventSubscriber<T> extends SafeConsumer<T> {

    @Override
    public void consume(T event) {
        onEvent(event);
    }

    public void onEvent(T event) {
        handleEvent(event);
    }

    public void handleEvent(T event) {
    }
}
