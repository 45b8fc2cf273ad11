package jianshu.foundation.rxbus;

/**
 * Receives the events of one type.
 */
public interface BusEventCallback<T> {
    void onEvent(T event);
}
