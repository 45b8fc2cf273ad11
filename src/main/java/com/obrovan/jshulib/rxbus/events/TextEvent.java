/*
 * Wraps a String as an EventMessage reporting the fixed type 2.
 */
package com.obrovan.jshulib.rxbus.events;

import com.sybevik.jianshu.common.eventbasket.EventMessage;

public class TextEvent extends EventMessage<String> {
    public TextEvent(String text) {
        super(text);
    }

    @Override
    public int getType() {
        return 2;
    }
}
