package com.sybevik.jianshu.common.eventbasket;

/**
 * An event carrying one value; getType tells the observers which kind it is.
 */
public abstract class EventMessage<T> {

    private final T data;

    public EventMessage(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public abstract int getType();
}
