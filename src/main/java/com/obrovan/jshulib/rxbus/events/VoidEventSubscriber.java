/*
 * Observer2 that registers for StringEvent's current typeCode and calls a no-argument callback on
 * each matching message, ignoring its payload.
 */
package com.obrovan.jshulib.rxbus.events;

import com.sybevik.jianshu.common.eventbasket.EventMessage;
import com.sybevik.jianshu.common.eventbasket.Observer2;

public class VoidEventSubscriber implements Observer2 {
    public interface VoidCallback {
        void onTriggered();
    }

    private VoidCallback callback;

    public VoidEventSubscriber(VoidCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getEventType() {
        // Reads the static field on each call, so it follows any reassignment of
        // StringEvent.typeCode.
        return StringEvent.typeCode;
    }

    @Override
    public void onEvent(EventMessage event) {
        // Copying the field to a local makes the null check and the call use the same reference.
        VoidCallback cb = callback;
        if (cb != null) {
            cb.onTriggered();
        }
    }
}
