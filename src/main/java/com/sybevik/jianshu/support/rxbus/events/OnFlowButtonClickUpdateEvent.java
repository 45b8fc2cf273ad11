/*
 * Event that carries a single int, fromType, set by the constructor. The FROM_TYPE_ constants name
 * the values 1 to 6 a caller can pass. The field is public and mutable, and nothing checks it
 * against those constants.
 */
package com.sybevik.jianshu.support.rxbus.events;

public class OnFlowButtonClickUpdateEvent {
    public static final int FROM_TYPE_HOMEPAGER = 1;
    public static final int FROM_TYPE_HOTNOTE = 2;
    public static final int FROM_TYPE_UNLOGINHOTNOTE = 3;
    public static final int FROM_TYPE_FRIENDCIRCLE = 4;
    public static final int FROM_TYPE_CHECKMORE = 5;
    public static final int FROM_TYPE_HOT_DAILY_WEEKLY_MONTHLY = 6;

    public int fromType;

    public OnFlowButtonClickUpdateEvent(int type) {
        this.fromType = type;
    }
}
