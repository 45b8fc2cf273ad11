package jianshu.foundation.bus;

/**
 * Receives the events of one type.
 */
public interface BusEventCallback<T> {
    void onEvent(T event);
}
