package com.sybevik.jianshu.support.observer.events_observer;

import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.support.observer.AbsEvent;
import com.sybevik.jianshu.support.observer.IEventObserver;

import java.lang.ref.WeakReference;

/**
 * Hands each CollectionListEvent's note to the listener, held weakly like the other observers.
 */
public class CollectionListDataChangeObserver implements IEventObserver {

    private final WeakReference<CollectionListDataChangeListener> changeListener;

    public CollectionListDataChangeObserver(CollectionListDataChangeListener l) {
        changeListener = new WeakReference<>(l);
    }

    @Override
    public int getObserverEventType() {
        return CollectionListEvent.TYPE;
    }

    @Override
    public void onChange(AbsEvent event) {
        CollectionListDataChangeListener l = changeListener.get();
        if (l != null) {
            l.OnDataChange(((CollectionListEvent) event).getData());
        }
    }

    public interface CollectionListDataChangeListener {
        void OnDataChange(Note note);
    }
}
