/*
 * Event with one flag, isFromRegister. The no-argument constructor leaves it false, the other
 * constructor sets it, and the getter reads it back.
 */
package com.sybevik.jianshu.support.rxbus.events;

public class OnSpecialRecommendChangedEvent {

    private boolean isFromRegister;

    public OnSpecialRecommendChangedEvent() {

    }

    public OnSpecialRecommendChangedEvent(boolean isFromRegister) {
        this.isFromRegister = isFromRegister;
    }

    public boolean isFromRegister() {
        return isFromRegister;
    }
}
