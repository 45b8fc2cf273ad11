package com.sybevik.jianshu.support.observer.events_observer;

import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.support.observer.AbsEvent;

/**
 * A note of a collection's list changed (e.g. it was removed from the collection).
 */
public class CollectionListEvent extends AbsEvent<Note> {

    /** Must match CollectionListDataChangeObserver.getObserverEventType. */
    public static final int TYPE = 12;

    public CollectionListEvent(Note note) {
        super(note);
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
