package com.sybevik.jianshu.common.eventbasket;

/**
 * Receives the events whose type equals getEventType().
 */
public interface Observer2 {

    void onEvent(EventMessage event);

    int getEventType();
}
