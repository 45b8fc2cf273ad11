/*
 * Wraps a String as an EventMessage whose type comes from the mutable static typeCode, initially
 * 8.
 */
package com.obrovan.jshulib.rxbus.events;

import com.sybevik.jianshu.common.eventbasket.EventMessage;

public class StringEvent extends EventMessage<String> {
    public StringEvent(String data) {
        super(data);
    }

    @Override
    public int getType() {
        return typeCode;
    }

    public static int typeCode = 8;
}
