package com.sybevik.jianshu.support.observer;

/**
 * Posts an event of the given type and data without an event class of its own.
 */
public class Notify {

    public static void notifyChanged(final int type, Object data) {
        EventBasket.getInstance().post(new AbsEvent<Object>(data) {
            @Override
            public int getType() {
                return type;
            }
        });
    }
}
