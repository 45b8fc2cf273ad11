/*
 * Event carrying one public int, action, set by the constructor and still writable afterwards.
 */
package com.sybevik.jianshu.support.rxbus.events;

public class OnUiChangeEvent {

    public int action;

    public OnUiChangeEvent(int action) {
        this.action = action;
    }
}
