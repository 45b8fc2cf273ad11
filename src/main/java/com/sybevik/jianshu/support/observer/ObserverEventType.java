package com.sybevik.jianshu.support.observer;

/**
 * Event types that have no event class of their own (those that do name theirs as TYPE).
 */
public class ObserverEventType {
    public static final int PUSH_NOTIFY = 11;
}
