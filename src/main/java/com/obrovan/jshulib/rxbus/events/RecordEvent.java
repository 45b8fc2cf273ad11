/*
 * Wraps a RecordData as an EventMessage of type 4, the type RecordEventSubscriber matches;
 * RecordData holds a mutable timestamp and sequence.
 */
package com.obrovan.jshulib.rxbus.events;

import com.sybevik.jianshu.common.eventbasket.EventMessage;

public class RecordEvent extends EventMessage<RecordEvent.RecordData>{
    public RecordEvent(RecordData recordData) {
        super(recordData);
    }

    @Override
    public int getType() {
        return 4;
    }

    public static class RecordData {
        public long timestamp;
        public int sequence;
    }
}
