/*
 * Wraps a Note as an EventMessage of type 9, the type NoteEventSubscriber registers for.
 */
package com.obrovan.jshulib.rxbus.events;

import com.sybevik.jianshu.common.eventbasket.EventMessage;
import com.sybevik.jianshu.core.http.models.Note;

public class NoteEvent extends EventMessage<Note> {

    public NoteEvent(Note data) {
        super(data);
    }

    @Override
    public int getType() {
        return 9;
    }
}
