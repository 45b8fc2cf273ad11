package com.obrovan.jshulib.rxbus.events;

/**
 * Posted by a flow button with the type of its feed, so that feed refreshes.
 */
public class FlowButtonEvent {

    public final int type;

    public FlowButtonEvent(int type) {
        this.type = type;
    }
}
