/*
 * Observer2 that registers for type 4, casts each message to RecordEvent and passes its RecordData
 * to a callback; delivery is skipped when the callback is null.
 */
package com.obrovan.jshulib.rxbus.events;

import com.sybevik.jianshu.common.eventbasket.EventMessage;
import com.sybevik.jianshu.common.eventbasket.Observer2;

public class RecordEventSubscriber implements Observer2 {

    public interface RecordCallback {
        void onRecord(RecordEvent.RecordData recordData);
    }

    private RecordCallback callback;

    public RecordEventSubscriber(RecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onEvent(EventMessage event) {
        if (callback != null) {
            // A type-4 message that is not a RecordEvent would fail this cast with
            // ClassCastException.
            RecordEvent.RecordData recordData = ((RecordEvent) event).getData();
            callback.onRecord(recordData);
        }
    }

    @Override
    public int getEventType() {
        return 4;
    }
}
