/*
 * Observer2 that registers for type 9, casts each message it receives to NoteEvent and hands the
 * wrapped Note to a callback; with a null callback, messages are ignored.
 */
package com.obrovan.jshulib.rxbus.events;

import com.sybevik.jianshu.common.eventbasket.EventMessage;
import com.sybevik.jianshu.common.eventbasket.Observer2;
import com.sybevik.jianshu.core.http.models.Note;

public class NoteEventSubscriber implements Observer2 {

    private NoteCallback listener;

    public NoteEventSubscriber(NoteCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(EventMessage event) {
        if (listener != null) {
            // The cast assumes only NoteEvent reports type 9; another message with that type would
            // throw ClassCastException here.
            NoteEvent e = (NoteEvent) event;
            listener.onNote(e.getData());
        }
    }

    @Override
    public int getEventType() {
        return 9;
    }

    public interface NoteCallback {
        void onNote(Note note);
    }
}
