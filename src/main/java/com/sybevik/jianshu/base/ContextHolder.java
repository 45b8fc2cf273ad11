package com.sybevik.jianshu.base;

import android.content.Context;

/**
 * Pairs a Context with a value, both set at construction. Subclasses read context. Outside code
 * sees only the value.
 */
public abstract class ContextHolder<T> {
    protected Context context;
    protected T value;

    public ContextHolder(Context context, T value) {
        this.context = context;
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
