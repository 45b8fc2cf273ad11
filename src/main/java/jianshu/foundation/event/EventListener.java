package jianshu.foundation.event;

/**
 * Receives the events of one type posted on the app's EventBus.
 */
public interface EventListener<T> {
    void onEvent(T event);
}
