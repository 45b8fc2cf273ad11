/*
 * Holds the click-type constants 1 and 2 and a nested Subscription whose final mClickType is fixed
 * at construction. The outer class itself has no fields.
 */
package com.sybevik.jianshu.support.rxbus.events;

public class OnMainTabClickedEvent {
    public static final int TYPE_SINGLE_CLICK = 1;
    public static final int TYPE_DOUBLE_CLICK = 2;

    public static class Subscription {
        public final int mClickType;

        public Subscription(int clickType) {
            mClickType = clickType;
        }
    }

}
