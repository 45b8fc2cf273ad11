package com.sybevik.jianshu.support.observer;

/**
 * Receives the events of one type from the EventBasket it is registered with.
 */
public interface IEventObserver {
    int getObserverEventType();

    void onChange(AbsEvent event);
}
