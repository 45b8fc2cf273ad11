package com.sybevik.jianshu.support.observer;

/**
 * Something that happened, with its data; observers of the same type receive it.
 */
public abstract class AbsEvent<T> {
    private final T data;

    public AbsEvent(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public abstract int getType();
}
